// Stand-in for Minecraft 1.21.1's MouseHandler: the cursor position in window pixels and the button and
// wheel callbacks. With NeoForge's patches, ScreenEvent.*.Pre is posted first and the screen gets the
// input only when the event is not canceled.
package net.minecraft.client;

import net.minecraft.client.gui.screens.Screen;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

public class MouseHandler {
    private final Minecraft minecraft;
    private double xpos;
    private double ypos;
    private int activeButton = -1;

    public MouseHandler(Minecraft minecraft) { this.minecraft = minecraft; }

    private double guiX(double x) { return x * minecraft.getWindow().getGuiScaledWidth() / minecraft.getWindow().getScreenWidth(); }

    private double guiY(double y) { return y * minecraft.getWindow().getGuiScaledHeight() / minecraft.getWindow().getScreenHeight(); }

    public void onPress(long window, int button, int action, int modifiers) {
        boolean pressed = action == 1;
        activeButton = pressed ? button : -1;
        Screen screen = minecraft.screen;
        if (screen == null) return;
        double mx = guiX(xpos), my = guiY(ypos);
        if (pressed) {
            if (!NeoForge.EVENT_BUS.post(new ScreenEvent.MouseButtonPressed.Pre(screen, mx, my, button)).isCanceled()) screen.mouseClicked(mx, my, button);
        } else if (!NeoForge.EVENT_BUS.post(new ScreenEvent.MouseButtonReleased.Pre(screen, mx, my, button)).isCanceled()) {
            screen.mouseReleased(mx, my, button);
        }
    }

    /**
     * Passes the raw wheel offsets on; Minecraft first scales them by the mouse-wheel sensitivity
     * option and, with discrete scrolling on, by their sign.
     */
    public void onScroll(long window, double xOffset, double yOffset) {
        Screen screen = minecraft.screen;
        if (screen == null) return;
        double mx = guiX(xpos), my = guiY(ypos);
        if (!NeoForge.EVENT_BUS.post(new ScreenEvent.MouseScrolled.Pre(screen, mx, my, xOffset, yOffset)).isCanceled()) {
            screen.mouseScrolled(mx, my, xOffset, yOffset);
        }
    }

    public void onMove(long window, double x, double y) {
        double dx = guiX(x) - guiX(xpos), dy = guiY(y) - guiY(ypos);
        xpos = x;
        ypos = y;
        Screen screen = minecraft.screen;
        if (screen == null) return;
        screen.mouseMoved(guiX(x), guiY(y));
        if (activeButton != -1) screen.mouseDragged(guiX(x), guiY(y), activeButton, dx, dy);
    }

    public double xpos() { return xpos; }

    public double ypos() { return ypos; }

    /**
     * Empty in this stub, as is releaseMouse; Minecraft's versions capture and free the cursor.
     */
    public void grabMouse() {}

    public void releaseMouse() {}
}
