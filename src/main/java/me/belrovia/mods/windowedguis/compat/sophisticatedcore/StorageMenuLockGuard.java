package me.belrovia.mods.windowedguis.compat.sophisticatedcore;

import java.lang.reflect.Field;
import java.util.Map;

import me.belrovia.mods.windowedguis.server.ServerMenuTracker;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;

/**
 * Blocks clicks in the player's inventory menu on the slot that a tracked Sophisticated Core
 * storage menu has locked. The class and both fields must resolve, or every click is allowed.
 */
public final class StorageMenuLockGuard {

    private static final Class<?> STORAGE_BASE_CLS;
    private static final Field STORAGE_ITEM_SLOT_NUMBER;
    private static final Field SHOULD_LOCK_STORAGE_ITEM_SLOT;
    private static final boolean PRESENT;

    static {
        Class<?> cls = null;
        Field slotNumF = null;
        Field shouldLockF = null;
        try {
            cls = Class.forName("net.p3pp3rf1y.sophisticatedcore.common.gui.StorageContainerMenuBase");
            slotNumF = cls.getDeclaredField("storageItemSlotNumber");
            slotNumF.setAccessible(true);
            shouldLockF = cls.getDeclaredField("shouldLockStorageItemSlot");
            shouldLockF.setAccessible(true);
        } catch (Throwable ignored) {
            cls = null;
            slotNumF = null;
            shouldLockF = null;
        }
        STORAGE_BASE_CLS = cls;
        STORAGE_ITEM_SLOT_NUMBER = slotNumF;
        SHOULD_LOCK_STORAGE_ITEM_SLOT = shouldLockF;
        PRESENT = cls != null && slotNumF != null && shouldLockF != null;
    }

    private StorageMenuLockGuard() {}

    public static boolean isPresent() {
        return PRESENT;
    }

    /**
     * Whether a click on the player's own inventory menu targets the inventory slot
     * that an open storage menu has locked as its storage item slot.
     *
     * @param player server-side player
     * @param containerId network containerId of the clicked menu
     * @param slotNum menu slot num clicked
     * @return true if the click must be blocked
     */
    public static boolean isClickBlockedByOpenStorage(ServerPlayer player, int containerId, int slotNum) {
        if (!PRESENT || player == null) return false;
        // Only the player's main inventoryMenu clicks are interesting
        if (containerId != 0) return false;
        if (slotNum < 0) return false;
        AbstractContainerMenu invMenu = player.inventoryMenu;
        // Out-of-range slot numbers are allowed through here.
        if (slotNum >= invMenu.slots.size()) return false;

        Slot clickedSlot = invMenu.slots.get(slotNum);
        // Slots backed by other containers are never blocked.
        if (clickedSlot.container != player.getInventory()) return false;
        // Menus are compared by inventory index, because the same inventory slot has different
        // slot numbers in different menus.
        int clickedInvIndex = clickedSlot.getContainerSlot();

        Map<Integer, AbstractContainerMenu> tracker = ServerMenuTracker.get(player);
        // A player with no tracked menus is never blocked.
        if (tracker == null) return false;

        for (AbstractContainerMenu m : tracker.values()) {
            if (!STORAGE_BASE_CLS.isInstance(m)) continue;
            try {
                boolean shouldLock = SHOULD_LOCK_STORAGE_ITEM_SLOT.getBoolean(m);
                if (!shouldLock) continue;

                int lockedSlotNum = STORAGE_ITEM_SLOT_NUMBER.getInt(m);
                // A lock slot number outside the menu's slots is skipped.
                if (lockedSlotNum < 0 || lockedSlotNum >= m.slots.size()) continue;
                Slot lockedSlot = m.slots.get(lockedSlotNum);
                if (lockedSlot.container != player.getInventory()) continue;

                // The first open menu locking this inventory slot blocks the click.
                if (lockedSlot.getContainerSlot() == clickedInvIndex) {
                    return true;
                }
            } catch (Throwable ignored) {
                // skip menus whose fields cannot be read
            }
        }
        return false;
    }
}
