// Stand-in for Trash Slot's TrashSlotSlot: the trash slot, at screen coordinates.
package net.blay09.mods.trashslot.client;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.inventory.Slot;

public class TrashSlotSlot extends Slot {
    public TrashSlotSlot(int x, int y) { super(new SimpleContainer(1), 0, x, y); }
}
