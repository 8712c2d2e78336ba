// Stand-in for Sophisticated Core's SyncSlotStackPayload: one slot of the open storage menu, from the server.
package net.p3pp3rf1y.sophisticatedcore.network;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record SyncSlotStackPayload(int windowId, int stateId, int slotNumber, ItemStack stack) {
    /** Times Sophisticated Core's own handler ran. */
    public static int handled;

    /** Applies the slot to the player's open menu when the ids match. */
    public static void handlePayload(SyncSlotStackPayload payload, IPayloadContext context) {
        handled++;
        Player player = context.player();
        if (player.containerMenu.containerId == payload.windowId) {
            player.containerMenu.setItem(payload.slotNumber, payload.stateId, payload.stack);
        }
    }
}
