/*
 * Posts Forge screen events for a given screen through static entry points: a draw Post, an init
 * Post, a background-drawn event, and six Pre input events. Each method builds one event, posts it
 * on MinecraftForge.EVENT_BUS and catches any Throwable, so a failing listener never propagates to
 * the caller. The draw, init and background methods log a warning. The input methods instead
 * return false, which reads the same as "not cancelled". The only shared state is
 * postRenderCounter, which throttles a debug line.
 */
package me.belrovia.mods.windowedguis.client.compat.forge;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import me.belrovia.mods.windowedguis.WindowedGuisMod;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;

public final class ScreenEventBridgeImpl {
    private ScreenEventBridgeImpl() {}

    // No-op consumers for the listener add/remove slots on InitScreenEvent.Post.
    private static final Consumer<GuiEventListener> NOOP = l -> {};

    /**
     * Counts every firePostRender call across all screens and is never reset. Because consecutive
     * values hit a multiple of 200 once per 200 calls, the throttle keeps working even after the
     * int wraps.
     */
    private static int postRenderCounter = 0;

    public static void firePostRender(Screen screen, PoseStack pose, int mouseX, int mouseY, float partialTick) {
        try {
            // Post-increment makes the first call (counter 0) log, then calls 200, 400 and so on,
            // so one frame in 200 is logged.
            if ((postRenderCounter++ % 200) == 0) {
                WindowedGuisMod.debug("[WG-compat] firePostRender screen={} w={} h={} mc.screen={}",
                        screen.getClass().getSimpleName(), screen.f_96543_, screen.f_96544_,
                        Minecraft.m_91087_().f_91080_ != null
                                ? Minecraft.m_91087_().f_91080_.getClass().getSimpleName() : "null");
            }
            // Posted whether or not the debug line ran; the throttle affects logging only.
            MinecraftForge.EVENT_BUS.post(
                    new ScreenEvent.DrawScreenEvent.Post(screen, pose, mouseX, mouseY, partialTick));
        } catch (Throwable t) {
            // The throwable goes last so SLF4J-style logging keeps its stack trace; the error is
            // swallowed and the caller's frame carries on.
            WindowedGuisMod.LOGGER.warn("[WG] firePostRender failed for {}",
                    screen.getClass().getSimpleName(), t);
        }
    }

    public static void fireInit(Screen screen) {
        try {
            // The event gets a copy of the screen's children, not the live list.
            List<GuiEventListener> listeners = new ArrayList<>(screen.m_6702_());
            // Both add/remove slots are NOOP, so a listener that adds or removes widgets through
            // this event changes nothing on the screen.
            MinecraftForge.EVENT_BUS.post(
                    new ScreenEvent.InitScreenEvent.Post(screen, listeners, NOOP, NOOP));
        } catch (Throwable t) {
            WindowedGuisMod.LOGGER.warn("[WG] fireInit failed for {}",
                    screen.getClass().getSimpleName(), t);
        }
    }

    public static void fireBackgroundDrawn(Screen screen, PoseStack pose) {
        try {
            MinecraftForge.EVENT_BUS.post(new ScreenEvent.BackgroundDrawnEvent(screen, pose));
        } catch (Throwable t) {
            WindowedGuisMod.LOGGER.warn("[WG] fireBackgroundDrawn failed for {}",
                    screen.getClass().getSimpleName(), t);
        }
    }

    /**
     * Fires the Pre-side input events and returns Forge's cancellation result, or false if
     * posting the event threw.
     */
    public static boolean fireMouseClicked(Screen screen, double mouseX, double mouseY, int button) {
        try {
            return MinecraftForge.EVENT_BUS.post(
                    new ScreenEvent.MouseClickedEvent.Pre(screen, mouseX, mouseY, button));
        } catch (Throwable t) {
            // Unlike the render-side methods, a failure here is not logged, and the input is
            // treated as not cancelled.
            return false;
        }
    }

    /**
     * Follows fireMouseClicked: true means a listener cancelled the release.
     */
    public static boolean fireMouseReleased(Screen screen, double mouseX, double mouseY, int button) {
        try {
            return MinecraftForge.EVENT_BUS.post(
                    new ScreenEvent.MouseReleasedEvent.Pre(screen, mouseX, mouseY, button));
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Returns true only if a listener cancelled the scroll; delta is passed through unchanged.
     */
    public static boolean fireMouseScroll(Screen screen, double mouseX, double mouseY, double delta) {
        try {
            return MinecraftForge.EVENT_BUS.post(
                    new ScreenEvent.MouseScrollEvent.Pre(screen, mouseX, mouseY, delta));
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * key, scancode and modifiers are forwarded as given; true means cancelled.
     */
    public static boolean fireKeyPressed(Screen screen, int key, int scancode, int modifiers) {
        try {
            return MinecraftForge.EVENT_BUS.post(
                    new ScreenEvent.KeyboardKeyPressedEvent.Pre(screen, key, scancode, modifiers));
        } catch (Throwable t) {
            return false;
        }
    }

    public static boolean fireKeyReleased(Screen screen, int key, int scancode, int modifiers) {
        try {
            return MinecraftForge.EVENT_BUS.post(
                    new ScreenEvent.KeyboardKeyReleasedEvent.Pre(screen, key, scancode, modifiers));
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Returns post's cancellation result for the typed character, or false on any throw.
     */
    public static boolean fireCharTyped(Screen screen, char ch, int modifiers) {
        try {
            return MinecraftForge.EVENT_BUS.post(
                    new ScreenEvent.KeyboardCharTypedEvent.Pre(screen, ch, modifiers));
        } catch (Throwable t) {
            return false;
        }
    }
}
