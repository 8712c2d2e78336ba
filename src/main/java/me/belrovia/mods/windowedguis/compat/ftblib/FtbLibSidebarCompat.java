/*
 * Takes a sidebar button widget, whose class is looked up by name and may be absent, out of child
 * screens, then draws and drives it as one global widget below the taskbar. stripFromChild must
 * run first: it removes matching widgets from a screen's lists and keeps the last one found in
 * shared static state. renderGlobal draws that widget and records its on-screen bounds.
 * clickGlobal hit-tests against those bounds, and lastBounds and topObstructionBottom report them
 * to layout code. Any exception from the widget drops it, and clear resets all shared state.
 */
package me.belrovia.mods.windowedguis.compat.ftblib;

import com.mojang.blaze3d.systems.RenderSystem;

import me.belrovia.mods.windowedguis.client.window.Taskbar;
import me.belrovia.mods.windowedguis.compat.McCompat;
import me.belrovia.mods.windowedguis.config.WindowedGuisConfig;
import me.belrovia.mods.windowedguis.mixin.accessor.ScreenAccessor;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.Rect2i;

import org.joml.Matrix4fStack;

public final class FtbLibSidebarCompat {
    private static final String CLASS_NAME =
            "dev.ftb.mods.ftblibrary.sidebar.SidebarGroupGuiButton";

    /**
     * Looked up on the first isFtbPresent call only; it stays null when the class is absent, and
     * scanned stops any later lookups.
     */
    private static Class<?> ftbClass;
    private static boolean scanned;

    /**
     * Widget taken from the last stripped child. The last* fields hold its screen bounds from the
     * latest successful render, and a zero size means it has not been drawn.
     */
    private static AbstractWidget global;
    private static int lastX, lastY, lastW, lastH;
    /**
     * Set when the widget accepts a press, so a release is forwarded only after a press it took.
     */
    private static boolean pressHandled;

    private FtbLibSidebarCompat() {}

    public static boolean isFtbPresent() {
        if (!scanned) {
            scanned = true;
            try {
                ftbClass = Class.forName(CLASS_NAME);
            } catch (ClassNotFoundException ignored) {}
        }
        return ftbClass != null;
    }

    private static boolean isFtbWidget(Object o) {
        return isFtbPresent() && ftbClass.isInstance(o);
    }

    public static void stripFromChild(Screen child) {
        if (!isFtbPresent()) return;
        ScreenAccessor acc = (ScreenAccessor) child;

        // Walks each list backwards so that removing index i does not shift entries still to be
        // visited.
        for (int i = acc.windowedguis$getRenderables().size() - 1; i >= 0; i--) {
            Object w = acc.windowedguis$getRenderables().get(i);
            if (isFtbWidget(w)) {
                acc.windowedguis$getRenderables().remove(i);
                if (w instanceof AbstractWidget aw) global = aw;
            }
        }
        for (int i = acc.windowedguis$getChildren().size() - 1; i >= 0; i--) {
            GuiEventListener l = acc.windowedguis$getChildren().get(i);
            if (isFtbWidget(l)) {
                acc.windowedguis$getChildren().remove(i);
                if (l instanceof AbstractWidget aw) global = aw;
            }
        }
        for (int i = acc.windowedguis$getNarratables().size() - 1; i >= 0; i--) {
            NarratableEntry n = acc.windowedguis$getNarratables().get(i);
            if (isFtbWidget(n)) {
                acc.windowedguis$getNarratables().remove(i);
            }
        }
    }

    public static void renderGlobal(GuiGraphics gg, int mouseX, int mouseY, float partial) {
        if (global == null) return;
        int offset = currentTopOffset();
        Matrix4fStack modelView = RenderSystem.getModelViewStack();
        modelView.pushMatrix();
        // Shifts drawing down by the taskbar offset, while the mouse y is shifted up by the same
        // amount so the widget sees its own coordinates. For example, with an offset of 20 a
        // cursor at y 30 reaches it as y 10.
        modelView.translate(0f, offset, 0f);
        RenderSystem.applyModelViewMatrix();
        try {
            global.visible = true;
            global.render(gg, mouseX, mouseY - offset, partial);
            lastX = McCompat.widgetX(global);
            // Stores the bounds with the offset added back, so they match the raw screen mouse
            // coordinates tested in clickGlobal.
            lastY = McCompat.widgetY(global) + offset;
            lastW = global.getWidth();
            lastH = global.getHeight();
        } catch (Throwable t) {
            global = null;
            lastW = lastH = 0;
        } finally {
            // Popped in finally so the model-view stack stays balanced even when rendering throws.
            modelView.popMatrix();
            RenderSystem.applyModelViewMatrix();
        }
    }

    public static boolean clickGlobal(double mx, double my, int button) {
        if (global == null || lastW <= 0 || lastH <= 0) return false;
        // Right and bottom edges are exclusive, matching a width-by-height rectangle.
        if (mx < lastX || mx >= lastX + lastW) return false;
        if (my < lastY || my >= lastY + lastH) return false;
        try {
            int offset = currentTopOffset();
            boolean handled = global.mouseClicked(mx, my - offset, button);
            if (handled) pressHandled = true;
            return handled;
        } catch (Throwable t) {
            global = null;
            return false;
        }
    }

    public static boolean releaseGlobal(double mx, double my, int button) {
        if (!pressHandled) return false;
        pressHandled = false;
        if (global == null) return false;
        try {
            int offset = currentTopOffset();
            return global.mouseReleased(mx, my - offset, button);
        } catch (Throwable t) {
            global = null;
            return false;
        }
    }

    /**
     * Lowest y occupied along the top: the taskbar offset, plus the widget height once it has been
     * drawn.
     */
    public static int topObstructionBottom() {
        int taskbar = currentTopOffset();
        if (global != null && lastH > 0) return taskbar + lastH;
        return taskbar;
    }

    public static net.minecraft.client.renderer.Rect2i lastBounds() {
        if (global != null && lastW > 0 && lastH > 0) {
            return new net.minecraft.client.renderer.Rect2i(lastX, lastY, lastW, lastH);
        }
        return null;
    }

    public static void clear() {
        pressHandled = false;
        global = null;
        lastW = lastH = 0;
    }

    /**
     * Zero when the taskbar is hidden by config or at runtime, otherwise its fixed height.
     */
    private static int currentTopOffset() {
        if (WindowedGuisConfig.hideTaskbar) return 0;
        if (Taskbar.isHidden()) return 0;
        return Taskbar.HEIGHT;
    }
}
