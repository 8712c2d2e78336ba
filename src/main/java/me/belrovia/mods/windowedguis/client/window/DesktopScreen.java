package me.belrovia.mods.windowedguis.client.window;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.List;

import me.belrovia.mods.windowedguis.WindowedGuisMod;
import me.belrovia.mods.windowedguis.client.compat.ScreenEventBridge;
import me.belrovia.mods.windowedguis.compat.darkmode.DarkModeEverywhereCompat;
import me.belrovia.mods.windowedguis.compat.ftblib.FtbLibSidebarCompat;
import me.belrovia.mods.windowedguis.mixin.accessor.MouseHandlerAccessor;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;

/**
 * Root screen that holds all open windows and the taskbar.
 */
public class DesktopScreen extends Screen {

    /**
     * List order is the z-order: windows are drawn back-to-front from the start and hit-tested
     * from the end first.
     */
    private final List<Window> windows = new ArrayList<>(); // last = topmost
    private Window focused;
    /**
     * Set by {@link #keyPressed} when a hide-all key (Esc or the inventory key) was consumed;
     * the next {@link #tick} then runs {@link WindowManager#hideAll()}, so the screen is not
     * swapped inside the input dispatch.
     */
    private boolean pendingHideAll;

    public DesktopScreen() {
        super(Component.literal("WindowedGuis Desktop"));
    }

    public List<Window> getWindows() { return windows; }

    public void addWindow(Window w) {
        // A new window goes on top and takes focus.
        windows.add(w);
        focused = w;
    }

    public void removeWindow(Window w) {
        windows.remove(w);
        if (focused == w) {
            // Focus falls to the new topmost window, or null when none are left.
            focused = windows.isEmpty() ? null : windows.get(windows.size() - 1);
        }
    }

    public void detachWindows() {
        windows.clear();
        focused = null;
    }

    /** Silently discards every window whose state key is a class. */
    public void dropClassKeyedWindows() {
        // A copy is iterated so discarding a window can change this list without breaking the
        // loop.
        for (Window w : new ArrayList<>(windows)) {
            if (w.getStateKey() instanceof Class<?>) w.discardSilently();
        }
    }

    /** Silently discards every window whose state key equals {@code key}. */
    public void dropWindowsByKey(Object key) {
        if (key == null) return;
        for (Window w : new ArrayList<>(windows)) {
            if (key.equals(w.getStateKey())) w.discardSilently();
        }
    }

    public boolean isEmpty() { return windows.isEmpty(); }

    public void focusWindow(Window w) {
        // Windows not on this desktop are ignored. Unlike focus(), the previous window's dropdown
        // is left open.
        if (windows.remove(w)) {
            windows.add(w);
            focused = w;
        }
    }

    public Window findWindowFor(AbstractContainerScreen<?> screen) {
        for (Window w : windows) {
            // Matches by identity, not equals().
            if (w.getChild() == screen) return w;
        }
        return null;
    }

    public boolean hasWindowFor(AbstractContainerScreen<?> screen) {
        for (Window w : windows) {
            if (w.getChild() == screen) return true;
        }
        return false;
    }


    private Window topAt(double mx, double my) {
        for (int i = windows.size() - 1; i >= 0; i--) {
            Window w = windows.get(i);
            if (w.hitWindow(mx, my)) return w;
        }
        return null;
    }

    /**
     * True when the cursor sits over an area the desktop owns (a window OR the taskbar).
     */
    public boolean isOverOwnArea(double mx, double my) {
        return Taskbar.wantsMouseAt(mx, my) || topAt(mx, my) != null;
    }

    private void focus(Window w) {
        if (w == null) { return; }
        if (focused == w) { return; }
        Window prev = focused;
        windows.remove(w);
        windows.add(w);
        focused = w;
        // The window losing focus closes its open dropdown.
        if (prev != null) { prev.closeDropdown(); }
    }

    // ========================================================================
    //  Render (background + windows + taskbar)
    // ========================================================================

    @Override
    protected void init() {
        super.init();
        // Bring back any windows stashed when a desktop was removed.
        WindowManager.restoreHidden(this);
    }

