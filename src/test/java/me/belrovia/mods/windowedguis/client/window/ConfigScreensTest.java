/*
 * Drives the config screens through simulated clicks, drags, scrolls and mouse moves. The taskbar
 * gear opens ConfigScreen, its rows change client and server settings, Done writes client.json and
 * server.json, and Reset Defaults saves the client defaults but leaves the server distance alone.
 * The blacklist screen writes toggles to blacklist.json, shows a name tooltip on hover and keeps
 * its header still when scrolled. A window's fourth frame writes a preview PNG, which the
 * blacklist row shows and its recapture button deletes. Private layout members are read by
 * reflection so clicks land on the drawn rows.
 */
package me.belrovia.mods.windowedguis.client.window;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.NativeImage;

import me.belrovia.mods.windowedguis.config.PreviewSnapshot;
import me.belrovia.mods.windowedguis.config.ScreenBlacklist;
import me.belrovia.mods.windowedguis.config.WindowedGuisConfig;
import me.belrovia.mods.windowedguis.config.WindowedGuisServerConfig;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import org.junit.jupiter.api.Test;

class ConfigScreensTest {
    /**
     * Returns the first child widget whose label starts with prefix, or null when none matches.
     */
    private static AbstractWidget widget(Screen s, String prefix) {
        for (var c : s.children())
            if (c instanceof AbstractWidget w && w.getMessage().getString().startsWith(prefix)) return w;
        return null;
    }

    /**
     * Clicks 2 pixels inside the widget's top-left corner.
     */
    private static void press(TestHost h, Screen s, String prefix) {
        AbstractWidget w = widget(s, prefix);
        h.click(w.getX() + 2, w.getY() + 2);
    }

    /**
     * Reads a file from the folder that holds client.json, so client, server and blacklist files
     * are all found beside it.
     */
    private static JsonObject json(String file) throws Exception {
        return JsonParser.parseString(Files.readString(WindowedGuisConfig.file().resolveSibling(file))).getAsJsonObject();
    }

    /**
     * Calls a private no-argument method that returns int, such as the blacklist screen's checkbox
     * and button positions.
     */
    private static int call(Object o, String name) throws Exception {
        Method m = o.getClass().getDeclaredMethod(name);
        m.setAccessible(true);
        return (int) m.invoke(o);
    }

    /**
     * Reads a private static int constant of ScreenBlacklistScreen, such as LIST_TOP or ROW_H.
     */
    private static int constant(String name) throws Exception {
        Field f = ScreenBlacklistScreen.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.getInt(null);
    }

    /** Opens a chest window and clicks the taskbar's gear. */
    private static ConfigScreen openConfig(TestHost h) {
        h.useBlock(h.placeChest(1, 0, 1).getBlockPos());
        h.frame();
        // Scans leftward from the right edge at y 1 until the gear is hit. The click goes 2 pixels
        // left of the first column that hits, e.g. a hit at 420 is clicked at 418.
        int gx = h.mc.getWindow().getGuiScaledWidth();
        while (gx > 0 && !Taskbar.hitGear(gx, 1)) gx--;
        h.click(gx - 2, 2);
        return (ConfigScreen) h.mc.screen;
    }

    @Test
    void gearOpensConfigScreen() {
        TestHost h = TestHost.start();
        assertInstanceOf(ConfigScreen.class, openConfig(h));
    }

    @Test
    void configRowsChangeValuesAndDoneSavesBoth() throws Exception {
        TestHost h = TestHost.start();
        ConfigScreen cs = openConfig(h);
        AbstractWidget tabs = widget(cs, "Max Visible Tabs"), dist = widget(cs, "Auto-close Distance");
        // Dragging to the slider's right end sets maxVisibleTabs to its top value, 16.
        h.drag(tabs.getX() + 4, tabs.getY() + 5, tabs.getX() + tabs.getWidth(), tabs.getY() + 5);
        assertEquals(16, WindowedGuisConfig.maxVisibleTabs);
        // Dragging a quarter of the way along the slider's width minus 8 sets the auto-close
        // distance to 16.0.
        h.drag(dist.getX() + 4, dist.getY() + 5, dist.getX() + 4 + (dist.getWidth() - 8) / 4.0, dist.getY() + 5);
        assertEquals(16.0, WindowedGuisServerConfig.autoCloseDistance);
        press(h, cs, "Hide Taskbar Entirely");
        assertTrue(WindowedGuisConfig.hideTaskbar);
        assertEquals("Hide Taskbar Entirely: ON", widget(cs, "Hide Taskbar").getMessage().getString());

        // The last row starts hidden below the list, and three scroll steps bring it into view
        // while pushing the first row out.
        AbstractWidget last = widget(cs, "Hide Player Inv");
        assertFalse(last.visible);
        for (int i = 0; i < 3; i++) h.scroll(cs.width / 2, 100, -1);
        h.frame();
        assertTrue(last.visible && !tabs.visible);
        press(h, cs, "Hide Player Inv");
        assertTrue(WindowedGuisConfig.hideInventoryInContainers);
        press(h, cs, "Done");
        assertInstanceOf(DesktopScreen.class, h.mc.screen);
        JsonObject client = json("client.json");
        assertEquals(16, client.get("maxVisibleTabs").getAsInt());
        assertTrue(client.get("hideTaskbar").getAsBoolean() && client.get("hideInventoryInContainers").getAsBoolean());
        assertEquals(16.0, json("server.json").get("autoCloseDistance").getAsDouble());

        // A fresh ConfigScreen with a null parent: Reset Defaults sets maxVisibleTabs back to 7
        // and saves it, but the server distance stays 16.0.
        h.mc.setScreen(cs = new ConfigScreen(null));
        press(h, cs, "Reset Defaults");
        assertEquals("Max Visible Tabs: 7", widget(cs, "Max Visible Tabs").getMessage().getString());
        assertEquals(7, json("client.json").get("maxVisibleTabs").getAsInt());
        assertFalse(WindowedGuisConfig.hideTaskbar);
        assertEquals(16.0, WindowedGuisServerConfig.autoCloseDistance);
    }

