// Stand-in for Trash Slot's ContainerSettings: where the trash slot sits for one kind of screen, from the GUI's corner.
package net.blay09.mods.trashslot.client;

public class ContainerSettings {
    public int slotX = 182;
    public int slotY = 142;
}
