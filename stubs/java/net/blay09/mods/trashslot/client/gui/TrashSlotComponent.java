// Stand-in for Trash Slot's TrashSlotComponent: the trash slot of one container screen, drawn inside that screen.
package net.blay09.mods.trashslot.client.gui;

import net.blay09.mods.trashslot.client.ContainerSettings;
import net.blay09.mods.trashslot.client.TrashSlotGuiHandler;
import net.blay09.mods.trashslot.client.TrashSlotSlot;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;

public class TrashSlotComponent {
    public static final int COLOR = 0xFF7A2E2E;

    private final AbstractContainerScreen<?> screen;
    private final ContainerSettings settings;

    public TrashSlotComponent(AbstractContainerScreen<?> screen, ContainerSettings settings) {
        this.screen = screen;
        this.settings = settings;
    }

    public AbstractContainerScreen<?> getScreen() { return screen; }

    /** Places the slot from the settings, kept inside the screen, and draws it. */
    public void render(GuiGraphics graphics) {
        int x = Math.max(1, Math.min(screen.getGuiLeft() + settings.slotX, screen.width - 17));
        int y = Math.max(1, Math.min(screen.getGuiTop() + settings.slotY, screen.height - 17));
        TrashSlotSlot slot = TrashSlotGuiHandler.trashSlot;
        if (slot == null || slot.x != x || slot.y != y) TrashSlotGuiHandler.trashSlot = new TrashSlotSlot(x, y);
        graphics.fill(x - 1, y - 1, x + 17, y + 17, 0xFF373737);
        graphics.fill(x, y, x + 16, y + 16, COLOR);
    }
}