    @Override
    public void render(GuiGraphics gg, int mouseX, int mouseY, float partial) {
        // While the cursor is over a window or the taskbar, park it off-screen for the
        // background event so handlers reading the mouse position don't react under our windows.
        boolean parkCursor = isOverOwnArea(mouseX, mouseY);
        Minecraft mc = Minecraft.getInstance();
        MouseHandlerAccessor mh = (MouseHandlerAccessor) mc.mouseHandler;
        double savedMx = 0d, savedMy = 0d;
        if (parkCursor) {
            savedMx = mh.windowedguis$getXpos();
            savedMy = mh.windowedguis$getYpos();
            // -9999 is far outside any window or taskbar, so background handlers see no hover.
            mh.windowedguis$setXpos(-9999d);
            mh.windowedguis$setYpos(-9999d);
        }
        try {
            // Let other mods draw on the desktop background.
            ScreenEventBridge.fireBackgroundDrawn(this, gg);
        } finally {
            // Restored in finally so a throwing handler cannot leave the real cursor parked.
            if (parkCursor) {
                mh.windowedguis$setXpos(savedMx);
                mh.windowedguis$setYpos(savedMy);
            }
        }

        // Clear depth so the following draws aren't depth-tested against the background.
        RenderSystem.clear(256, Minecraft.ON_OSX); // GL_DEPTH_BUFFER_BIT = 0x100
        super.render(gg, mouseX, mouseY, partial);

        // This flag is static, so it applies to every desktop instance at once.
        if (!deferWindowLayer) renderWindowLayer(gg, mouseX, mouseY, partial);
    }

    /** When true, {@link #render} skips the {@link #renderWindowLayer} call so it can be
     *  invoked separately. */
    public static boolean deferWindowLayer = false;

    /**
     * Render the window stack, the taskbar and the final tooltip for this frame.
     */
    public void renderWindowLayer(GuiGraphics gg, int mouseX, int mouseY, float partial) {
        RenderSystem.clear(256, Minecraft.ON_OSX); // GL_DEPTH_BUFFER_BIT = 0x100

        boolean taskbarCovers = Taskbar.wantsMouseAt(mouseX, mouseY);
        Window hovered = taskbarCovers ? null : topAt(mouseX, mouseY);
        boolean mouseInEmptyDesktop = !taskbarCovers && hovered == null;
        // Global overlays only see the cursor when it is over empty desktop.
        int overlayMx = mouseInEmptyDesktop ? mouseX : -1073741824;
        int overlayMy = mouseInEmptyDesktop ? mouseY : -1073741824;
        FtbLibSidebarCompat.renderGlobal(gg, overlayMx, overlayMy, partial);
        DarkModeEverywhereCompat.renderGlobal(gg, overlayMx, overlayMy, partial);
        for (int i = 0; i < windows.size(); i++) {
            // Depth is cleared between windows so each one draws over all earlier ones, whatever
            // depth values they used.
            if (i > 0) RenderSystem.clear(256, Minecraft.ON_OSX);
            Window w = windows.get(i);
            boolean isInventory = w.getChild() instanceof InventoryScreen;
            // Windows that aren't under the cursor get a far off-screen cursor;
            // the inventory window always keeps the real one.
            boolean canSeeMouse = mouseInEmptyDesktop || w == hovered || isInventory;
            int mx = canSeeMouse ? mouseX : -1_073_741_824;
            int my = canSeeMouse ? mouseY : -1_073_741_824;
            w.render(gg, mx, my, partial);
        }

        RenderSystem.clear(256, Minecraft.ON_OSX);
        Taskbar.render(gg, mouseX, mouseY, partial);

        // The taskbar's tooltip takes precedence; otherwise the hovered window draws its tooltip last.
        RenderSystem.clear(256, Minecraft.ON_OSX);
        if (Taskbar.wantsMouseAt(mouseX, mouseY)) {
            Taskbar.renderTooltip(gg, mouseX, mouseY);
        } else if (hovered != null) {
            WindowManager.beginFinalTooltipPass();
            try {
                hovered.renderTooltipOnly(gg, mouseX, mouseY);
            } finally {
                WindowManager.endFinalTooltipPass();
            }
        }

    }

    // ========================================================================
    //  Input dispatch
    // ========================================================================

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // The taskbar gets the click first only where it claims the mouse. If it declines, the
        // click falls through to windows.
        if (Taskbar.wantsMouseAt(mx, my) && Taskbar.mouseClicked(mx, my, button)) return true;

