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
 * Server-side config for Windowed GUIs.
 *
 * <h3>Storage</h3>
 * Single JSON file at {@code <config>/windowed-guis/server.json}, beside client.json.
 */
public final class WindowedGuisServerConfig {

    private WindowedGuisServerConfig() {}

    private static final String FILE_NAME = "server.json";

    private static Path file() {
        return Platform.getConfigFolder().resolve("windowed-guis").resolve(FILE_NAME);
    }

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /** Auto-close is on by default. */
    public static final double DEF_AUTO_CLOSE_DISTANCE = 8.0;

    /**
     * Above 0, background menus that are no longer valid are closed each tick; 0 turns that off.
     */
    public static double autoCloseDistance = DEF_AUTO_CLOSE_DISTANCE;

    /**
     * Load from disk. Writes a default file if none exists; a missing key falls back to its
     * default, and a broken file keeps the current value.
     */
    public static void load() {
        Path f = file();
        try {
            if (!Files.exists(f)) { save(); return; }
            JsonObject o = JsonParser.parseString(Files.readString(f)).getAsJsonObject();
            autoCloseDistance = o.has("autoCloseDistance")
                    ? o.get("autoCloseDistance").getAsDouble() : DEF_AUTO_CLOSE_DISTANCE;
            WindowedGuisMod.debug("[WG] server config loaded from {}", f);
        } catch (Throwable t) {
            WindowedGuisMod.LOGGER.warn(
                    "[WG] failed to load server config from {} - using defaults", f, t);
        }
    }

    public static void save() {
        Path f = file();
        JsonObject o = new JsonObject();
        o.addProperty("autoCloseDistance", autoCloseDistance);
        try {
            Files.createDirectories(f.getParent());
            Files.writeString(f, GSON.toJson(o));
        } catch (IOException e) {
            WindowedGuisMod.LOGGER.warn("[WG] failed to save server config to {}", f, e);
        }
    }
}
