// Stand-in for Trash Slot's DeletionProvider: trashes the cursor stack and gives the last one back (client side only).
package net.blay09.mods.trashslot.client.deletion;

import net.blay09.mods.trashslot.client.TrashSlotSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class DeletionProvider {
    private ItemStack lastDeleted = ItemStack.EMPTY;

    public void deleteMouseItem(Player player, ItemStack mouseItem, TrashSlotSlot trashSlot, boolean isRightClick) {
        lastDeleted = mouseItem;
        player.containerMenu.setCarried(ItemStack.EMPTY);
    }

    public void undeleteLast(Player player, TrashSlotSlot trashSlot, boolean isRightClick) {
        if (lastDeleted.isEmpty()) return;
        player.containerMenu.setCarried(lastDeleted);
        lastDeleted = ItemStack.EMPTY;
    }
}
