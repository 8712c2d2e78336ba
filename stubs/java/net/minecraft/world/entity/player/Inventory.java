// Stand-in for Minecraft 1.21.1's player Inventory: 36 main slots (0-8 hotbar), 4 armor, offhand.
package net.minecraft.world.entity.player;

import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public final NonNullList<ItemStack> items = NonNullList.withSize(36, ItemStack.EMPTY);
    public final NonNullList<ItemStack> armor = NonNullList.withSize(4, ItemStack.EMPTY);
    public final NonNullList<ItemStack> offhand = NonNullList.withSize(1, ItemStack.EMPTY);
    public final Player player;
    public int selected;

    public Inventory(Player player) { this.player = player; }

    private NonNullList<ItemStack> listFor(int slot) { return slot < 36 ? items : slot < 40 ? armor : offhand; }

    private int indexIn(int slot) { return slot < 36 ? slot : slot < 40 ? slot - 36 : slot - 40; }

    @Override public ItemStack getItem(int slot) { return slot >= 0 && slot < 41 ? listFor(slot).get(indexIn(slot)) : ItemStack.EMPTY; }

    /**
     * Any index is passed straight to a list; the game's setItem ignores slots outside its
     * compartments.
     */
    @Override public void setItem(int slot, ItemStack stack) { listFor(slot).set(indexIn(slot), stack); }

    @Override public ItemStack removeItem(int slot, int amount) { return getItem(slot).split(amount); }

    /**
     * No distance check, unlike the game's Inventory.
     */
    @Override public boolean stillValid(Player player) { return !this.player.isRemoved(); }

    public ItemStack getSelected() { return items.get(selected); }

    /** Merges into matching stacks, then the first empty main slot; what is left stays in the stack. */
    public boolean add(ItemStack stack) {
        // Merges only into main slots, in index order; the game first tries the selected slot,
        // then the offhand.
        for (int i = 0; i < 36 && !stack.isEmpty(); i++) {
            ItemStack s = items.get(i);
            if (!s.isEmpty() && ItemStack.isSameItemSameComponents(s, stack)) {
                int moved = Math.min(stack.getCount(), s.getMaxStackSize() - s.getCount());
                s.grow(moved);
                stack.shrink(moved);
            }
        }
        for (int i = 0; i < 36 && !stack.isEmpty(); i++) {
            if (items.get(i).isEmpty()) {
                items.set(i, stack.copy());
                stack.setCount(0);
            }
        }
        return stack.isEmpty();
    }

    public Component getDisplayName() { return Component.translatable("container.inventory"); }
}
