/*
 * Tests that windows pass rendering, input and ticks through to the screens they wrap. Rec is
 * registered as the screen for 9x3 chest menus, so every chest in these tests opens as a Rec that
 * logs its input and paints its panel in a known colour; a post-render listener can flood a screen
 * green. The static flags clip and paintPost turn on Rec's scissor test and the green fill, and
 * they are cleared in finally blocks because static state outlives a test. Windows are positioned
 * by seeding WindowManager's saved states before the chest is used.
 */
package me.belrovia.mods.windowedguis.client.window;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import me.belrovia.mods.windowedguis.config.ScreenBlacklist;
import me.belrovia.mods.windowedguis.config.WindowedGuisConfig;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.junit.jupiter.api.Test;

class WindowRenderInputTest {
    /**
     * CLEAR is the background colour the tests expect where neither a bar nor a window is drawn.
     */
    static final int GREEN = 0xFF00FF00, RED = 0xFFFF0000, CLEAR = 0xFF2F4F6F;
    /**
     * GLFW key codes for Esc, E and A.
     */
    static final int KEY_ESC = 256, KEY_E = 69, KEY_A = 65;
    static boolean clip, paintPost;

    /** A chest screen that records what reaches it and paints its panel in its own colour. */
    static class Rec extends ContainerScreen {
        /**
         * Records input in the screen's own coordinates, which must be free of the window's offset
         * and scale.
         */
        final List<String> log = new ArrayList<>();
        int color = 0xFF3060C0;
        /**
         * The player's container menu as seen during containerTick, used to check that each window
         * ticks with its own menu swapped in.
         */
        AbstractContainerMenu tickedWith;
        boolean boom;

        Rec(ChestMenu m, Inventory inv, Component t) { super(m, inv, t); }

        @Override protected void containerTick() {
            tickedWith = minecraft.player.containerMenu;
            // The four-argument constructor is protected, hence the anonymous subclass;
            // suppression and stack trace are both turned off.
            if (boom) throw new RuntimeException("tick", null, false, false) {};
        }
        @Override public boolean mouseScrolled(double x, double y, double dx, double dy) { log.add("scroll " + x + "," + y); return true; }
        @Override public boolean mouseDragged(double x, double y, int b, double dx, double dy) {
            // Only calls with real movement are logged, so a press with zero delta adds no drag
            // entry.
            if (dx != 0 || dy != 0) log.add("drag " + x + "," + y);
            return true;
        }
        @Override public boolean keyPressed(int k, int s, int m) { log.add("key " + k); return true; }
        @Override public boolean charTyped(char c, int m) { log.add("char " + c); return true; }

