/*
 * Tests window management on the desktop: dragging and saving position, merging windows into tabs,
 * switching, scrolling and closing tabs, detaching a tab, the close and minimize buttons, the
 * options dropdown, hiding with Esc or E, and closing on death or removal. The helpers find their
 * targets by scanning GUI coordinates against the window's own hit tests instead of using fixed
 * offsets, so they follow changes in layout. Server-side state is checked through
 * ServerMenuTracker's per-player map of container ids, and saved layout is checked by searching
 * the windows.json text after a tick.
 */
package me.belrovia.mods.windowedguis.client.window;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.function.BiPredicate;

import dev.architectury.platform.Platform;
import me.belrovia.mods.windowedguis.config.WindowedGuisConfig;
import me.belrovia.mods.windowedguis.server.ServerMenuTracker;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import org.junit.jupiter.api.Test;

class WindowManageTest {
    static String windowsJson() throws Exception {
        // Returns the whole saved-state file as text so that tests can search it for field values.
        return Files.readString(Platform.getConfigFolder().resolve("windowed-guis/windows.json"));
    }

    /** A point on the window's own panel that is over no slot or widget. */
    static double[] empty(Window w) {
        // Probes every 2 units from 2 inside the content origin and returns the first point with
        // no child widget under it, nudged half a unit into the cell.
        for (int y = w.contentY() + 2; y < w.contentY() + w.contentH(); y += 2)
            for (int x = w.contentX() + 2; x < w.contentX() + w.contentW(); x += 2)
                if (!w.childWidgetUnderCursor(x, y)) return new double[] {x + 0.5, y + 0.5};
        // Reached only when every probe lands on a widget.
        throw new AssertionError("no empty spot");
    }

    /** The centre of the area around the window where {@code hit} holds. */
    static double[] find(Window w, BiPredicate<Double, Double> hit) {
        // Averages every point within a 60-unit margin around the content where hit holds, in
        // half-unit steps, so for a small button it returns the button's centre.
        double sx = 0, sy = 0; int n = 0;
        for (double y = w.contentY() - 60; y < w.contentY() + w.contentH() + 60; y += 0.5)
            for (double x = w.contentX() - 60; x < w.contentX() + w.contentW() + 60; x += 0.5)
                if (hit.test(x, y)) { sx += x; sy += y; n++; }
        assertTrue(n > 0, "nothing to hit");
        return new double[] {sx / n, sy / n};
    }

    static void click(TestHost h, double[] p) { h.click(p[0], p[1]); }

    static Window chest(TestHost h, int x) {
        // Places the chest at (x, 0, 1), right-clicks it and draws one frame; the newest window is
        // the last in the back-to-front list.
        h.useBlock(h.placeChest(x, 0, 1).getBlockPos());
        h.frame();
        return h.windows().get(h.windows().size() - 1);
    }

    static Window open(TestHost h, Screen s) {
        h.mc.setScreen(s);
        h.frame();
        return h.windows().get(h.windows().size() - 1);
    }

    static Window inventory(TestHost h) { return open(h, new InventoryScreen(h.mc.player)); }

    /** Drags src by an empty part onto dst and holds it there past the dwell. */
    static void merge(TestHost h, Window src, Window dst) throws Exception {
        // Presses on an empty part of src and moves onto an empty part of dst.
        double[] p = empty(src), q = empty(dst);
        h.press(p[0], p[1], 0);
        h.move(q[0], q[1]);
        // Waits 450 ms over dst, then sends one more move event after the wait before releasing.
        Thread.sleep(450);
        h.move(q[0] + 1, q[1]);
        h.release(q[0] + 1, q[1], 0);
        h.settle();
    }

    /**
     * The server's per-player map keyed by container id; a missing key means the server no longer
     * tracks that menu.
     */
    static Map<Integer, ?> tracked(TestHost h) { return ServerMenuTracker.getOrCreate(h.serverPlayer); }

