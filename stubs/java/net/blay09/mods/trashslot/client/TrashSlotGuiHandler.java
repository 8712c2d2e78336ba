// Stand-in for Trash Slot's TrashSlotGuiHandler: gives each container screen set up a trash slot and draws the current one.
package net.blay09.mods.trashslot.client;

import java.util.HashMap;
import java.util.Map;

import net.blay09.mods.trashslot.client.gui.TrashSlotComponent;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ContainerScreenEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;

/** Trash Slot registers it on the NeoForge bus at its start. */
public class TrashSlotGuiHandler {
    static final Map<Class<?>, ContainerSettings> SETTINGS = new HashMap<>();

    private static TrashSlotComponent trashSlotComponent;
    private static ContainerSettings currentContainerSettings;
    public static TrashSlotSlot trashSlot;

    @SubscribeEvent
    public static void onScreenInit(ScreenEvent.Init.Post event) {
        if (!(event.getScreen() instanceof AbstractContainerScreen<?> screen)) return;
        currentContainerSettings = SETTINGS.computeIfAbsent(screen.getClass(), c -> new ContainerSettings());
        trashSlotComponent = new TrashSlotComponent(screen, currentContainerSettings);
    }

    @SubscribeEvent
    public static void onDrawBackground(ContainerScreenEvent.Render.Background event) {
        if (trashSlotComponent != null && trashSlotComponent.getScreen() == event.getContainerScreen()) {
            trashSlotComponent.render(event.getGuiGraphics());
        }
    }
}
