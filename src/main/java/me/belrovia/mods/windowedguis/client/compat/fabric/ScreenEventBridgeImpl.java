package me.belrovia.mods.windowedguis.client.compat.fabric;

import net.minecraft.class_437;
import net.minecraft.class_4587;

/**
 * Fabric side of the screen event bridge. Every hook here does nothing, and each boolean hook
 * always returns false, whatever screen, position or key it gets.
 */
public final class ScreenEventBridgeImpl {

    /**
     * Static-only holder; never instantiated.
     */
    private ScreenEventBridgeImpl() {}

    public static void fireInit(class_437 screen) {
        // no-op
    }

    public static void fireBackgroundDrawn(class_437 screen, class_4587 pose) {
        // no-op
    }

    public static void firePostRender(class_437 screen, class_4587 pose, int mouseX, int mouseY, float partialTick) {
        // no-op
    }

    public static boolean fireMouseClicked(class_437 screen, double mouseX, double mouseY, int button) {
        return false;
    }

    public static boolean fireMouseReleased(class_437 screen, double mouseX, double mouseY, int button) {
        return false;
    }

    public static boolean fireMouseScroll(class_437 screen, double mouseX, double mouseY, double amount) {
        return false;
    }

    public static boolean fireKeyPressed(class_437 screen, int keyCode, int scanCode, int modifiers) {
        return false;
    }

    public static boolean fireKeyReleased(class_437 screen, int keyCode, int scanCode, int modifiers) {
        return false;
    }

    public static boolean fireCharTyped(class_437 screen, char codePoint, int modifiers) {
        return false;
    }
}