    @Test
    void w9DragMovesAndSaves() throws Exception {
        TestHost h = TestHost.start();
        Window w = inventory(h);
        int x0 = w.contentX(), y0 = w.contentY();
        double[] p = empty(w);
        // The window moves by exactly the drag offset (-30, +20).
        h.drag(p[0], p[1], p[0] - 30, p[1] + 20);
        assertEquals(x0 - 30, w.contentX());
        assertEquals(y0 + 20, w.contentY());
        // The tick lets the new position be saved before windows.json is checked for the new x.
        h.tick();
        assertTrue(windowsJson().contains("\"x\": " + (x0 - 30)), windowsJson());
        // A drag far off-screen is clamped: x = 40 - contentW leaves 40 units showing (for a
        // 176-wide panel, x = -136), and y = 240 - 20 leaves 20 showing at the bottom of the
        // 240-unit GUI.
        h.drag(p[0] - 30, p[1] + 20, -400, 400);
        assertEquals(40 - w.contentW(), w.contentX());
        assertEquals(240 - 20, w.contentY());
    }

    @Test
    void w10HoldOverAnotherMerges() throws Exception {
        TestHost h = TestHost.start();
        Window inv = inventory(h), c = chest(h, 1), d = chest(h, 3);
        var ds = d.getChild();
        double[] p = empty(d), q = empty(c);
        // A quick drag onto c with no hold only moves d; the window list stays unchanged.
        h.drag(p[0], p[1], q[0], q[1]);
        assertEquals(List.of(inv, c, d), h.windows());
        merge(h, d, c);
        assertEquals(List.of(inv, c), h.windows());
        assertEquals(2, c.getTabs().size());
        // After the merge, d's screen becomes c's active tab.
        assertSame(ds, c.getChild());
        assertEquals(1, inv.getTabs().size());
    }

    /** Centre of tab i, and the x just past its right end, on the tab strip's middle line. */
    static double[] tab(Window w, int i) {
        // Scans the tab strip's middle line in half-unit steps; end is one step past the last
        // point where hitTab returns i.
        double y = w.contentY() - Window.TAB_STRIP_H / 2.0, sx = 0, end = 0; int n = 0;
        for (double x = w.contentX(); x < w.contentX() + w.contentW(); x += 0.5)
            if (w.hitTab(x, y) == i) { sx += x; n++; end = x + 0.5; }
        assertTrue(n > 0, "tab " + i + " not shown");
        return new double[] {sx / n, y, end};
    }

    @Test
    void w11TabsSwitchScrollCloseDetach() throws Exception {
        TestHost h = TestHost.start();
        Window w = inventory(h), a = chest(h, 1);
        var am = a.getChild().getMenu();
        merge(h, a, w);
        Window b = chest(h, 3);
        int bId = b.getChild().getMenu().containerId;
        merge(h, b, w);
        assertEquals(3, w.getTabs().size());
        // Activating tab 1 also makes a's container the server's open menu.
        click(h, tab(w, 1));
        assertEquals(1, w.getActiveIndex());
        assertEquals(am.containerId, h.serverPlayer.containerMenu.containerId);

        int max = WindowedGuisConfig.maxVisibleTabs;
        // The config field is static, so it is restored in the finally block; a limit of 2 forces
        // the tab scroll arrows to appear.
        WindowedGuisConfig.maxVisibleTabs = 2;
        try {
            h.frame();
            // right is 2 units in from the right edge, on the right arrow; first is 4 units in
            // from the left, on whichever tab shows first.
            double y = tab(w, 0)[1], right = w.contentX() + w.contentW() - 2, first = w.contentX() + 4;
            assertEquals(0, w.hitTab(first, y));
            // The right arrow shifts the visible tabs so that tab 1 comes first; the arrow one
            // TAB_ARROW_W to its left shifts them back.
            h.click(right, y);
            assertEquals(1, w.hitTab(first, y));
            h.click(right - Window.TAB_ARROW_W, y);
            assertEquals(0, w.hitTab(first, y));
        } finally {
            WindowedGuisConfig.maxVisibleTabs = max;
        }

        double[] t2 = tab(w, 2);
        // Hovering tab 2 shows its close X, which is clicked 4.5 units left of the tab's right
        // end; b's container id then leaves the server tracker.
        h.move(t2[0], t2[1]);
        h.frame();
        h.click(t2[2] - 4.5, w.contentY() - Window.TAB_STRIP_H / 2.0);
        assertEquals(2, w.getTabs().size());
        assertFalse(tracked(h).containsKey(bId));

        double[] t1 = tab(w, 1);
        // A drag one unit short of DETACH_THRESHOLD leaves the tab in place; the full threshold
        // detaches it into a new last window that keeps a's menu.
        h.drag(t1[0], t1[1], t1[0], t1[1] - Window.DETACH_THRESHOLD + 1);
        assertEquals(2, w.getTabs().size());
        h.drag(t1[0], t1[1], t1[0], t1[1] - Window.DETACH_THRESHOLD);
        assertEquals(2, h.windows().size());
        assertSame(am, h.windows().get(1).getChild().getMenu());
        assertEquals(1, w.getTabs().size());
    }

