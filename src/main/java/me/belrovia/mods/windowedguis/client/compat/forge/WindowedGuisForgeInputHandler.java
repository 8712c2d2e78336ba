/*
 * Subscribes statically on the client Forge event bus and ignores every event whose screen is not
 * a DesktopScreen. Each handler first asks DesktopScreen.isOverOwnArea about the event's real
 * cursor position and does nothing if it says no. The draw handler runs at HIGHEST priority and
 * overwrites the event's coordinate fields through reflection. The three input handlers run at
 * HIGH priority, call the matching method on the desktop, then cancel. The only shared state is
 * the two Field handles, filled lazily on first use.
 */
package me.belrovia.mods.windowedguis.client.compat.forge;

import java.lang.reflect.Field;

import me.belrovia.mods.windowedguis.WindowedGuisMod;
import me.belrovia.mods.windowedguis.client.window.DesktopScreen;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Forge screen event handlers for DesktopScreen.
 *
 * While the cursor is over the desktop's own area, mouse click, release and scroll Pre
 * events are routed straight to the DesktopScreen and cancelled.
 *
 * On DrawScreenEvent.Post the event's mouseX/Y fields are parked at -9999 so later
 * listeners don't see the real cursor over the desktop's area.
 */
@Mod.EventBusSubscriber(modid = "windowedguis", value = Dist.CLIENT)
public final class WindowedGuisForgeInputHandler {

    private WindowedGuisForgeInputHandler() {}

    /**
     * Both handles are looked up and assigned together, so the null check on drawEventMouseX alone
     * decides whether both still need filling.
     */
    private static Field drawEventMouseX;
    private static Field drawEventMouseY;

    /**
     * HIGHEST so the coordinates are already parked when lower-priority listeners read them.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onScreenDrawPost(ScreenEvent.DrawScreenEvent.Post e) {
        if (!(e.getScreen() instanceof DesktopScreen ds)) return;
        if (!ds.isOverOwnArea(e.getMouseX(), e.getMouseY())) return;
        try {
            if (drawEventMouseX == null) {
                // getDeclaredField only sees fields declared on the named class, so it targets
                // DrawScreenEvent rather than its Post subclass.
                drawEventMouseX = ScreenEvent.DrawScreenEvent.class.getDeclaredField("mouseX");
                drawEventMouseY = ScreenEvent.DrawScreenEvent.class.getDeclaredField("mouseY");
                drawEventMouseX.setAccessible(true);
                drawEventMouseY.setAccessible(true);
            }
            // -9999 lies far outside any screen, so a listener hit-testing against it finds
            // nothing under the cursor.
            drawEventMouseX.setInt(e, -9999);
            drawEventMouseY.setInt(e, -9999);
        } catch (ReflectiveOperationException ex) {
            WindowedGuisMod.LOGGER.warn("[WG] couldn't park mouseX/Y on DrawScreenEvent.Post (JEI tooltip may show through window)", ex);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onMouseClicked(ScreenEvent.MouseClickedEvent.Pre e) {
        if (!(e.getScreen() instanceof DesktopScreen ds)) return;
        double mx = e.getMouseX();
        double my = e.getMouseY();
        if (!ds.isOverOwnArea(mx, my)) return;
        // The desktop gets the click directly with the event's coordinates and button.
        ds.m_6375_(mx, my, e.getButton());
        // Cancelling makes EVENT_BUS.post return true to whoever posted it, e.g. fireMouseClicked.
        e.setCanceled(true);
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onMouseReleased(ScreenEvent.MouseReleasedEvent.Pre e) {
        if (!(e.getScreen() instanceof DesktopScreen ds)) return;
        double mx = e.getMouseX();
        double my = e.getMouseY();
        if (!ds.isOverOwnArea(mx, my)) return;
        // Same flow as onMouseClicked, for the button release.
        ds.m_6348_(mx, my, e.getButton());
        e.setCanceled(true);
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onMouseScroll(ScreenEvent.MouseScrollEvent.Pre e) {
        if (!(e.getScreen() instanceof DesktopScreen ds)) return;
        double mx = e.getMouseX();
        double my = e.getMouseY();
        if (!ds.isOverOwnArea(mx, my)) return;
        // Scroll delta is passed unchanged before the event is cancelled.
        ds.m_6050_(mx, my, e.getScrollDelta());
        e.setCanceled(true);
    }
}
