// Stand-in for Sophisticated Core's StorageContainerMenuBase: a storage item's menu that locks the item's inventory slot.
package net.p3pp3rf1y.sophisticatedcore.common.gui;

import net.minecraft.core.NonNullList;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerSynchronizer;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public class StorageContainerMenuBase extends AbstractContainerMenu {
    public static final MenuType<StorageContainerMenuBase> TYPE =
            new MenuType<>((id, inv) -> new StorageContainerMenuBase(id, inv, -1), FeatureFlagSet.DEFAULT);

    /** Menu slot number of the inventory slot holding the storage item, -1 when it is not in the inventory. */
    protected int storageItemSlotNumber = -1;
    protected boolean shouldLockStorageItemSlot;

    /** A storage of 27 slots opened from the item in inventory slot {@code storageItemInventorySlot} (-1: none). */
    public StorageContainerMenuBase(int windowId, Inventory playerInventory, int storageItemInventorySlot) {
        super(TYPE, windowId);
        SimpleContainer storage = new SimpleContainer(27);
        for (int i = 0; i < 27; i++) addSlot(new Slot(storage, i, 8 + i % 9 * 18, 18 + i / 9 * 18));
        for (int i = 0; i < 36; i++) {
            int inv = i < 27 ? i + 9 : i - 27;
            Slot slot = addSlot(new Slot(playerInventory, inv, 8 + i % 9 * 18, i < 27 ? 84 + i / 9 * 18 : 142) {
                @Override public boolean mayPickup(Player player) { return !(shouldLockStorageItemSlot && index == storageItemSlotNumber); }
            });
            if (inv == storageItemInventorySlot) storageItemSlotNumber = slot.index;
        }
        shouldLockStorageItemSlot = storageItemSlotNumber >= 0;
    }

    @Override public boolean stillValid(Player player) { return true; }

    @Override
    public void setSynchronizer(ContainerSynchronizer synchronizer) { super.setSynchronizer(new StorageSynchronizer(synchronizer)); }

    /** Sophisticated Core's synchronizer; the stand-in passes everything on to the player's. */
    private record StorageSynchronizer(ContainerSynchronizer to) implements ContainerSynchronizer {
        @Override public void sendInitialData(AbstractContainerMenu menu, NonNullList<ItemStack> items, ItemStack carried, int[] data) { to.sendInitialData(menu, items, carried, data); }

        @Override public void sendSlotChange(AbstractContainerMenu menu, int slot, ItemStack stack) { to.sendSlotChange(menu, slot, stack); }

        @Override public void sendCarriedChange(AbstractContainerMenu menu, ItemStack carried) { to.sendCarriedChange(menu, carried); }

        @Override public void sendDataChange(AbstractContainerMenu menu, int id, int value) { to.sendDataChange(menu, id, value); }
    }
}
