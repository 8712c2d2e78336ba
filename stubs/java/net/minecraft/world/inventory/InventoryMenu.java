// Stand-in for Minecraft 1.21.1's InventoryMenu (container id 0): crafting result and 2x2 grid, armor,
// main inventory, hotbar and offhand, in the game's slot order and positions.
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

public class InventoryMenu extends AbstractContainerMenu {
    public InventoryMenu(Inventory inventory, boolean active, Player owner) {
        super(null, 0);
        addSlot(new Slot(new SimpleContainer(1), 0, 154, 28));
        SimpleContainer craftSlots = new SimpleContainer(4);
        for (int r = 0; r < 2; r++) {
            for (int c = 0; c < 2; c++) addSlot(new Slot(craftSlots, c + r * 2, 98 + c * 18, 18 + r * 18));
        }
        for (int i = 0; i < 4; i++) addSlot(new Slot(inventory, 39 - i, 8, 8 + i * 18));
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 9; c++) addSlot(new Slot(inventory, c + (r + 1) * 9, 8 + c * 18, 84 + r * 18));
        }
        for (int c = 0; c < 9; c++) addSlot(new Slot(inventory, c, 8 + c * 18, 142));
        addSlot(new Slot(inventory, 40, 77, 62));
    }

    @Override public boolean stillValid(Player player) { return true; }
}
