// Stand-in for Trash Slot's TrashSlotConfig: hands out the configured deletion provider.
package net.blay09.mods.trashslot.config;

import net.blay09.mods.trashslot.client.deletion.DeletionProvider;

public class TrashSlotConfig {
    private static final DeletionProvider DELETION_PROVIDER = new DeletionProvider();

    public static DeletionProvider getDeletionProvider() { return DELETION_PROVIDER; }
}
