/*
 * Tests the taskbar at the top of the desktop by driving a TestHost with mouse input and reading
 * pixels from the last rendered frame. Entry positions come from the same Taskbar constants the
 * bar uses, so the checks follow changes in entry width or gap. The tests cover three areas:
 * grouping windows by screen class, with icon, count badge and tooltip; focusing, previewing and
 * closing through the group dropdown; and resizing, scrolling an overflowing bar, and collapsing
 * it.
 */
package me.belrovia.mods.windowedguis.client.window;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import me.belrovia.mods.windowedguis.server.ServerMenuTracker;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

class TaskbarTest {
    static TestHost start() {
        // HEIGHT is a static field that t3 drags to its limits, so it is reset here to keep later
        // tests in the same JVM from starting at that height.
        Taskbar.HEIGHT = Taskbar.DEFAULT_HEIGHT;
        return TestHost.start();
    }

    /**
     * Left edge of the i-th entry, counted in strides of entry width plus gap; entry 2 starts at
     * START_X + 2 * (entryWidth() + ENTRY_GAP).
     */
    static int entryX(int i) { return Taskbar.START_X + i * (Taskbar.entryWidth() + Taskbar.ENTRY_GAP); }

    /** The colour at GUI point (x, y) of the last frame. */
    static int px(TestHost h, double x, double y) {
        // GUI coordinates are multiplied by GUI_SCALE and truncated, so with scale 2 the point
        // (10.3, 5) reads framebuffer pixel (20, 10).
        return h.mc.getMainRenderTarget().image.getRGB((int) (x * TestHost.GUI_SCALE), (int) (y * TestHost.GUI_SCALE));
    }

    /**
     * Checks only red, green and blue, each below 0x20, and ignores alpha; this separates the
     * tooltip's dark box from what lies around it.
     */
    static boolean dark(int c) { return ((c >> 16) & 0xFF) < 0x20 && ((c >> 8) & 0xFF) < 0x20 && (c & 0xFF) < 0x20; }

    @Test
    void t1GroupsIconsBadgesAndTooltip() {
        TestHost h = start();
        WindowManageTest.inventory(h);
        Window c = WindowManageTest.chest(h, 1);
        // Puts the pointer a few units inside entry 1, the chest group that follows the inventory
        // group, at the bar's vertical middle.
        double mx = entryX(1) + 4, my = Taskbar.HEIGHT / 2.0;
        h.move(mx, my);
        h.frame();
        // The expected tooltip text is the window title followed by the chest's block position,
        // which chest(h, 1) places at (1, 0, 1).
        String label = c.getChild().getTitle().getString() + " @ 1,0,1";
        // The test expects the box to start 8 to the right of the pointer and to be the label
        // width plus 6 wide; row is 18 below the pointer, inside the box.
        double boxRight = mx + 8 + h.mc.font.width(label) + 6, row = my + 8 + 10;
        // Half a unit inside the right edge must be dark and half a unit outside must not, which
        // pins the box width to the label.
        assertTrue(dark(px(h, boxRight - 0.5, row)), "tooltip box reaches the end of " + label);
        assertFalse(dark(px(h, boxRight + 0.5, row)), "tooltip box ends after " + label);

        // A second chest joins the same class group, so entry 1 should now show a count badge.
        WindowManageTest.chest(h, 3);
        // Moving the pointer away removes the tooltip so that it cannot cover the icon or badge
        // pixels.
        h.move(200, 200);
        h.frame();
        int icon = Taskbar.iconPad() + Taskbar.iconSize() / 2;
        // The icon's centre pixel is expected to be the item's toString hash masked to 24 bits,
        // with alpha forced to 0xFF.
        assertEquals(0xFF000000 | (Items.CHEST.toString().hashCode() & 0xFFFFFF), px(h, entryX(1) + icon, icon));
        boolean badge = false;
        // Scans the lower-right quarter of entry 1 in half-unit steps for any pixel of colour
        // 0xFFFF55.
        for (double x = entryX(1) + Taskbar.entryWidth() / 2.0; x < entryX(2); x += 0.5)
            for (double y = Taskbar.HEIGHT / 2.0; y < Taskbar.HEIGHT; y += 0.5)
                badge |= (px(h, x, y) & 0xFFFFFF) == 0xFFFF55;
        assertTrue(badge, "count badge");
        // Entries 2 and 5 lie past both groups; matching pixels there show that no third entry is
        // drawn.
        assertEquals(px(h, entryX(5) + icon, icon), px(h, entryX(2) + icon, icon), "only two entries");
    }

    /** Taskbar groups follow the window list, by screen class. */
    static List<Window> group(Window w) {
        // The filter keeps the order of getAllOpenWindows, so indexOf on this list gives a
        // window's row in its group's dropdown.
        return WindowManager.getAllOpenWindows().stream().filter(o -> o.getChild().getClass() == w.getChild().getClass()).toList();
    }

    static int entryX(Window w) {
        // Distinct classes in order of first appearance give the group index; for inventory,
        // chest, chest the list is [inventory class, chest class], so either chest maps to index
        // 1.
        return entryX(WindowManager.getAllOpenWindows().stream().map(o -> o.getChild().getClass()).distinct().toList()
                .indexOf(w.getChild().getClass()));
    }

