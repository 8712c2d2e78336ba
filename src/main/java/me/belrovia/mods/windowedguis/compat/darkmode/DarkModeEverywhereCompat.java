/*
 * Takes another mod's dark mode toggle button out of a child screen and draws it at full-window
 * level instead. stripFromChild finds the button by its translation key, removes it from the
 * child's widget lists, and stores it with its x and its distance from the child's bottom edge.
 * renderGlobal and clickGlobal then draw it and send clicks to it at that offset from the bottom
 * of the real window. The state is static and shared by all calls until clear resets it, and a
 * button that throws while drawn or clicked is dropped.
 */
package me.belrovia.mods.windowedguis.compat.darkmode;

import me.belrovia.mods.windowedguis.compat.McCompat;
import me.belrovia.mods.windowedguis.mixin.accessor.ScreenAccessor;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;

public final class DarkModeEverywhereCompat {

    /**
     * Buttons are matched by this key in their message's translatable contents, not by class or
     * identity.
     */
    private static final String BUTTON_TRANSLATION_KEY = "gui.darkmodeeverywhere.dark_mode";

    private static Button global;
    /**
     * Stored as a distance from the bottom, so the button keeps the same gap to the lower edge
     * when it is redrawn on a taller or shorter screen.
     */
    private static int storedDistFromBottom;
    private static int storedX;
    private static Screen capturedChild;

    private DarkModeEverywhereCompat() {
    }

    private static boolean isDmeButton(Object o) {
        if (!(o instanceof Button b)) {
            return false;
        }
        Component msg = b.getMessage();
        if (!(msg.getContents() instanceof TranslatableContents t)) {
            return false;
        }
        return BUTTON_TRANSLATION_KEY.equals(t.getKey());
    }

    public static void stripFromChild(Screen child) {
        ScreenAccessor acc = (ScreenAccessor) child;
        int childHeight = child.height;
        boolean found = false;

        // Each list is walked from the end so that removing index i does not shift entries still
        // to be visited. If several buttons match, the one met last, nearest the start of the
        // children list, is the one stored.
        for (int i = acc.windowedguis$getRenderables().size() - 1; i >= 0; i--) {
            Object w = acc.windowedguis$getRenderables().get(i);
            if (isDmeButton(w)) {
                acc.windowedguis$getRenderables().remove(i);
                Button btn = (Button) w;
                global = btn;
                storedX = McCompat.widgetX(btn);
                storedDistFromBottom = childHeight - McCompat.widgetY(btn);
                found = true;
            }
        }

        for (int i = acc.windowedguis$getChildren().size() - 1; i >= 0; i--) {
            GuiEventListener l = acc.windowedguis$getChildren().get(i);
            if (isDmeButton(l)) {
                acc.windowedguis$getChildren().remove(i);
                Button btn = (Button) l;
                global = btn;
                storedX = McCompat.widgetX(btn);
                storedDistFromBottom = childHeight - McCompat.widgetY(btn);
                found = true;
            }
        }

        // Narratables are only cleaned out so the removed button is not narrated; its position was
        // already taken above.
        for (int i = acc.windowedguis$getNarratables().size() - 1; i >= 0; i--) {
            NarratableEntry n = acc.windowedguis$getNarratables().get(i);
            if (isDmeButton(n)) {
                acc.windowedguis$getNarratables().remove(i);
            }
        }

        // Only a screen that held the button is remembered, so a later call on a screen without it
        // keeps the earlier child.
        if (found) {
            capturedChild = child;
        }
    }

    public static void renderGlobal(GuiGraphics gg, int mouseX, int mouseY, float partial) {
        if (global == null) {
            return;
        }
        int realScreenW = Minecraft.getInstance().getWindow().getGuiScaledWidth();
        int realScreenH = Minecraft.getInstance().getWindow().getGuiScaledHeight();
        int savedW = 0;
        int savedH = 0;
        boolean swapped = false;
        // For the length of the render, the child's size is set to the full GUI-scaled window. It
        // is put back in finally, even if rendering throws.
        if (capturedChild != null) {
            savedW = capturedChild.width;
            savedH = capturedChild.height;
            capturedChild.width = realScreenW;
            capturedChild.height = realScreenH;
            swapped = true;
        }
        try {
            McCompat.setWidgetX(global, storedX);
            // Example: a button at y 180 in a child 200 high is 20 from the bottom, so with a
            // window 480 high it is drawn at y 460.
            McCompat.setWidgetY(global, realScreenH - storedDistFromBottom);
            global.visible = true;
            global.render(gg, mouseX, mouseY, partial);
        } catch (Throwable t) {
            // A failing button is dropped, so later render, click and bounds calls do nothing
            // until stripFromChild finds one again.
            global = null;
        } finally {
            if (swapped) {
                capturedChild.width = savedW;
                capturedChild.height = savedH;
            }
        }
    }

    public static boolean clickGlobal(double mx, double my, int button) {
        if (global == null) {
            return false;
        }
        try {
            // Bounds are half-open: with x 10 and width 20, a click hits for 10 <= mx < 30. Clicks
            // outside return false without reaching the button.
            if (mx < McCompat.widgetX(global) || mx >= McCompat.widgetX(global) + global.getWidth()) {
                return false;
            }
            if (my < McCompat.widgetY(global) || my >= McCompat.widgetY(global) + global.getHeight()) {
                return false;
            }
            return global.mouseClicked(mx, my, button);
        } catch (Throwable t) {
            global = null;
            return false;
        }
    }

    /**
     * Gives the bounds renderGlobal last placed the button at, or null when no button is held.
     */
    public static Rect2i lastBounds() {
        if (global == null) {
            return null;
        }
        return new Rect2i(McCompat.widgetX(global), McCompat.widgetY(global), global.getWidth(), global.getHeight());
    }

    public static AbstractWidget globalForHoverCheck() {
        return global;
    }

    /**
     * Resets all shared state, so no button is drawn or clicked until stripFromChild captures one
     * again.
     */
    public static void clear() {
        global = null;
        storedDistFromBottom = 0;
        storedX = 0;
        capturedChild = null;
    }
}
