/*
 * Saves and restores per-window layout and tab colors between sessions as a pretty-printed JSON
 * file under the config folder. load copies entries from the file into the maps returned by
 * WindowManager.rawStates and rawTabColors, and saveNow writes those maps back. Saving is
 * deferred: scheduleSave only raises a volatile flag, and flushIfDirty does the write when the
 * flag is set. Map keys are turned into prefixed strings and back, so only Class and Item keys
 * survive a round trip.
 */
package me.belrovia.mods.windowedguis.client.window;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.architectury.platform.Platform;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import me.belrovia.mods.windowedguis.WindowedGuisMod;
import me.belrovia.mods.windowedguis.compat.McCompat;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public final class WindowStatePersistence {

    private static final String FILE_NAME = "windows.json";
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Set by scheduleSave and cleared by flushIfDirty; volatile so a flag raised on one thread is
     * seen by the thread that flushes.
     */
    private static volatile boolean dirty;

    private WindowStatePersistence() {
    }

    private static Path file() {
        return Platform.getConfigFolder().resolve("windowed-guis").resolve(FILE_NAME);
    }

    public static void scheduleSave() {
        dirty = true;
    }

    public static void flushIfDirty() {
        if (!dirty) {
            return;
        }
        // Cleared before writing, so a failed save is logged but not retried until scheduleSave
        // runs again. A scheduleSave during the write sets it again for the next flush.
        dirty = false;
        try {
            saveNow();
        } catch (Throwable t) {
            WindowedGuisMod.LOGGER.warn("[WG] failed to save window states", t);
        }
    }

    /**
     * Turns a map key into the string used in the file: the class java.lang.String becomes
     * "class:java.lang.String", and an item becomes "item:" plus its registry id. Any other key,
     * or an item with no id, gives null, and the caller leaves that entry out.
     */
    private static String encodeKey(Object key) {
        if (key instanceof Class<?> c) {
            return "class:" + c.getName();
        }
        if (key instanceof Item item) {
            ResourceLocation id = McCompat.itemKey(item);
            return id == null ? null : "item:" + id;
        }
        return null;
    }

    private static Object decodeKey(String s) {
        if (s == null) {
            return null;
        }
        if (s.startsWith("class:")) {
            String fqcn = s.substring("class:".length());
            try {
                // Passing false loads the class without running its static initializers; an
                // unknown name yields null, so the entry is skipped.
                return Class.forName(fqcn, false, WindowStatePersistence.class.getClassLoader());
            } catch (Throwable ignored) {
                return null;
            }
        }
        if (s.startsWith("item:")) {
            String id = s.substring("item:".length());
            ResourceLocation rl = ResourceLocation.tryParse(id);
            if (rl == null) {
                return null;
            }
            return McCompat.itemFromKey(rl);
        }
        return null;
    }

    public static void load() {
        Path f = file();
        // With no file yet, the maps keep whatever they already hold.
        if (!Files.exists(f)) {
            return;
        }
        try {
            JsonObject root = JsonParser.parseString(Files.readString(f)).getAsJsonObject();
            JsonObject states = root.has("states") ? root.getAsJsonObject("states") : null;
            if (states != null) {
                Map<Object, WindowManager.WindowState> dst = WindowManager.rawStates();
                for (Map.Entry<String, JsonElement> e : states.entrySet()) {
                    Object k = decodeKey(e.getKey());
                    if (k == null) {
                        continue;
                    }
                    JsonObject o = e.getValue().getAsJsonObject();
                    // x, y and scale are required. If one is missing the call throws and the catch
                    // below logs it; the remaining entries are not read, while those already put
                    // stay in the map.
                    int x = o.get("x").getAsInt();
                    int y = o.get("y").getAsInt();
                    float scale = o.get("scale").getAsFloat();
                    // The later fields are optional and default to unpinned and a zero nub offset,
                    // so files without them still load.
                    boolean pinned = o.has("pinned") && o.get("pinned").getAsBoolean();
                    int nubOffX = o.has("nubOffX") ? o.get("nubOffX").getAsInt() : 0;
                    int nubOffY = o.has("nubOffY") ? o.get("nubOffY").getAsInt() : 0;
                    dst.put(k, new WindowManager.WindowState(x, y, scale, pinned, nubOffX, nubOffY));
                }
            }
            JsonObject colors = root.has("tabColors") ? root.getAsJsonObject("tabColors") : null;
            if (colors != null) {
                Map<Object, Integer> dst = WindowManager.rawTabColors();
                for (Map.Entry<String, JsonElement> e : colors.entrySet()) {
                    Object k = decodeKey(e.getKey());
                    if (k == null) {
                        continue;
                    }
                    dst.put(k, e.getValue().getAsInt());
                }
            }
            WindowedGuisMod.debug("[WG] loaded window states from {}", f);
        } catch (Throwable t) {
            WindowedGuisMod.LOGGER.warn("[WG] failed to load window states from {}", f, t);
        }
    }

    /**
     * Rebuilds the whole file from the current maps each time rather than merging with what is on
     * disk, so entries whose keys failed to decode at load time are gone after the next save.
     */
    private static void saveNow() throws IOException {
        JsonObject root = new JsonObject();

        JsonObject states = new JsonObject();
        for (Map.Entry<Object, WindowManager.WindowState> e : WindowManager.rawStates().entrySet()) {
            String k = encodeKey(e.getKey());
            if (k == null) {
                continue;
            }
            WindowManager.WindowState s = e.getValue();
            JsonObject o = new JsonObject();
            o.addProperty("x", s.x);
            o.addProperty("y", s.y);
            o.addProperty("scale", s.scale);
            o.addProperty("pinned", s.pinned);
            o.addProperty("nubOffX", s.nubOffX);
            o.addProperty("nubOffY", s.nubOffY);
            states.add(k, o);
        }
        root.add("states", states);

        JsonObject colors = new JsonObject();
        for (Map.Entry<Object, Integer> e : WindowManager.rawTabColors().entrySet()) {
            String k = encodeKey(e.getKey());
            if (k == null) {
                continue;
            }
            colors.addProperty(k, e.getValue());
        }
        root.add("tabColors", colors);

        Path f = file();
        // Creates the windowed-guis folder on first save; writeString then replaces any earlier
        // file.
        Files.createDirectories(f.getParent());
        Files.writeString(f, GSON.toJson(root));
    }
}
