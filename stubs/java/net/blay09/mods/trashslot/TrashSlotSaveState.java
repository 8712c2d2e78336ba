// Stand-in for Trash Slot's TrashSlotSaveState: keeps the slot positions (the stand-in counts the saves).
package net.blay09.mods.trashslot;

public class TrashSlotSaveState {
    public static int saves;

    public static void save() { saves++; }
}
