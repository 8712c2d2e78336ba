// Stand-in for Minecraft 1.21.1's AbstractContainerMenu: slots, cursor (carried) stack, data slots, the
// state id, plain PICKUP clicks, and change tracking that reports to its ContainerSynchronizer.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public static final int SLOT_CLICKED_OUTSIDE = -999;

    public final NonNullList<Slot> slots = NonNullList.create();
    private final List<DataSlot> dataSlots = new ArrayList<>();
    private final NonNullList<ItemStack> remoteSlots = NonNullList.create();
    private final List<Integer> remoteDataSlots = new ArrayList<>();
    private ItemStack carried = ItemStack.EMPTY;
    private ItemStack remoteCarried = ItemStack.EMPTY;
    private int stateId;
    private final MenuType<?> menuType;
    public final int containerId;
    private ContainerSynchronizer synchronizer;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        if (menuType == null) throw new UnsupportedOperationException("Unable to construct this menu by type");
        return menuType;
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        remoteSlots.add(ItemStack.EMPTY);
        return slot;
    }

    protected DataSlot addDataSlot(DataSlot dataSlot) {
        dataSlots.add(dataSlot);
        remoteDataSlots.add(0);
        return dataSlot;
    }

    public Slot getSlot(int index) { return slots.get(index); }

    public boolean isValidSlotIndex(int index) { return index == -1 || index == SLOT_CLICKED_OUTSIDE || index < slots.size(); }

    public abstract boolean stillValid(Player player);

    public void setSynchronizer(ContainerSynchronizer synchronizer) {
        this.synchronizer = synchronizer;
        sendAllDataToRemote();
    }

    public void sendAllDataToRemote() {
        for (int i = 0; i < slots.size(); i++) remoteSlots.set(i, slots.get(i).getItem().copy());
        remoteCarried = getCarried().copy();
        int[] data = new int[dataSlots.size()];
        for (int i = 0; i < data.length; i++) {
            data[i] = dataSlots.get(i).get();
            remoteDataSlots.set(i, data[i]);
        }
        if (synchronizer != null) synchronizer.sendInitialData(this, remoteSlots, remoteCarried.copy(), data);
    }

    /** Sends each slot, the cursor and each data slot that differs from what was last sent. */
    public void broadcastChanges() {
        for (int i = 0; i < slots.size(); i++) {
            ItemStack now = slots.get(i).getItem();
            if (!ItemStack.matches(remoteSlots.get(i), now)) {
                ItemStack copy = now.copy();
                remoteSlots.set(i, copy);
                if (synchronizer != null) synchronizer.sendSlotChange(this, i, copy);
            }
        }
        if (!ItemStack.matches(getCarried(), remoteCarried)) {
            remoteCarried = getCarried().copy();
            if (synchronizer != null) synchronizer.sendCarriedChange(this, remoteCarried.copy());
        }
        for (int i = 0; i < dataSlots.size(); i++) {
            int value = dataSlots.get(i).get();
            if (remoteDataSlots.get(i) != value) {
                remoteDataSlots.set(i, value);
                if (synchronizer != null) synchronizer.sendDataChange(this, i, value);
            }
        }
    }

    public boolean clickMenuButton(Player player, int id) { return false; }

    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        // Only PICKUP with buttons 0 and 1 does anything here; the game's clicked also handles
        // shift-clicks, swaps, throws, drags and the other types, and turns exceptions into a
        // crash report.
        if (clickType != ClickType.PICKUP || (button != 0 && button != 1)) return;
        if (slotId == SLOT_CLICKED_OUTSIDE) {
            if (!getCarried().isEmpty()) player.drop(button == 0 ? getCarried() : getCarried().split(1));
            if (button == 0) setCarried(ItemStack.EMPTY);
            return;
        }
        if (slotId < 0) return;
        Slot slot = slots.get(slotId);
        ItemStack inSlot = slot.getItem();
        ItemStack cursor = getCarried();
        if (inSlot.isEmpty()) {
            if (!cursor.isEmpty()) setCarried(slot.safeInsert(cursor, button == 0 ? cursor.getCount() : 1));
        } else if (slot.mayPickup(player)) {
            if (cursor.isEmpty()) {
                // Takes through slot.remove, so no onTake runs; the game takes through tryRemove
                // and then calls the slot's onTake.
                setCarried(slot.remove(button == 0 ? inSlot.getCount() : (inSlot.getCount() + 1) / 2));
            } else if (ItemStack.isSameItemSameComponents(inSlot, cursor)) {
                setCarried(slot.safeInsert(cursor, button == 0 ? cursor.getCount() : 1));
            } else if (slot.mayPlace(cursor) && cursor.getCount() <= slot.getMaxStackSize(cursor)) {
                slot.set(cursor);
                setCarried(inSlot);
            }
        }
        slot.setChanged();
    }

    /** Server side, a stack left on the cursor goes back into the player's inventory. */
    public void removed(Player player) {
        // Unlike the game, this does not check whether the player is alive or disconnected; the
        // game drops the cursor stack in those cases rather than returning it.
        if (player instanceof ServerPlayer && !getCarried().isEmpty()) {
            if (!player.getInventory().add(getCarried())) player.drop(getCarried());
            setCarried(ItemStack.EMPTY);
        }
    }

    public void setItem(int slot, int stateId, ItemStack stack) {
        getSlot(slot).set(stack);
        this.stateId = stateId;
    }

    public void initializeContents(int stateId, List<ItemStack> items, ItemStack carried) {
        for (int i = 0; i < items.size(); i++) getSlot(i).set(items.get(i));
        this.carried = carried;
        this.stateId = stateId;
    }

    public void setData(int id, int value) { dataSlots.get(id).set(value); }

    public void setCarried(ItemStack stack) { carried = stack; }

    public ItemStack getCarried() { return carried; }

    public int incrementStateId() {
        stateId = (stateId + 1) & 32767;
        return stateId;
    }

    public int getStateId() { return stateId; }
}
