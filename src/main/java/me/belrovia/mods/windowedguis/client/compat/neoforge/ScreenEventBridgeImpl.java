/*
 * Builds NeoForge ScreenEvent objects from the given screen, graphics and input values and posts
 * each one on NeoForge.EVENT_BUS. Every method wraps the post in a catch of Throwable, so a
 * subscriber that throws cannot break rendering or input. The three lifecycle posts log a warning
 * on failure. The input posts quietly return false, which reads the same as "not canceled". The
 * only shared state is a post-render call counter used to throttle debug logging.
 */
package me.belrovia.mods.windowedguis.client.compat.neoforge;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import me.belrovia.mods.windowedguis.WindowedGuisMod;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * NeoForge side of {@link me.belrovia.mods.windowedguis.client.compat.ScreenEventBridge}: posts the
 * screen events on the NeoForge bus and returns the mouse/keyboard events' {@code isCanceled()}.
 */
public final class ScreenEventBridgeImpl {
    /**
     * Shared do-nothing callback given to Init.Post, so widgets a subscriber adds or removes
     * through the event are not applied to the screen.
     */
    private static final Consumer<GuiEventListener> NOOP = l -> {};

    private ScreenEventBridgeImpl() {}

    /**
     * Counts post-render calls so that debug output is thinned to one line per 200 frames. It is
     * only read and written by firePostRender.
     */
    private static int postRenderCounter = 0;

    public static void firePostRender(Screen s, GuiGraphics g, int mx, int my, float pt) {
        try {
            // Post-increment makes the first call log, since 0 % 200 == 0. Calls 200, 400 and so
            // on log after that.
            if (postRenderCounter++ % 200 == 0) {
                WindowedGuisMod.debug("[WG-compat] firePostRender screen={} w={} h={} mc.screen={}",
                    s.getClass().getSimpleName(), s.width, s.height,
                    Minecraft.getInstance().screen != null
                        ? Minecraft.getInstance().screen.getClass().getSimpleName() : "null");
            }
            // The catch below covers both the debug logging and the post, so a throwing subscriber
            // only produces a warning.
            NeoForge.EVENT_BUS.post(new ScreenEvent.Render.Post(s, g, mx, my, pt));
        } catch (Throwable t) {
            // A foreign ScreenEvent subscriber threw; don't crash render.
            WindowedGuisMod.LOGGER.warn("[WG] firePostRender failed for {}", s.getClass().getSimpleName(), t);
        }
    }

    public static void fireInit(Screen s) {
        try {
            // The children are copied into a fresh list, so subscribers editing that list do not
            // change the screen's own children.
            List<GuiEventListener> listeners = new ArrayList<>(s.children());
            NeoForge.EVENT_BUS.post(new ScreenEvent.Init.Post(s, listeners, NOOP, NOOP));
        } catch (Throwable t) {
            WindowedGuisMod.LOGGER.warn("[WG] fireInit failed for {}", s.getClass().getSimpleName(), t);
        }
    }

    public static void fireBackgroundDrawn(Screen s, GuiGraphics g) {
        try {
            NeoForge.EVENT_BUS.post(new ScreenEvent.BackgroundRendered(s, g));
        } catch (Throwable t) {
            WindowedGuisMod.LOGGER.warn("[WG] fireBackgroundDrawn failed for {}", s.getClass().getSimpleName(), t);
        }
    }

    public static boolean fireMouseClicked(Screen s, double mx, double my, int btn) {
        try {
            // isCanceled() is read from the same event object after all subscribers ran, so any
            // subscriber that canceled it yields true.
            return NeoForge.EVENT_BUS.post(new ScreenEvent.MouseButtonPressed.Pre(s, mx, my, btn)).isCanceled();
        } catch (Throwable ignored) {
            // On any exception the press is reported as not canceled. The caller then keeps its
            // normal handling instead of losing the click.
            return false;
        }
    }

    public static boolean fireMouseReleased(Screen s, double mx, double my, int btn) {
        try {
            return NeoForge.EVENT_BUS.post(new ScreenEvent.MouseButtonReleased.Pre(s, mx, my, btn)).isCanceled();
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * The horizontal (dx) and vertical (dy) scroll deltas are passed straight into
     * MouseScrolled.Pre.
     */
    public static boolean fireMouseScroll(Screen s, double mx, double my, double dx, double dy) {
        try {
            return NeoForge.EVENT_BUS.post(new ScreenEvent.MouseScrolled.Pre(s, mx, my, dx, dy)).isCanceled();
        } catch (Throwable ignored) {
            return false;
        }
    }

    public static boolean fireKeyPressed(Screen s, int keyCode, int scanCode, int modifiers) {
        try {
            return NeoForge.EVENT_BUS.post(new ScreenEvent.KeyPressed.Pre(s, keyCode, scanCode, modifiers)).isCanceled();
        } catch (Throwable ignored) {
            return false;
        }
    }

    public static boolean fireKeyReleased(Screen s, int keyCode, int scanCode, int modifiers) {
        try {
            return NeoForge.EVENT_BUS.post(new ScreenEvent.KeyReleased.Pre(s, keyCode, scanCode, modifiers)).isCanceled();
        } catch (Throwable ignored) {
            return false;
        }
    }

    public static boolean fireCharTyped(Screen s, char codePoint, int modifiers) {
        try {
            // The character and modifier mask go into CharacterTyped.Pre. As with the other input
            // posts, a throw yields false.
            return NeoForge.EVENT_BUS.post(new ScreenEvent.CharacterTyped.Pre(s, codePoint, modifiers)).isCanceled();
        } catch (Throwable ignored) {
            return false;
        }
    }
}
