// Stand-in for Sophisticated Core's older SyncContainerStacksMessage: all slots and the cursor of the open storage menu.
package net.p3pp3rf1y.sophisticatedcore.network;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class SyncContainerStacksMessage {
    /** Times Sophisticated Core's own handler ran. */
    public static int handled;

    private final int windowId;
    private final int stateId;
    private final List<ItemStack> itemStacks;
    private final ItemStack carriedStack;

    public SyncContainerStacksMessage(int windowId, int stateId, List<ItemStack> itemStacks, ItemStack carriedStack) {
        this.windowId = windowId;
        this.stateId = stateId;
        this.itemStacks = itemStacks;
        this.carriedStack = carriedStack;
    }

    /** Applies the contents to the client player's open menu when the ids match. */
    public static void handleMessage(SyncContainerStacksMessage msg) {
        handled++;
        Player player = Minecraft.getInstance().player;
        if (player != null && player.containerMenu.containerId == msg.windowId) {
            player.containerMenu.initializeContents(msg.stateId, msg.itemStacks, msg.carriedStack);
        }
    }
}
