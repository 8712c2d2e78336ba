// Stand-in for Sophisticated Core's SyncContainerStacksPayload: all slots and the cursor of the open storage menu.
package net.p3pp3rf1y.sophisticatedcore.network;

import java.util.List;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record SyncContainerStacksPayload(int windowId, int stateId, List<ItemStack> itemStacks, ItemStack carriedStack) {
    /** Times Sophisticated Core's own handler ran. */
    public static int handled;

    /** Applies the contents to the player's open menu when the ids match. */
    public static void handlePayload(SyncContainerStacksPayload payload, IPayloadContext context) {
        handled++;
        Player player = context.player();
        if (player.containerMenu.containerId == payload.windowId) {
            player.containerMenu.initializeContents(payload.stateId, payload.itemStacks, payload.carriedStack);
        }
    }
}
