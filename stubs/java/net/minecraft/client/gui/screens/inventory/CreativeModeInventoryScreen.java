// Stand-in for Minecraft 1.21.1's CreativeModeInventoryScreen: an item picker (every registered item)
// above the hotbar. A picked item goes on the cursor; a hotbar click is applied locally and sent as a
// creative slot set. Dragging the scroll bar sets `scrolling`.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class CreativeModeInventoryScreen extends AbstractContainerScreen<CreativeModeInventoryScreen.ItemPickerMenu> {
    private boolean scrolling;

    /**
     * enabledFeatures and displayOperatorCreativeTab are ignored in this stub; the game uses them
     * to choose which tabs and items are shown.
     */
    public CreativeModeInventoryScreen(LocalPlayer player, FeatureFlagSet enabledFeatures, boolean displayOperatorCreativeTab) {
        super(new ItemPickerMenu(player), player.getInventory(), Component.empty());
        player.containerMenu = menu;
        imageWidth = 195;
        imageHeight = 136;
    }

    private boolean insideScrollbar(double mouseX, double mouseY) {
        double x = mouseX - leftPos, y = mouseY - topPos;
        return x >= 175 && x < 189 && y >= 18 && y < 130;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button == 0 && insideScrollbar(mouseX, mouseY)) {
            scrolling = true;
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (button == 0) scrolling = false;
        return super.mouseReleased(mouseX, mouseY, button);
    }

    /**
     * A drag while scrolling is only swallowed here, whereas the game moves the scroll offset and
     * the shown rows with it.
     */
    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return scrolling || super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    protected void slotClicked(Slot slot, int slotId, int button, ClickType type) {
        ItemStack carried = menu.getCarried();
        if (slot == null) {
            if (slotId == AbstractContainerMenu.SLOT_CLICKED_OUTSIDE) menu.setCarried(ItemStack.EMPTY);
        } else if (slot.container == menu.picker) {
            ItemStack item = slot.getItem();
            if (carried.isEmpty()) menu.setCarried(item.copyWithCount(button == 0 ? item.getMaxStackSize() : 1));
            else if (ItemStack.isSameItem(carried, item) && carried.getCount() < carried.getMaxStackSize()) carried.grow(1);
            else menu.setCarried(ItemStack.EMPTY);
        } else {
            menu.clicked(slot.index, button, ClickType.PICKUP, minecraft.player);
            minecraft.gameMode.handleCreativeModeItemAdd(slot.getItem(), 36 + slot.getContainerSlot());
        }
    }

    public static class ItemPickerMenu extends AbstractContainerMenu {
        final SimpleContainer picker = new SimpleContainer(45);

        public ItemPickerMenu(Player player) {
            super(null, 0);
            int i = 0;
            // Only the first 45 non-air items in registry order fill the picker, with no tabs or
            // search; the game lists the selected tab's items and scrolls through them.
            for (Item item : BuiltInRegistries.ITEM) {
                if (item != Items.AIR && i < 45) picker.setItem(i++, new ItemStack(item));
            }
            for (int r = 0; r < 5; r++) {
                for (int c = 0; c < 9; c++) addSlot(new Slot(picker, c + r * 9, 9 + c * 18, 18 + r * 18));
            }
            for (int c = 0; c < 9; c++) addSlot(new Slot(player.getInventory(), c, 9 + c * 18, 112));
        }

        @Override public boolean stillValid(Player player) { return true; }
    }
}