    @Test
    void w12ChromeCloseSendsClosesAndEndsDesktop() throws Exception {
        TestHost h = TestHost.start();
        Window inv = inventory(h), a = chest(h, 1), b = chest(h, 3);
        int aId = a.getChild().getMenu().containerId, bId = b.getChild().getMenu().containerId;
        double[] p = empty(b);
        h.drag(p[0], p[1], p[0], p[1] + 40);
        merge(h, a, b);
        assertEquals(List.of(inv, b), h.windows());
        assertTrue(tracked(h).containsKey(aId) && tracked(h).containsKey(bId));
        // Closing a window that holds two tabs closes both menus; after the tick the server is
        // back on the player's inventory menu.
        click(h, find(b, b::hitCloseBtn));
        h.tick();
        assertFalse(tracked(h).containsKey(aId) || tracked(h).containsKey(bId));
        assertSame(h.serverPlayer.inventoryMenu, h.serverPlayer.containerMenu);
        assertEquals(List.of(inv), h.windows());
        assertSame(h.desktop(), h.mc.screen);
        Window c = chest(h, 5);
        // Minimizes c and closes inv; the desktop stays open because c is only minimized, and
        // clicking the first taskbar icon restores c.
        click(h, find(c, c::hitMinimizeBtn));
        click(h, find(inv, inv::hitCloseBtn));
        assertInstanceOf(DesktopScreen.class, h.mc.screen);
        h.frame();
        h.click(Taskbar.START_X + Taskbar.iconPad() + 1, Taskbar.HEIGHT / 2.0);
        assertEquals(List.of(c), h.windows());
        click(h, find(c, c::hitCloseBtn));
        // Closing the last window leaves no screen at all.
        assertNull(h.mc.screen);
    }

    @Test
    void w13MinimizeAndRestore() {
        TestHost h = TestHost.start();
        Window c = chest(h, 1);
        click(h, find(c, c::hitMinimizeBtn));
        assertTrue(c.isMinimized() && h.windows().isEmpty());
        assertEquals(List.of(c), WindowManager.getMinimized());
        h.tick();
        assertSame(h.desktop(), h.mc.screen);
        // A minimized window keeps its menu tracked on the server.
        assertTrue(tracked(h).containsKey(c.getChild().getMenu().containerId));
        h.frame();
        h.click(Taskbar.START_X + Taskbar.iconPad() + 1, Taskbar.HEIGHT / 2.0);
        assertEquals(List.of(c), h.windows());
        assertFalse(c.isMinimized());
        assertTrue(WindowManager.getMinimized().isEmpty());
    }

    /** Opens the window's options dropdown; its top-left corner. */
    static double[] openOptions(TestHost h, Window w) {
        click(h, find(w, w::hitOptionsBtn));
        // Starts at 1e9 so that any hit lowers it; if the menu is hit nowhere in the 427 by 240
        // GUI, both values stay at 1e9.
        double dx = 1e9, dy = 1e9;
        for (double y = 0; y < 240; y += 0.5)
            for (double x = 0; x < 427; x += 0.5)
                if (w.hitOptionsMenu(x, y)) { dx = Math.min(dx, x); dy = Math.min(dy, y); }
        return new double[] {dx, dy};
    }