    private static ScreenBlacklistScreen openBlacklist(TestHost h, ConfigScreen cs) {
        for (int i = 0; i < 3; i++) h.scroll(cs.width / 2, 100, -1);
        press(h, cs, "Manage Screen Blacklist");
        return (ScreenBlacklistScreen) h.mc.screen;
    }

    /**
     * A row's y is LIST_TOP plus its index in the seen list times ROW_H, e.g. index 2 sits at
     * LIST_TOP + 2 × ROW_H.
     */
    private static int rowY(String fqcn) throws Exception {
        int idx = 0;
        while (!ScreenBlacklist.getSeen().get(idx).fqcn.equals(fqcn)) idx++;
        return constant("LIST_TOP") + idx * constant("ROW_H");
    }

    /**
     * The render image has two pixels for each GUI unit here, so GUI coordinates are doubled.
     */
    private static int px(TestHost h, int x, int y) { return h.mc.getMainRenderTarget().image.getRGB(x * 2, y * 2); }

    @Test
    void blacklistScreenTogglesShowsNameAndReturns() throws Exception {
        TestHost h = TestHost.start();
        h.useBlock(h.placeChest(1, 0, 1).getBlockPos());
        String fqcn = h.windows().get(0).getChild().getClass().getName();
        // Three more seen classes give the list several rows, so the chest screen's row must be
        // found by name.
        for (Class<?> c : new Class<?>[] { Integer.class, Long.class, Short.class }) ScreenBlacklist.markSeen(c);
        ConfigScreen cs = openConfig(h);
        ScreenBlacklistScreen bs = openBlacklist(h, cs);
        // The checkbox sits vertically centred in its row, plus one pixel; clicking it once
        // blacklists the class and writes it to blacklist.json.
        int rowY = rowY(fqcn), box = call(bs, "checkboxSize"), boxY = rowY + (constant("ROW_H") - box) / 2 + 1;
        h.click(call(bs, "checkboxX") + 1, boxY);
        assertTrue(ScreenBlacklist.isBlacklisted(fqcn));
        assertEquals(fqcn, json("blacklist.json").getAsJsonArray("blacklisted").get(0).getAsString());
        h.click(call(bs, "checkboxX") + 1, boxY);
        assertFalse(ScreenBlacklist.isBlacklisted(fqcn));
        assertEquals(0, json("blacklist.json").getAsJsonArray("blacklisted").size());

        // While the name is hovered, the tooltip covers tx + 2 but not tx + 4. Moving the mouse
        // away changes only the first pixel, which marks the tooltip's right edge.
        int tx = 40 + 12 + h.mc.font.width(fqcn), ty = rowY + 20 - 12 - 2;
        h.move(40, rowY + 20);
        h.frame();
        int edge = px(h, tx + 2, ty), out = px(h, tx + 4, ty);
        h.move(40, bs.height - 30);
        h.frame();
        assertNotEquals(edge, px(h, tx + 2, ty));
        assertEquals(out, px(h, tx + 4, ty));
        // The pixel just above the list stays the same after a scroll, so the header does not move
        // with the rows.
        int header = px(h, 2, constant("LIST_TOP") - 2);
        h.scroll(bs.width / 2, 100, -1);
        h.frame();
        assertEquals(header, px(h, 2, constant("LIST_TOP") - 2));
        press(h, bs, "Done");
        assertSame(cs, h.mc.screen);
    }

    @Test
    void fourthFrameCapturesPreviewShownOnBlacklistScreen() throws Exception {
        TestHost h = TestHost.start();
        h.useBlock(h.placeChest(1, 0, 1).getBlockPos());
        Window win = h.windows().get(0);
        String fqcn = win.getChild().getClass().getName();
        Path png = PreviewSnapshot.pathFor(fqcn);
        // Three frames leave no preview, and the fourth writes it. The PNG is twice contentW wide,
        // and its centre pixel, with red and blue swapped back, matches the screen pixel at the
        // window's centre.
        for (int i = 0; i < 3; i++) h.frame();
        assertFalse(Files.exists(png));
        h.frame();
        int cx = win.contentX() + win.contentW() / 2, cy = win.contentY() + win.contentH() / 2;
        int centre;
        try (NativeImage img = NativeImage.read(Files.newInputStream(png))) {
            assertEquals(win.contentW() * 2, img.getWidth());
            centre = NativeImage.swapRedBlue(img.getPixelRGBA(img.getWidth() / 2, img.getHeight() / 2));
            assertEquals(px(h, cx, cy), centre);
        }

        ScreenBlacklistScreen bs = openBlacklist(h, openConfig(h));
        h.frame();
        int rowY = rowY(fqcn);
        // The row draws the preview at x 8, 4 pixels below the row's top, 96 wide and 72 tall, so
        // its centre shows the captured centre colour.
        assertEquals(centre, px(h, 8 + 96 / 2, rowY + 4 + 72 / 2));
        // The recapture button sits 22 pixels below the 18-pixel checkbox's centred top. Pressing
        // it deletes the PNG, and the next frame no longer shows the old centre colour.
        int by = rowY + (constant("ROW_H") - 18) / 2 + 22;
        h.click(call(bs, "recaptureBtnX") + 2, by + 2);
        assertFalse(Files.exists(png));
        h.frame();
        assertNotEquals(centre, px(h, 8 + 96 / 2, rowY + 4 + 72 / 2));
    }
}
