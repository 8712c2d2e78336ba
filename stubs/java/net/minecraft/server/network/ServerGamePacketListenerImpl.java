// Stand-in for Minecraft 1.21.1's ServerGamePacketListenerImpl: the server's handlers for a player's
// packets, acting on player.containerMenu as the game does; the container handlers first make sure they
// run on the server thread.
package net.minecraft.server.network;

import net.minecraft.network.Connection;
import net.minecraft.network.PacketListener;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketUtils;
import net.minecraft.network.protocol.game.ServerboundContainerButtonClickPacket;
import net.minecraft.network.protocol.game.ServerboundContainerClickPacket;
import net.minecraft.network.protocol.game.ServerboundContainerClosePacket;
import net.minecraft.network.protocol.game.ServerboundInteractPacket;
import net.minecraft.network.protocol.game.ServerboundSetCreativeModeSlotPacket;
import net.minecraft.network.protocol.game.ServerboundUseItemOnPacket;
import net.minecraft.network.protocol.game.ServerboundUseItemPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

public class ServerGamePacketListenerImpl implements PacketListener {
    private final MinecraftServer server;
    private final Connection connection;
    public ServerPlayer player;

    public ServerGamePacketListenerImpl(MinecraftServer server, Connection connection, ServerPlayer player) {
        this.server = server;
        this.connection = connection;
        this.player = player;
        player.connection = this;
        connection.setListener(this);
    }

    public ServerPlayer getPlayer() { return player; }

    public Connection getConnection() { return connection; }

    public void send(Packet<?> packet) { connection.send(packet); }

    /** Per-tick upkeep; keep-alives and movement checks are not part of the stand-in. */
    public void tick() {
        if (!connection.isConnected()) server.getPlayerList().remove(player);
    }

    public void handleContainerClick(ServerboundContainerClickPacket packet) {
        PacketUtils.ensureRunningOnSameThread(packet, this, player.serverLevel());
        AbstractContainerMenu menu = player.containerMenu;
        if (menu.containerId != packet.getContainerId() || !menu.stillValid(player)) return;
        if (!menu.isValidSlotIndex(packet.getSlotNum())) return;
        // The state id and carried item are ignored here, while the game resends the full state on
        // a stale state id and records the client's carried item.
        menu.clicked(packet.getSlotNum(), packet.getButtonNum(), packet.getClickType(), player);
        menu.broadcastChanges();
    }

    public void handleContainerButtonClick(ServerboundContainerButtonClickPacket packet) {
        PacketUtils.ensureRunningOnSameThread(packet, this, player.serverLevel());
        AbstractContainerMenu menu = player.containerMenu;
        if (menu.containerId == packet.containerId() && menu.stillValid(player) && menu.clickMenuButton(player, packet.buttonId())) {
            menu.broadcastChanges();
        }
    }

    public void handleSetCreativeModeSlot(ServerboundSetCreativeModeSlotPacket packet) {
        PacketUtils.ensureRunningOnSameThread(packet, this, player.serverLevel());
        // Checks instabuild rather than creative mode as the game does, and a negative slot, which
        // the game drops as an item, does nothing here.
        if (!player.getAbilities().instabuild) return;
        ItemStack stack = packet.itemStack();
        if (packet.slotNum() >= 1 && packet.slotNum() <= 45 && stack.getCount() <= stack.getMaxStackSize()) {
            player.inventoryMenu.getSlot(packet.slotNum()).setByPlayer(stack);
            player.inventoryMenu.broadcastChanges();
        }
    }

    public void handleContainerClose(ServerboundContainerClosePacket packet) {
        PacketUtils.ensureRunningOnSameThread(packet, this, player.serverLevel());
        player.doCloseContainer();
    }

    public void handleUseItemOn(ServerboundUseItemOnPacket packet) {
        // Skips the server-thread switch, the reach check and the item-based uses that the game's
        // handler also tries.
        player.serverLevel().getBlockState(packet.hitResult().getBlockPos()).useWithoutItem(player.serverLevel(), player, packet.hitResult());
    }

    public void handleUseItem(ServerboundUseItemPacket packet) {
        player.getItemInHand(packet.hand()).getItem().use(player.serverLevel(), player, packet.hand());
    }

    public void handleInteract(ServerboundInteractPacket packet) {
        Entity target = player.serverLevel().getEntity(packet.entity());
        if (target != null) target.interact(player, packet.hand());
    }
}
