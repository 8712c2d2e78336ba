/*
 * Declares the screen-event calls as static stubs that Architectury's @ExpectPlatform links to a
 * platform class at build time. Lifecycle calls (post-render, init, background) return nothing.
 * The input calls return a boolean reporting whether the event was canceled.
 */
package me.belrovia.mods.windowedguis.client.compat;

import dev.architectury.injectables.annotations.ExpectPlatform;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;

/**
 * Platform-neutral "fire screen events" facade, {@code @ExpectPlatform}-backed. The NeoForge
 * implementation posts the matching {@code ScreenEvent}s on the NeoForge bus and reports
 * whether input events were canceled.
 */
public final class ScreenEventBridge {
    /**
     * Private constructor, since the class only carries static entry points.
     */
    private ScreenEventBridge() {}

    @ExpectPlatform
    public static void firePostRender(Screen s, GuiGraphics g, int mx, int my, float pt) {
        // Reached only if the annotated body was not replaced by the platform implementation;
        // every stub below follows the same pattern.
        throw new AssertionError();
    }

    @ExpectPlatform
    public static void fireInit(Screen s) {
        throw new AssertionError();
    }

    @ExpectPlatform
    public static void fireBackgroundDrawn(Screen s, GuiGraphics g) {
        throw new AssertionError();
    }

    /**
     * True means a subscriber canceled the press; false means it went through or nothing reported
     * a cancel.
     */
    @ExpectPlatform
    public static boolean fireMouseClicked(Screen s, double mx, double my, int btn) {
        throw new AssertionError();
    }

    @ExpectPlatform
    public static boolean fireMouseReleased(Screen s, double mx, double my, int btn) {
        throw new AssertionError();
    }

    @ExpectPlatform
    public static boolean fireMouseScroll(Screen s, double mx, double my, double delta) {
        throw new AssertionError();
    }

    @ExpectPlatform
    public static boolean fireKeyPressed(Screen s, int keyCode, int scanCode, int modifiers) {
        throw new AssertionError();
    }

    @ExpectPlatform
    public static boolean fireKeyReleased(Screen s, int keyCode, int scanCode, int modifiers) {
        throw new AssertionError();
    }

    @ExpectPlatform
    public static boolean fireCharTyped(Screen s, char codePoint, int modifiers) {
        throw new AssertionError();
    }
}
