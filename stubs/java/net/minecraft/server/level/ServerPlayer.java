// Stand-in for Minecraft 1.21.1's ServerPlayer: opens, syncs and closes container menus as the game
// does (one open menu; openMenu closes the previous one first).
package net.minecraft.server.level;

import java.util.OptionalInt;

import net.minecraft.core.NonNullList;
import net.minecraft.network.protocol.game.ClientboundContainerClosePacket;
import net.minecraft.network.protocol.game.ClientboundContainerSetContentPacket;
import net.minecraft.network.protocol.game.ClientboundContainerSetDataPacket;
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.network.protocol.game.ClientboundOpenScreenPacket;
import net.minecraft.network.protocol.game.ClientboundPlayerAbilitiesPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerSynchronizer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public ServerGamePacketListenerImpl connection;
    private int containerCounter;

    private final ContainerSynchronizer containerSynchronizer = new ContainerSynchronizer() {
        @Override public void sendInitialData(AbstractContainerMenu menu, NonNullList<ItemStack> items, ItemStack carried, int[] dataSlots) {
            connection.send(new ClientboundContainerSetContentPacket(menu.containerId, menu.incrementStateId(), items, carried));
            for (int i = 0; i < dataSlots.length; i++) sendDataChange(menu, i, dataSlots[i]);
        }

        @Override public void sendSlotChange(AbstractContainerMenu menu, int slot, ItemStack stack) {
            connection.send(new ClientboundContainerSetSlotPacket(menu.containerId, menu.incrementStateId(), slot, stack));
        }

        @Override public void sendCarriedChange(AbstractContainerMenu menu, ItemStack carried) {
            connection.send(new ClientboundContainerSetSlotPacket(-1, menu.incrementStateId(), -1, carried));
        }

        @Override public void sendDataChange(AbstractContainerMenu menu, int id, int value) {
            connection.send(new ClientboundContainerSetDataPacket(menu.containerId, id, value));
        }
    };

    public ServerPlayer(MinecraftServer server, ServerLevel level) {
        super(level);
        this.server = server;
    }

    public ServerLevel serverLevel() { return (ServerLevel) level(); }

    public void initInventoryMenu() { initMenu(inventoryMenu); }

    /**
     * Only sets the synchronizer, while the game also adds a slot listener here that fires
     * inventory-change advancement triggers.
     */
    private void initMenu(AbstractContainerMenu menu) { menu.setSynchronizer(containerSynchronizer); }

    private void nextContainerCounter() { containerCounter = containerCounter % 100 + 1; }

    @Override
    public OptionalInt openMenu(MenuProvider provider) {
        if (provider == null) return OptionalInt.empty();
        if (containerMenu != inventoryMenu) closeContainer();
        nextContainerCounter();
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) return OptionalInt.empty();
        connection.send(new ClientboundOpenScreenPacket(menu.containerId, menu.getType(), provider.getDisplayName()));
        initMenu(menu);
        containerMenu = menu;
        return OptionalInt.of(containerCounter);
    }

    @Override
    public void closeContainer() {
        connection.send(new ClientboundContainerClosePacket(containerMenu.containerId));
        doCloseContainer();
    }

    public void doCloseContainer() {
        // The game also copies this menu's sync state into the inventory menu before switching
        // back, and that step is skipped here.
        containerMenu.removed(this);
        containerMenu = inventoryMenu;
    }

    public void tick() {
        containerMenu.broadcastChanges();
        if (!containerMenu.stillValid(this)) {
            closeContainer();
            containerMenu = inventoryMenu;
        }
    }

    public void setGameMode(GameType gameType) {
        // Always applies the mode's abilities, while the game's setGameMode also records the mode,
        // sends a game event packet and returns false when nothing changes.
        gameType.updatePlayerAbilities(getAbilities());
        connection.send(new ClientboundPlayerAbilitiesPacket(getAbilities()));
    }
}
