// Stand-in for Minecraft 1.21.1's Container: an indexed item store.
package net.minecraft.world;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Lacks the game's getContainerSize, so no container here can report its size.
 */
public interface Container {
    ItemStack getItem(int slot);

    ItemStack removeItem(int slot, int amount);

    void setItem(int slot, ItemStack stack);

    default int getMaxStackSize() { return 99; }

    default void setChanged() {}

    boolean stillValid(Player player);

    default void startOpen(Player player) {}

    default void stopOpen(Player player) {}
}
