/*
 * Holds the client settings as mutable static fields and stores them as one pretty-printed JSON
 * object under the platform config folder. load() reads that file, or writes one from the current
 * values when it is absent, falling back to each DEF_ constant for a missing key. It clamps the
 * tab count and combines the stored debug flag with the windowedguis.debug system property into
 * WindowedGuisMod.DEBUG_LOGGING. save() writes all nine live fields, and resetToDefaults()
 * restores eight of them before saving. Callers change a field and then call save() to keep it.
 */
package me.belrovia.mods.windowedguis.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.architectury.platform.Platform;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import me.belrovia.mods.windowedguis.WindowedGuisMod;

/**
 * Minimal client config for Windowed GUIs.
 *
 * <h3>Storage</h3>
 * Single JSON file at {@code <config>/windowed-guis/client.json}. Every save writes the
 * current schema.
 */
public final class WindowedGuisConfig {

    private WindowedGuisConfig() {}

    // ================================================================ paths

    private static final String FILE_NAME = "client.json";

    /**
     * The path is rebuilt from the platform config folder on every call, so load and save always
     * agree on the location.
     */
    public static Path file() {
        return Platform.getConfigFolder().resolve("windowed-guis").resolve(FILE_NAME);
    }

    /**
     * Pretty printing keeps the saved file readable and easy to edit by hand.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    // ================================================================ defaults

    public static final int     DEF_MAX_VISIBLE_TABS = 7;
    /**
     * These bounds are applied only in load; a stored 20 loads as 16 and a stored 0 loads as 2,
     * while save writes whatever the field holds.
     */
    public static final int     MIN_MAX_VISIBLE_TABS = 2;
    public static final int     MAX_MAX_VISIBLE_TABS = 16;
    public static final boolean DEF_HIDE_TASKBAR     = false;
    public static final boolean DEF_SHOW_OPTIONS_BTN = true;
    public static final boolean DEF_SHOW_MINIMIZE_BTN = true;
    public static final boolean DEF_SHOW_CLOSE_BTN   = true;
    public static final boolean DEF_CHROME_ON_TAB_ROW = false;
    public static final boolean DEF_TRANSPARENT_CHROME_BG = false;
    public static final boolean DEF_HIDE_INV_IN_CONTAINERS = false;

    // ================================================================ live values

    /** Max number of windows shown in the taskbar tab row, clamped between MIN and MAX. */
    public static int maxVisibleTabs = DEF_MAX_VISIBLE_TABS;

    public static boolean hideTaskbar = DEF_HIDE_TASKBAR;

    public static boolean showOptionsBtn = DEF_SHOW_OPTIONS_BTN;

    public static boolean showMinimizeBtn = DEF_SHOW_MINIMIZE_BTN;

    public static boolean showCloseBtn = DEF_SHOW_CLOSE_BTN;

    public static boolean chromeOnTabRow = DEF_CHROME_ON_TAB_ROW;

    public static boolean transparentChromeBg = DEF_TRANSPARENT_CHROME_BG;

    public static boolean hideInventoryInContainers = DEF_HIDE_INV_IN_CONTAINERS;

    /** Enable debug logging. Same effect as -Dwindowedguis.debug=true at launch. */
    public static boolean debugLogging = false;

    // ================================================================ persistence

