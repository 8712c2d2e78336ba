// Stand-in for Minecraft 1.21.1's MerchantMenu: two payment slots, a result slot and the inventory.
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

public class MerchantMenu extends AbstractContainerMenu {
    public MerchantMenu(int id, Inventory playerInventory) {
        super(MenuType.MERCHANT, id);
        SimpleContainer trade = new SimpleContainer(3);
        addSlot(new Slot(trade, 0, 136, 37));
        addSlot(new Slot(trade, 1, 162, 37));
        // A plain Slot, so items can be placed here; the game's result slot refuses them and
        // completes a trade when taken.
        addSlot(new Slot(trade, 2, 220, 37));
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 9; c++) addSlot(new Slot(playerInventory, c + r * 9 + 9, 108 + c * 18, 84 + r * 18));
        }
        for (int c = 0; c < 9; c++) addSlot(new Slot(playerInventory, c, 108 + c * 18, 142));
    }

    @Override public boolean stillValid(Player player) { return true; }
}
