// Stand-in for Minecraft 1.21.1's MultiPlayerGameMode: the client's interactions, sent to the server;
// inventory clicks are applied locally first (prediction), then sent.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.protocol.game.ServerboundContainerClickPacket;
import net.minecraft.network.protocol.game.ServerboundInteractPacket;
import net.minecraft.network.protocol.game.ServerboundSetCreativeModeSlotPacket;
import net.minecraft.network.protocol.game.ServerboundUseItemOnPacket;
import net.minecraft.network.protocol.game.ServerboundUseItemPacket;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MultiPlayerGameMode {
    private static final Logger LOGGER = LoggerFactory.getLogger(MultiPlayerGameMode.class);
    private final Minecraft minecraft;
    private final ClientPacketListener connection;

    public MultiPlayerGameMode(Minecraft minecraft, ClientPacketListener connection) {
        this.minecraft = minecraft;
        this.connection = connection;
    }

    /**
     * Only sends the packet and reports SUCCESS; the game first applies the use on the client and
     * returns that result.
     */
    public InteractionResult useItemOn(LocalPlayer player, InteractionHand hand, BlockHitResult hitResult) {
        connection.send(new ServerboundUseItemOnPacket(hand, hitResult));
        return InteractionResult.SUCCESS;
    }

    /**
     * Always PASS in this stub, where the game also applies the interaction locally and returns
     * its result.
     */
    public InteractionResult interact(Player player, Entity target, InteractionHand hand) {
        connection.send(new ServerboundInteractPacket(target.getUUID(), hand));
        return InteractionResult.PASS;
    }

    public InteractionResult interactAt(Player player, Entity target, EntityHitResult hitResult, InteractionHand hand) {
        connection.send(new ServerboundInteractPacket(target.getUUID(), hand));
        return InteractionResult.PASS;
    }

    public InteractionResult useItem(Player player, InteractionHand hand) {
        connection.send(new ServerboundUseItemPacket(hand));
        return InteractionResult.PASS;
    }

    public void handleInventoryMouseClick(int containerId, int slotId, int button, ClickType clickType, Player player) {
        AbstractContainerMenu menu = player.containerMenu;
        if (containerId != menu.containerId) {
            LOGGER.warn("Ignoring click in mismatching container. Click in {}, player has {}.", containerId, menu.containerId);
            return;
        }
        menu.clicked(slotId, button, clickType, player);
        connection.send(new ServerboundContainerClickPacket(containerId, menu.getStateId(), slotId, button, clickType, menu.getCarried()));
    }

    /**
     * Checks only instabuild; the game also skips items whose required features are not enabled.
     */
    public void handleCreativeModeItemAdd(ItemStack stack, int slotId) {
        if (minecraft.player.getAbilities().instabuild) connection.send(new ServerboundSetCreativeModeSlotPacket(slotId, stack));
    }
}