        Window onTop = topAt(mx, my);
        if (onTop == null) {
            // No window under the cursor: give the global overlays a chance.
            if (FtbLibSidebarCompat.clickGlobal(mx, my, button)) return true;
            if (DarkModeEverywhereCompat.clickGlobal(mx, my, button)) return true;
        }
        if (onTop == null) return false;
        // Clicking a window raises and focuses it before the window handles the click.
        focus(onTop);
        return onTop.mouseClicked(mx, my, button);
    }

    @Override
    public boolean mouseReleased(double mx, double my, int button) {
        // Releases go to the taskbar and sidebar wherever they land, so drags that end outside
        // them still finish.
        if (Taskbar.mouseReleased(mx, my, button)) return true;
        if (FtbLibSidebarCompat.releaseGlobal(mx, my, button)) return true;
        if (focused != null && focused.mouseReleased(mx, my, button)) return true;
        return super.mouseReleased(mx, my, button);
    }

    @Override
    public boolean mouseDragged(double mx, double my, int button, double dx, double dy) {
        if (Taskbar.isResizing()) {
            if (Taskbar.mouseDragged(mx, my, button, dx, dy)) return true;
        }
        // Drags go to the focused window, not the one under the cursor, so a drag keeps working
        // after leaving its window.
        if (focused != null && focused.mouseDragged(mx, my, button, dx, dy)) return true;
        return super.mouseDragged(mx, my, button, dx, dy);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double dx, double delta) {
        // Scrolling goes to the window under the cursor, which may not be the focused one.
        Window hit = topAt(mx, my);
        if (hit != null && hit.mouseScrolled(mx, my, dx, delta)) return true;
        return super.mouseScrolled(mx, my, dx, delta);
    }

    @Override
    public boolean keyPressed(int key, int scancode, int mods) {
        Minecraft mc = Minecraft.getInstance();
        // Esc hides all windows (not close); deferred to tick().
        if (key == 256) { // GLFW_KEY_ESCAPE
            WindowedGuisMod.debug("[WG] keyPressed Esc windows={} (deferring hideAll)", windows.size());
            pendingHideAll = true;
            return true; // consumed; tick() will run hideAll
        }
        // The inventory key hides all too, unless the focused window has a focused text
        // field that consumes the key.
        if (mc.options.keyInventory.matches(key, scancode)) {
            // With a focused text field, the inventory key is offered to the window first. If the
            // window doesn't consume it, everything is hidden anyway.
            if (focused != null && windowedguis$hasFocusedTextInput(focused.getChild())
                    && focused.keyPressed(key, scancode, mods)) {
                return true;
            }
            WindowedGuisMod.debug("[WG] keyPressed E windows={} (deferring hideAll)", windows.size());
            pendingHideAll = true;
            return true;
        }
        if (focused != null && focused.keyPressed(key, scancode, mods)) return true;
        return super.keyPressed(key, scancode, mods);
    }

    /** True when the child's currently-focused widget is a focused, visible EditBox. */
    private static boolean windowedguis$hasFocusedTextInput(AbstractContainerScreen<?> child) {
        if (child == null) {
            return false;
        }
        return child.getFocused() instanceof EditBox eb && eb.isFocused() && eb.isVisible();
    }

    @Override
    public boolean keyReleased(int key, int scancode, int mods) {
        // Key releases and typed chars go only to the focused window and never reach the base
        // Screen.
        if (focused != null && focused.keyReleased(key, scancode, mods)) return true;
        return false;
    }

    @Override
    public boolean charTyped(char c, int mods) {
        if (focused != null && focused.charTyped(c, mods)) return true;
        return false;
    }

    @Override
    public void tick() {
        if (pendingHideAll) {
            pendingHideAll = false;
            WindowedGuisMod.debug("[WG] tick running deferred hideAll");
            WindowManager.hideAll(); // hide, not close
            // The hide-all tick returns early, so closed-window cleanup and window ticks wait
            // until the next tick.
            return;
        }
        // Drop closed windows; close the desktop once nothing is open or minimized,
        // but only while this is still the current desktop.
        windows.removeIf(Window::isClosed);
        WindowManager.getMinimized().removeIf(Window::isClosed);
        if (windows.isEmpty() && WindowManager.getMinimized().isEmpty()
                && WindowManager.getCurrentDesktopOrNull() == this) {
            Minecraft.getInstance().setScreen(null);
            return;
        }
        // Copies are iterated because a window's tick may change the lists.
        for (Window w : new ArrayList<>(windows)) {
            w.tick();
        }
        // Minimized windows keep ticking too.
        for (Window w : new ArrayList<>(WindowManager.getMinimized())) {
            w.tick();
        }
        // Persisted state is written at most once per tick, after every window has ticked.
        WindowStatePersistence.flushIfDirty();
    }

    @Override
    public boolean isPauseScreen() {
        // Don't pause singleplayer while the desktop is open.
        return false;
    }

    // ========================================================================
    //  Screen lifecycle
    // ========================================================================

    @Override
    public void removed() {
        List<Window> copy = new ArrayList<>(windows);
        // The list is emptied before stashing, so this desktop holds no windows by the time
        // stashHidden and onDesktopRemoved run.
        windows.clear();
        focused = null;
        for (Window w : copy) {
            // Stash so the window can be restored when a desktop is opened again.
            WindowManager.stashHidden(w);
        }
        WindowManager.onDesktopRemoved(this);
    }
}