        @Override protected void renderBg(GuiGraphics g, float pt, int mx, int my) {
            g.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight - 2, color);
            if (!clip) return;
            // With clip on, a 50 by 50 red fill is cut to a 10 by 10 corner; w8 expects red at
            // local x 5 and the panel colour at x 15.
            g.enableScissor(leftPos, topPos, leftPos + 10, topPos + 10);
            g.fill(leftPos, topPos, leftPos + 50, topPos + 50, RED);
            g.disableScissor();
        }
    }

    static {
        // Runs once when the class loads; the registration makes every 9x3 chest menu open as a
        // Rec.
        MenuScreens.register(MenuType.GENERIC_9x3, Rec::new);
        NeoForge.EVENT_BUS.addListener(EventPriority.NORMAL, ScreenEvent.Render.Post.class, e -> {
            if (paintPost) e.getGuiGraphics().fill(0, 0, e.getScreen().width, e.getScreen().height, GREEN);
        });
    }

    /** Opens the chest as a window, placed by a saved state at (wx, wy) with scale s. */
    static Window open(TestHost h, ChestBlockEntity chest, int wx, int wy, float s) {
        BlockPos pos = chest.getBlockPos();
        // The state is keyed by block position, so using the chest afterwards opens its window at
        // (wx, wy) with scale s.
        WindowManager.rawStates().put(pos, new WindowManager.WindowState(wx, wy, s, false, -3, 0));
        h.useBlock(pos);
        return h.windows().get(h.windows().size() - 1);
    }

    /**
     * Maps a screen-local point to GUI coordinates; a window at x 200 with scale 1.25 puts local x
     * 16 at 220.
     */
    static double sx(Window w, double nx, float s) { return w.contentX() + nx * s; }
    static double sy(Window w, double ny, float s) { return w.contentY() + ny * s; }

    static int px(TestHost h, double gx, double gy) {
        return h.mc.getMainRenderTarget().image.getRGB((int) (gx * TestHost.GUI_SCALE), (int) (gy * TestHost.GUI_SCALE));
    }

    @Test
    void w6InputReachesTheWindowsScreenInItsOwnCoordinatesAndAClickFocusesIt() {
        TestHost h = TestHost.start();
        float s = 1.25f;
        ChestBlockEntity chest = h.placeChest(2, 0, 2);
        chest.getItems().setItem(0, new ItemStack(Items.DIAMOND, 5));
        Window a = open(h, chest, 200, 30, s);
        Window b = open(h, h.placeChest(4, 0, 2), 0, 30, 1f);
        Rec ra = (Rec) a.getChild(), rb = (Rec) b.getChild();
        // The chest opened last, b, holds the server's open menu.
        assertEquals(rb.getMenu().containerId, h.serverPlayer.containerMenu.containerId);

        Slot from = ra.getMenu().getSlot(0), to = ra.getMenu().getSlot(27);
        // Clicking slot 0's centre picks up the diamonds and also focuses a, which moves to the
        // front and becomes the server's open menu.
        h.click(sx(a, from.x + 8, s), sy(a, from.y + 8, s));
        assertSame(a, h.windows().get(1));
        assertSame(ra.getMenu(), h.mc.player.containerMenu);
        assertEquals(ra.getMenu().containerId, h.serverPlayer.containerMenu.containerId);
        // Slot 27 of a 9x3 chest menu is the first main-inventory slot, inventory index 9, so the
        // 5 diamonds arrive there.
        h.click(sx(a, to.x + 8, s), sy(a, to.y + 8, s));
        h.tick();
        assertTrue(chest.getItems().getItem(0).isEmpty());
        assertEquals(5, h.serverPlayer.getInventory().getItem(9).getCount());

        // Scrolling at local (100, 50) must log exactly those coordinates, showing that the 1.25
        // scale is undone.
        h.scroll(sx(a, 100, s), sy(a, 50, s), 1);
        h.press(sx(a, from.x + 8, s), sy(a, from.y + 8, s), 0);
        h.move(sx(a, 40, s), sy(a, 60, s));
        h.release(sx(a, 40, s), sy(a, 60, s), 0);
        h.key(KEY_A);
        h.mc.keyboardHandler.charTyped(0, 'q', 0);
        // The press on the slot, which has no movement, logs nothing; only the movement to (40,
        // 60) is logged as a drag.
        assertEquals(List.of("scroll 100.0,50.0", "drag 40.0,60.0", "key " + KEY_A, "char q"), ra.log);
        assertEquals(List.of(), rb.log);
    }

    @Test
    void w7EveryWindowTicksWithItsOwnMenuMinimizedOnesToo() {
        TestHost h = TestHost.start();
        Window a = open(h, h.placeChest(2, 0, 2), 0, 30, 1f);
        Window b = open(h, h.placeChest(4, 0, 2), 200, 30, 1f);
        double[] min = WindowOpenTest.find(b::hitMinimizeBtn);
        h.click(min[0], min[1]);
        assertEquals(List.of(b), WindowManager.getMinimized());
        AbstractContainerMenu active = h.mc.player.containerMenu;
        ((Rec) a.getChild()).boom = true;
        h.tick();
        assertSame(a.getChild().getMenu(), ((Rec) a.getChild()).tickedWith);
        assertSame(b.getChild().getMenu(), ((Rec) b.getChild()).tickedWith);
        assertSame(active, h.mc.player.containerMenu);
    }

    @Test
    void w8DesktopDrawsWindowsInOrderScaledClippedUndimmedUnderTheTaskbarAndLast() {
        TestHost h = TestHost.start();
        float s = 1.5f;
        ChestBlockEntity chest = h.placeChest(2, 0, 2);
        chest.getItems().setItem(6, new ItemStack(Items.DIAMOND));
        Window a = open(h, chest, 10, 30, s);
        Window b = open(h, h.placeChest(4, 0, 2), 200, 0, 1f);
        ((Rec) b.getChild()).color = 0xFFC06030;
        int ca = ((Rec) a.getChild()).color, cb = ((Rec) b.getChild()).color;
        clip = paintPost = true;
        try {
            h.tick();
            Slot hover = a.getChild().getMenu().getSlot(6);
            // Hovering slot 6, which holds a diamond, makes a tooltip appear.
            h.move(sx(a, hover.x + 8, s), sy(a, hover.y + 8, s));
            h.frame();
            assertEquals(RED, px(h, sx(a, 5, s), sy(a, 2, s)));
            assertEquals(ca, px(h, sx(a, 15, s), sy(a, 2, s)));
            // Half a unit inside a's right edge shows the panel colour, and half a unit past it
            // shows the green fill.
            assertEquals(ca, px(h, a.contentX() + a.contentW() - 0.5, 200));
            assertEquals(GREEN, px(h, a.contentX() + a.contentW() + 0.5, 200));
            assertEquals(cb, px(h, sx(b, 3, 1), 40));
            assertEquals(GREEN, px(h, sx(b, 88, 1), sy(b, 167, 1)));
            // b sits at y 0, so a pixel 5 units down lies under the taskbar rather than on b's
            // panel.
            assertNotEquals(cb, px(h, sx(b, 3, 1), 5));
            // The tooltip is expected 14 right of and 12 above the slot centre, with dark blue and
            // green channels.
            int tip = px(h, sx(a, hover.x + 8 + 14, s), sy(a, hover.y + 8 - 12, s));
            assertTrue((tip & 0xFF) < 0x30 && (tip >> 8 & 0xFF) < 0x30, Integer.toHexString(tip));

            // a spans x 10 to 274 (176 * 1.5 = 264 wide), so it overlaps b at x 203; once a is
            // focused, b's pixel at y 40 is covered.
            h.click(sx(a, 3, s), sy(a, 120, s));
            h.frame();
            assertNotEquals(cb, px(h, sx(b, 3, 1), 40));
        } finally {
            clip = paintPost = false;
        }

        h.key(KEY_ESC);
        h.tick();
        h.key(KEY_E);
        // After Esc and E the inventory window is third in the list; its first child is clicked,
        // and the recipe book is then checked as not visible.
        Window inv = h.windows().get(2);
        InventoryScreen is = (InventoryScreen) inv.getChild();
        Button r = (Button) is.children().get(0);
        h.click(inv.contentX() + r.getX() + 2, inv.contentY() + r.getY() + 2);
        assertFalse(is.getRecipeBookComponent().isVisible());
        h.key(KEY_ESC);
        h.tick();
        assertNull(h.mc.screen);
        // After hiding with Esc the recipe book is visible again.
        assertTrue(is.getRecipeBookComponent().isVisible());
    }

    @Test
    void w17HideInventoryCropsThePlayerInventoryOfContainerWindows() {
        // Set before start so that the chest window opens with the crop applied.
        WindowedGuisConfig.hideInventoryInContainers = true;
        try {
            TestHost h = TestHost.start();
            Window c = open(h, h.placeChest(2, 0, 2), 20, 30, 1f);
            Slot inv = c.getChild().getMenu().getSlot(27);
            // Turning the flag off for one read gives the uncropped height; the cropped window is
            // expected to be 83 shorter.
            WindowedGuisConfig.hideInventoryInContainers = false;
            int full = c.contentH();
            WindowedGuisConfig.hideInventoryInContainers = true;
            assertEquals(full - 83, c.contentH());
            h.mc.setScreen(new InventoryScreen(h.mc.player));
            Window iw = h.windows().get(1);
            // The inventory window keeps its natural height, since the crop applies only to
            // container windows.
            assertEquals(iw.getTabs().get(0).naturalH, iw.contentH());
            h.frame();
            assertEquals(((Rec) c.getChild()).color, px(h, sx(c, 3, 1), c.contentY() + c.contentH() - 1));
            // The first player slot's centre now shows the background, so the cropped rows are not
            // drawn.
            assertEquals(CLEAR, px(h, sx(c, inv.x + 8, 1), sy(c, inv.y + 8, 1)));
        } finally {
            WindowedGuisConfig.hideInventoryInContainers = false;
        }
    }

    @Test
    void hiddenWindowsKeepTheirMenusInSyncAndVanillaScreensStayDimmed() {
        TestHost h = TestHost.start();
        ChestBlockEntity chest = h.placeChest(2, 0, 2);
        Window a = open(h, chest, 0, 30, 1f);
        open(h, h.placeChest(4, 0, 2), 200, 30, 1f);
        h.key(KEY_ESC);
        h.tick();
        // The chest changes on the server while the windows are hidden, and the hidden window's
        // menu still receives the 2 diamonds.
        chest.getItems().setItem(3, new ItemStack(Items.DIAMOND, 2));
        h.tick();
        assertEquals(2, a.getChild().getMenu().getSlot(3).getItem().getCount());

        // With Rec blacklisted, the new chest opens as a plain screen instead of a window, and its
        // background at (1, 1) differs from CLEAR.
        ScreenBlacklist.setBlacklisted(Rec.class.getName(), true);
        try {
            h.useBlock(h.placeChest(6, 0, 2).getBlockPos());
            assertInstanceOf(Rec.class, h.mc.screen);
            h.frame();
            assertNotEquals(CLEAR, px(h, 1, 1));
        } finally {
            ScreenBlacklist.setBlacklisted(Rec.class.getName(), false);
        }
    }
}