    /**
     * Load from disk. Writes a default file if none exists; missing keys fall back to
     * their defaults.
     */
    public static void load() {
        Path f = file();
        try {
            // On first run the fields still hold their DEF_ values, so this writes a default file;
            // the early return also skips setting WindowedGuisMod.DEBUG_LOGGING.
            if (!Files.exists(f)) { save(); return; }
            // Malformed JSON or a root that is not an object throws here and is handled by the
            // catch below.
            JsonObject o = JsonParser.parseString(Files.readString(f)).getAsJsonObject();
            // maxVisibleTabs is clamped at LOAD so a hand-edited out-of-range value is corrected.
            maxVisibleTabs    = clampInt(getInt   (o, "maxVisibleTabs",    DEF_MAX_VISIBLE_TABS), MIN_MAX_VISIBLE_TABS, MAX_MAX_VISIBLE_TABS);
            hideTaskbar       = getBool  (o, "hideTaskbar",       DEF_HIDE_TASKBAR);
            showOptionsBtn    = getBool  (o, "showOptionsBtn",    DEF_SHOW_OPTIONS_BTN);
            showMinimizeBtn   = getBool  (o, "showMinimizeBtn",   DEF_SHOW_MINIMIZE_BTN);
            showCloseBtn      = getBool  (o, "showCloseBtn",      DEF_SHOW_CLOSE_BTN);
            chromeOnTabRow        = getBool  (o, "chromeOnTabRow",        DEF_CHROME_ON_TAB_ROW);
            transparentChromeBg   = getBool  (o, "transparentChromeBg",   DEF_TRANSPARENT_CHROME_BG);
            hideInventoryInContainers = getBool(o, "hideInventoryInContainers", DEF_HIDE_INV_IN_CONTAINERS);
            // Fold the persisted flag and the -D launch property into WindowedGuisMod.DEBUG_LOGGING.
            debugLogging = getBool(o, "debugLogging", false);
            // Either source turns debug logging on; Boolean.getBoolean is true only when the
            // property's text equals "true", ignoring case.
            WindowedGuisMod.DEBUG_LOGGING = debugLogging || Boolean.getBoolean("windowedguis.debug");
            WindowedGuisMod.debug("[WG] config loaded from {}", f);
        } catch (Throwable t) {
            // A failure partway through leaves the fields assigned before it with their new
            // values, and the rest keep what they held.
            WindowedGuisMod.LOGGER.warn(
                    "[WG] failed to load config from {} - using defaults", f, t);
        }
    }

    /**
     * Write failures are only logged, so a caller cannot tell whether the file was updated.
     */
    public static void save() {
        Path f = file();
        JsonObject o = new JsonObject();
        o.addProperty("maxVisibleTabs",    maxVisibleTabs);
        o.addProperty("hideTaskbar",       hideTaskbar);
        o.addProperty("debugLogging",      debugLogging);
        o.addProperty("showOptionsBtn",    showOptionsBtn);
        o.addProperty("showMinimizeBtn",   showMinimizeBtn);
        o.addProperty("showCloseBtn",      showCloseBtn);
        o.addProperty("chromeOnTabRow",    chromeOnTabRow);
        o.addProperty("transparentChromeBg", transparentChromeBg);
        o.addProperty("hideInventoryInContainers", hideInventoryInContainers);
        try {
            // Creates the windowed-guis folder when it is missing; it does nothing if the folder
            // already exists.
            Files.createDirectories(f.getParent());
            Files.writeString(f, GSON.toJson(o));
        } catch (IOException e) {
            WindowedGuisMod.LOGGER.warn("[WG] failed to save config to {}", f, e);
        }
    }

    /** Reverts the chrome toggles and tab count to their defaults and saves.
     *  Debug logging is left untouched. */
    public static void resetToDefaults() {
        maxVisibleTabs    = DEF_MAX_VISIBLE_TABS;
        hideTaskbar       = DEF_HIDE_TASKBAR;
        showOptionsBtn    = DEF_SHOW_OPTIONS_BTN;
        showMinimizeBtn   = DEF_SHOW_MINIMIZE_BTN;
        showCloseBtn      = DEF_SHOW_CLOSE_BTN;
        chromeOnTabRow        = DEF_CHROME_ON_TAB_ROW;
        transparentChromeBg   = DEF_TRANSPARENT_CHROME_BG;
        hideInventoryInContainers = DEF_HIDE_INV_IN_CONTAINERS;
        // Saving right away keeps the file in line with the reset values; debugLogging and
        // WindowedGuisMod.DEBUG_LOGGING stay as they were.
        save();
    }

    // ================================================================ helpers

    private static int clampInt(int v, int lo, int hi) { return Math.max(lo, Math.min(hi, v)); }
    private static double clampDouble(double v, double lo, double hi) { return Math.max(lo, Math.min(hi, v)); }

    /**
     * has() is true for a key set to JSON null, and reading that value throws, which load turns
     * into its warning path.
     */
    private static int    getInt   (JsonObject o, String k, int    d) { return o.has(k) ? o.get(k).getAsInt()    : d; }
    private static double getDouble(JsonObject o, String k, double d) { return o.has(k) ? o.get(k).getAsDouble() : d; }
    private static boolean getBool (JsonObject o, String k, boolean d) { return o.has(k) ? o.get(k).getAsBoolean() : d; }
}
