// Stand-in for Sophisticated Core's older SyncSlotStackMessage: one slot of the open storage menu, from the server.
package net.p3pp3rf1y.sophisticatedcore.network;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class SyncSlotStackMessage {
    /** Times Sophisticated Core's own handler ran. */
    public static int handled;

    private final int windowId;
    private final int stateId;
    private final int slotNumber;
    private final ItemStack stack;

    public SyncSlotStackMessage(int windowId, int stateId, int slotNumber, ItemStack stack) {
        this.windowId = windowId;
        this.stateId = stateId;
        this.slotNumber = slotNumber;
        this.stack = stack;
    }

    /** Applies the slot to the client player's open menu when the ids match. */
    public static void handleMessage(SyncSlotStackMessage msg) {
        handled++;
        Player player = Minecraft.getInstance().player;
        if (player != null && player.containerMenu.containerId == msg.windowId) {
            player.containerMenu.setItem(msg.slotNumber, msg.stateId, msg.stack);
        }
    }
}