    @Test
    void w14OptionsDropdown() throws Exception {
        TestHost h = TestHost.start();
        Window w = inventory(h);
        double[] p0 = empty(w);
        h.drag(p0[0], p0[1], p0[0], p0[1] + 40);
        double closeX = find(w, w::hitCloseBtn)[0];
        double[] d = openOptions(h, w);
        double dx = d[0], dy = d[1];
        int pad = 4, row = 13; // Window's DD_PAD, DD_ROW_H: rows size, lock, clear, chrome (label 26, arrows 8), tint (swatches 10)
        h.click(dx + pad + 26 + 8 + 4, dy + pad + 3 * row + 6);   // chrome: right arrow
        // The chrome arrow moves the close button 1 unit to the right.
        assertEquals(closeX + 1, find(w, w::hitCloseBtn)[0]);
        h.click(dx + 5 + 10 + 5, dy + pad + 4 * row + 6);          // tint: second swatch
        // 0.75 of the way along the 38-unit slider is 2.0x, so the 176-wide inventory becomes 352
        // wide.
        h.click(dx + pad + 22 + 0.75 * 38, dy + pad + 5);         // size slider at 2.0x
        h.click(dx + pad + 20, dy + pad + row + 6);                // lock
        h.tick();
        assertEquals(352, w.contentW());
        String json = windowsJson();
        assertTrue(json.contains("\"scale\": 2.0") && json.contains("\"pinned\": true")
                && json.contains("\"nubOffX\": -2") && json.contains(String.valueOf(0xFFFF6868)), json);

        int x0 = w.contentX();
        double[] p = empty(w);
        // The window is pinned by the lock, so a drag does not move it.
        h.drag(p[0], p[1], p[0] + 20, p[1]);
        assertEquals(x0, w.contentX());

        d = openOptions(h, w);
        // Clear resets the window to its natural width of 176 and centres it at x = (427 - 176) /
        // 2 = 125; after that it can be dragged again.
        h.click(d[0] + 45, d[1] + pad + 2 * row + 6);              // clear
        assertEquals(176, w.contentW());
        assertEquals((427 - 176) / 2, w.contentX());
        double[] q = empty(w);
        h.drag(q[0], q[1], q[0] + 20, q[1]);
        assertEquals((427 - 176) / 2 + 20, w.contentX());
    }

    @Test
    void w15EscOrInventoryKeyHidesUntilNextOpen() {
        TestHost h = TestHost.start();
        Window inv = inventory(h), c = chest(h, 1);
        int cId = c.getChild().getMenu().containerId;
        // GLFW key 256 (Esc) first shows the bare desktop; after a tick there is no screen, yet
        // the chest menu is still tracked.
        h.key(256);
        assertSame(h.desktop(), h.mc.screen);
        h.tick();
        assertNull(h.mc.screen);
        assertTrue(tracked(h).containsKey(cId));
        // GLFW key 69 (E) brings the hidden windows back, and pressing it again hides them.
        h.key(69);
        assertSame(h.desktop(), h.mc.screen);
        assertEquals(List.of(c, inv), h.windows());
        h.key(69);
        h.tick();
        assertNull(h.mc.screen);
        // Opening a new chest brings back both hidden windows along with the new one, three in
        // all.
        chest(h, 3);
        assertEquals(3, h.windows().size());
    }

    @Test
    void w16WindowsCloseOnDeathOrRemoval() {
        TestHost h = TestHost.start();
        inventory(h);
        Window c = chest(h, 1);
        int id = c.getChild().getMenu().containerId;
        click(h, find(c, c::hitMinimizeBtn));
        // Death closes every window, including the minimized one, and the server drops its menu;
        // removing the player does the same.
        h.mc.player.setHealth(0);
        h.tick();
        assertNull(h.mc.screen);
        assertTrue(WindowManager.getAllOpenWindows().isEmpty());
        assertFalse(tracked(h).containsKey(id));

        h.mc.player.setHealth(20);
        id = chest(h, 3).getChild().getMenu().containerId;
        h.mc.player.remove(net.minecraft.world.entity.Entity.RemovalReason.DISCARDED);
        h.tick();
        assertNull(h.mc.screen);
        assertFalse(tracked(h).containsKey(id));
    }
}
