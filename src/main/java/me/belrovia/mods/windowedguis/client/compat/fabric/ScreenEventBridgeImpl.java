/*
 * Fabric-side implementation of the screen event bridge in which every hook does nothing: each
 * void hook returns at once, and each boolean hook returns false without reading its arguments.
 * The class is a static holder with a private constructor, so callers use its methods directly and
 * no instance exists.
 */
package me.belrovia.mods.windowedguis.client.compat.fabric;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;

public final class ScreenEventBridgeImpl {

    private ScreenEventBridgeImpl() {}

    public static void fireInit(Screen screen) {
        // no-op
    }

    public static void fireBackgroundDrawn(Screen screen, GuiGraphics graphics) {
        // no-op
    }

    public static void firePostRender(Screen screen, GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // no-op
    }

    /**
     * Returns false whatever the screen, position or button; the release, scroll, key and
     * character hooks below return false the same way.
     */
    public static boolean fireMouseClicked(Screen screen, double mouseX, double mouseY, int button) {
        return false;
    }

    public static boolean fireMouseReleased(Screen screen, double mouseX, double mouseY, int button) {
        return false;
    }

    public static boolean fireMouseScroll(Screen screen, double mouseX, double mouseY, double amount) {
        return false;
    }

    public static boolean fireKeyPressed(Screen screen, int keyCode, int scanCode, int modifiers) {
        return false;
    }

    public static boolean fireKeyReleased(Screen screen, int keyCode, int scanCode, int modifiers) {
        return false;
    }

    public static boolean fireCharTyped(Screen screen, char codePoint, int modifiers) {
        return false;
    }
}