    @Test
    void t2ClickFocusesDropdownPreviewsAndXCloses() {
        TestHost h = start();
        Window inv = WindowManageTest.inventory(h);
        Window c1 = WindowManageTest.chest(h, 1), c3 = WindowManageTest.chest(h, 3);
        int c3Id = c3.getChild().getMenu().containerId;
        double cy = Taskbar.HEIGHT / 2.0, rowH = Taskbar.dropdownRowH();
        // Clicking the inventory group focuses it; windows() runs back to front, so the focused
        // window moves to the end.
        h.click(entryX(inv) + 3, cy);
        assertEquals(List.of(c1, c3, inv), h.windows());

        // row0 is the centre of the first dropdown row: 1 below the bar, then the dropdown
        // padding, then half a row.
        double dx = entryX(c1), row0 = Taskbar.HEIGHT + 1 + Taskbar.dropdownPad() + rowH / 2;
        // The pointer hovers the entry and a frame is drawn before it moves onto the row, so the
        // dropdown is open when the pointer reaches it.
        h.move(dx + 3, cy);
        h.frame();
        h.move(dx + 3, row0);
        h.frame();
        // The preview is expected to the right of the dropdown, PREVIEW_GAP away, with its top
        // level with the hovered row.
        double pvX = dx + Taskbar.dropdownWidth() + Taskbar.PREVIEW_GAP, pvY = row0 - rowH / 2;
        assertEquals(0xFFC6C6C6, px(h, pvX + 2, pvY + 2), "preview of the chest's panel");
        h.click(dx + 3, row0);
        assertEquals(List.of(c3, inv, c1), h.windows());

        dx = entryX(c3);
        // c3's row is offset from row0 by its index within its group.
        double rowY = row0 + group(c3).indexOf(c3) * rowH;
        h.move(dx + 3, cy);
        h.frame();
        h.move(dx + 3, rowY);
        h.frame();
        // Clicks the centre of the X button, which sits 3 units in from the dropdown's right edge
        // on c3's row.
        h.click(dx + Taskbar.dropdownWidth() - 3 - Taskbar.xBtnSize() / 2.0, rowY);
        // settle delivers the close to the server before the check that the tracker has dropped
        // c3's container id.
        h.settle();
        assertEquals(List.of(inv, c1), h.windows());
        assertFalse(ServerMenuTracker.getOrCreate(h.serverPlayer).containsKey(c3Id));

        h.move(entryX(inv) + 3, cy);
        h.frame();
        // Hovering the entry shows an X at its top-right corner, 1 unit in from the right and top
        // edges; clicking it closes the inventory window.
        h.click(entryX(inv) + Taskbar.entryWidth() - 1 - Taskbar.xBtnSize() / 2.0, 1 + Taskbar.xBtnSize() / 2.0);
        assertEquals(List.of(c1), h.windows());
    }

    @Test
    void t3ResizeOverflowCollapseAndBack() {
        TestHost h = start();
        var p = h.mc.player;
        List<Window> ws = new java.util.ArrayList<>();
        // Each anonymous subclass is its own class, so each screen forms a separate group, and
        // eight entries are enough to overflow the bar.
        for (Screen s : new Screen[] {new InventoryScreen(p) {}, new InventoryScreen(p) {}, new InventoryScreen(p) {},
                new InventoryScreen(p) {}, new InventoryScreen(p) {}, new InventoryScreen(p) {},
                new InventoryScreen(p) {}, new InventoryScreen(p) {}})
            ws.add(WindowManageTest.open(h, s));
        // Horizontal middle of the 427-unit-wide GUI (854 pixels at scale 2).
        double gx = 427 / 2.0;
        // Grabs the bar 2 units above its bottom edge and drags past MAX_HEIGHT; the height is
        // clamped to MAX_HEIGHT.
        h.drag(gx, Taskbar.HEIGHT - 2, gx, Taskbar.MAX_HEIGHT + 10);
        assertEquals(Taskbar.MAX_HEIGHT, Taskbar.HEIGHT);
        h.frame();
        assertEquals(0xFF606060, px(h, 5, Taskbar.HEIGHT + 0.5), "bar edge at the new height");

        // The test puts the right end of the entries at 427 minus 2 minus a square as tall as the
        // bar; the overflow arrows sit just left of that point.
        double gear = 427 - 2 - Taskbar.HEIGHT;
        // The right arrow shifts the entries by one, so entry 0 becomes ws[1], and clicking it
        // brings ws[1] to the front (index 7 of 8).
        h.click(gear - Taskbar.OVF_ARROW_W / 2.0, Taskbar.HEIGHT / 2.0);
        h.frame();
        h.click(entryX(0) + 3, Taskbar.HEIGHT / 2.0);
        assertSame(ws.get(1), h.windows().get(7));
        h.frame();
        // The left arrow is one arrow width plus OVF_GAP further left, and it shifts the entries
        // back so that entry 0 is ws[0] again.
        h.click(gear - Taskbar.OVF_ARROW_W * 1.5 - Taskbar.OVF_GAP, Taskbar.HEIGHT / 2.0);
        h.frame();
        h.click(entryX(0) + 3, Taskbar.HEIGHT / 2.0);
        assertSame(ws.get(0), h.windows().get(7));

        // A drag to y 8 stops at MIN_HEIGHT and the bar stays shown; only a drag to 0 collapses
        // it.
        h.drag(gx, Taskbar.HEIGHT - 2, gx, 8);
        assertEquals(Taskbar.MIN_HEIGHT, Taskbar.HEIGHT);
        assertFalse(Taskbar.isHidden());
        h.drag(gx, Taskbar.HEIGHT - 2, gx, 0);
        assertTrue(Taskbar.isHidden());
        h.frame();
        assertEquals(0xFF2F4F6F, px(h, 5, 5), "no bar while collapsed");
        // Clicking at the top edge brings the collapsed bar back at MIN_HEIGHT.
        h.click(gx, 2);
        assertFalse(Taskbar.isHidden());
        assertEquals(Taskbar.MIN_HEIGHT, Taskbar.HEIGHT);
    }
}
