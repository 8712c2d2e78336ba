/*
 * Invalid JSON in client.json, blacklist.json and windows.json at start leaves default settings,
 * an empty seen list and no saved states. maxVisibleTabs read later by clientInit is kept within a
 * range: 40 becomes 16 and 1 becomes 2.
 */
package me.belrovia.mods.windowedguis.client.window;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import me.belrovia.mods.windowedguis.WindowedGuisMod;
import me.belrovia.mods.windowedguis.config.ScreenBlacklist;
import me.belrovia.mods.windowedguis.config.WindowedGuisConfig;
import org.junit.jupiter.api.Test;

class ConfigFilesTest {
    @Test
    void configFilesLoadAtStart() throws Exception {
        // Initialising TestHost first runs its static setup before WindowedGuisConfig.file() is
        // resolved below.
        Class.forName(TestHost.class.getName());
        Path dir = WindowedGuisConfig.file().getParent();
        Files.createDirectories(dir);
        // Each file is cut off before its closing brace, so parsing fails for all three.
        Files.writeString(dir.resolve("client.json"), "{\"maxVisibleTabs\": 12, \"hideTaskbar\": tru");
        Files.writeString(dir.resolve("blacklist.json"), "{\"seen\": [\"a.B\"]");
        Files.writeString(dir.resolve("windows.json"), "{\"states\": {\"class:java.lang.Object\": {\"x\": 5, \"y\": 6, \"scale\": 1}}");
        TestHost.start();
        assertEquals(WindowedGuisConfig.DEF_MAX_VISIBLE_TABS, WindowedGuisConfig.maxVisibleTabs);
        assertFalse(WindowedGuisConfig.hideTaskbar);
        assertTrue(ScreenBlacklist.getSeen().isEmpty());
        assertTrue(WindowManager.rawStates().isEmpty());

        Files.writeString(dir.resolve("client.json"), "{\"maxVisibleTabs\": 40, \"hideTaskbar\": true}");
        WindowedGuisMod.clientInit();
        assertEquals(16, WindowedGuisConfig.maxVisibleTabs);
        assertTrue(WindowedGuisConfig.hideTaskbar);
        Files.writeString(dir.resolve("client.json"), "{\"maxVisibleTabs\": 1}");
        WindowedGuisMod.clientInit();
        assertEquals(2, WindowedGuisConfig.maxVisibleTabs);
    }
}
