package me.belrovia.mods.windowedguis.client.compat.neoforge;

import java.lang.reflect.Field;

import me.belrovia.mods.windowedguis.WindowedGuisMod;
import me.belrovia.mods.windowedguis.client.window.DesktopScreen;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ScreenEvent;

/**
 * Client screen-event subscriber, NeoForge only.
 *
 * <p>While a {@link DesktopScreen} is open, mouse presses, releases and scrolls over the screen's
 * own area are dispatched to it and canceled; positions elsewhere pass through untouched. It also
 * draws the screen's deferred window layer after the other render subscribers.
 */
@EventBusSubscriber(modid = WindowedGuisMod.MOD_ID, value = Dist.CLIENT)
public final class WindowedGuisNeoForgeInputHandler {

    private WindowedGuisNeoForgeInputHandler() {}

    // ---- Deferred top layer: drawn at LOWEST priority so it lands on top of what other
    //      render-post subscribers draw. Only DesktopScreen instances are handled.

    /** Reflected {@code ScreenEvent.Render} mouseX/mouseY fields, looked up once. */
    private static Field drawEventMouseX, drawEventMouseY;

    /** Last real mouse position, recorded by the HIGHEST render-post handler before the event's
     *  mouseX/Y may be parked; the LOWEST deferred-draw handler uses it. */
    private static int lastRealMouseX, lastRealMouseY;

    /** Draws the deferred window layer last (LOWEST). */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onScreenDrawPostLate(ScreenEvent.Render.Post e) {
        // This uses the position recorded by the HIGHEST handler, because by now the event's own
        // mouseX/Y may be parked at -9999.
        if (!(e.getScreen() instanceof DesktopScreen ds)) return;
        try {
            ds.renderWindowLayer(e.getGuiGraphics(), lastRealMouseX, lastRealMouseY, e.getPartialTick());
        } catch (Throwable t) {
            // Don't let a failed layer render break the frame.
            WindowedGuisMod.LOGGER.warn("[WG] deferred window layer render failed", t);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onScreenDrawPost(ScreenEvent.Render.Post e) {
        // Non-desktop screens are skipped, and lastRealMouseX/Y keep the last desktop frame's
        // values.
        if (!(e.getScreen() instanceof DesktopScreen ds)) return;

        // Record the real position for the deferred layer before it may be parked below.
        lastRealMouseX = e.getMouseX();
        lastRealMouseY = e.getMouseY();

        // Off the window area the event keeps its real position, so other subscribers draw their
        // tooltips as usual.
        if (!ds.isOverOwnArea(e.getMouseX(), e.getMouseY())) return;

        // Park the draw event's mouseX/Y far off-screen so later subscribers don't draw their
        // tooltips under the window.
        try {
            // The fields are looked up on the first frame with the mouse over the window and are
            // cached for every later frame.
            if (drawEventMouseX == null) {
                drawEventMouseX = ScreenEvent.Render.class.getDeclaredField("mouseX");
                drawEventMouseY = ScreenEvent.Render.class.getDeclaredField("mouseY");
                drawEventMouseX.setAccessible(true);
                drawEventMouseY.setAccessible(true);
            }
            // -9999 lies outside any screen, so the hover checks of later subscribers find nothing
            // under the mouse.
            drawEventMouseX.setInt(e, -9999);
            drawEventMouseY.setInt(e, -9999);
        } catch (ReflectiveOperationException ex) {
            // JEI's tooltip will render beneath the window (visual-only).
            WindowedGuisMod.LOGGER.warn("[WG] couldn't park mouseX/Y on Render.Post (JEI tooltip may show through window)", ex);
        }
    }

    /**
     * HIGH runs before NORMAL subscribers, so the window takes the press before other mods see it.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onMouseClicked(ScreenEvent.MouseButtonPressed.Pre e) {
        if (!(e.getScreen() instanceof DesktopScreen ds)) return;
        double mx = e.getMouseX(), my = e.getMouseY();
        // Outside our own area the click falls through to the underlying screen.
        if (!ds.isOverOwnArea(mx, my)) return;
        // We own this press: dispatch it and cancel so other subscribers don't handle it.
        ds.mouseClicked(mx, my, e.getButton());
        // Canceling the Pre event also keeps the screen's own click handling from running, so the
        // press is not handled twice.
        e.setCanceled(true);
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onMouseReleased(ScreenEvent.MouseButtonReleased.Pre e) {
        if (!(e.getScreen() instanceof DesktopScreen ds)) return;
        double mx = e.getMouseX(), my = e.getMouseY();
        if (!ds.isOverOwnArea(mx, my)) return;
        ds.mouseReleased(mx, my, e.getButton());
        // The release is claimed only if it lands over the window. A release dragged off the
        // window falls through to the underlying screen.
        e.setCanceled(true);
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onMouseScroll(ScreenEvent.MouseScrolled.Pre e) {
        if (!(e.getScreen() instanceof DesktopScreen ds)) return;
        double mx = e.getMouseX(), my = e.getMouseY();
        if (!ds.isOverOwnArea(mx, my)) return; // falls through to the underlying screen
        ds.mouseScrolled(mx, my, e.getScrollDeltaX(), e.getScrollDeltaY());
        // Both scroll axes go to the window, and the event is canceled just like presses.
        e.setCanceled(true);
    }

}
