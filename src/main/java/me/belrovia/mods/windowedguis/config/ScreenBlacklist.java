package me.belrovia.mods.windowedguis.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.architectury.platform.Platform;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import me.belrovia.mods.windowedguis.WindowedGuisMod;

/**
 * Per-screen blacklist persisted at {@code <configDir>/windowed-guis/blacklist.json}.
 *
 * The file holds a {@code blacklisted} array of fully-qualified class names, a {@code seen} array of
 * every screen class recorded via {@link #markSeen}, and a {@code labels} object mapping each class
 * name to its display label.
 */
public final class ScreenBlacklist {

    private static final String FILE_NAME = "blacklist.json";
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Insertion order is kept, so the saved arrays and getSeen() list screens in the order they
     * were first added.
     */
    private static final Set<String> BLACKLISTED = new LinkedHashSet<>();
    private static final Set<String> SEEN = new LinkedHashSet<>();
    /** Map fqcn -> display label (the simple class name, or the fqcn if that is empty). */
    private static final Map<String, String> LABELS = new HashMap<>();
    /** Set when the file failed to load, so save() leaves the user's file as it is. */
    private static boolean loadFailed;

    private ScreenBlacklist() {}

    public static Path file() {
        return Platform.getConfigFolder().resolve("windowed-guis").resolve(FILE_NAME);
    }

    /**
     * All state is guarded by the class lock through static synchronized methods.
     */
    public static synchronized boolean isBlacklisted(Class<?> screen) {
        return screen != null && BLACKLISTED.contains(screen.getName());
    }

    /** Record that the mod just processed this screen; saves if anything changed. */
    public static synchronized void markSeen(Class<?> screen) {
        if (screen == null) return;
        String fqcn = screen.getName();
        boolean changed = SEEN.add(fqcn);
        String label = screen.getSimpleName();
        // getSimpleName() is empty for anonymous classes, so they are labelled with their full
        // name.
        if (label == null || label.isEmpty()) label = fqcn;
        // Map.put returns the previous label, which is null for a new key. The save is triggered
        // when the class is new or its label has changed.
        changed |= !label.equals(LABELS.put(fqcn, label));
        if (changed) save();
    }

    public static synchronized void setBlacklisted(String fqcn, boolean on) {
        if (fqcn == null || fqcn.isEmpty()) return;
        // The file is written only on a real change. Re-adding a present name or removing an
        // absent one leaves the file untouched.
        boolean changed = on ? BLACKLISTED.add(fqcn) : BLACKLISTED.remove(fqcn);
        if (changed) save();
    }
    public static synchronized boolean isBlacklisted(String fqcn) {
        return fqcn != null && BLACKLISTED.contains(fqcn);
    }

    /** Snapshot of every seen screen. */
    public static synchronized List<Entry> getSeen() {
        List<Entry> out = new ArrayList<>(SEEN.size());
        for (String fqcn : SEEN) {
            // Classes with no stored label fall back to the text after the last '.'.
            out.add(new Entry(fqcn, LABELS.getOrDefault(fqcn, simpleName(fqcn)), BLACKLISTED.contains(fqcn)));
        }
        return out;
    }

    private static String simpleName(String fqcn) {
        int dot = fqcn.lastIndexOf('.');
        return dot < 0 ? fqcn : fqcn.substring(dot + 1);
    }

    public static synchronized void load() {
        Path f = file();
        loadFailed = false;
        try {
            if (!Files.exists(f)) {
                // On first run this writes the current sets, empty at startup, so the file exists
                // for editing.
                save();
                return;
            }
            // The stored sets are cleared only after the file has parsed as a JSON object, so a
            // malformed file keeps the in-memory contents. A non-string element throws partway
            // through a loop, leaving that set partly filled, and the error is logged.
            JsonObject o = JsonParser.parseString(Files.readString(f)).getAsJsonObject();
            BLACKLISTED.clear();
            SEEN.clear();
            LABELS.clear();
            if (o.has("blacklisted") && o.get("blacklisted").isJsonArray()) {
                for (JsonElement e : o.getAsJsonArray("blacklisted")) BLACKLISTED.add(e.getAsString());
            }
            if (o.has("seen") && o.get("seen").isJsonArray()) {
                for (JsonElement e : o.getAsJsonArray("seen")) SEEN.add(e.getAsString());
            }
            if (o.has("labels") && o.get("labels").isJsonObject()) {
                JsonObject labelObj = o.getAsJsonObject("labels");
                for (String k : labelObj.keySet()) {
                    LABELS.put(k, labelObj.get(k).getAsString());
                }
            }
            WindowedGuisMod.debug("[WG] screen-blacklist loaded ({} blacklisted, {} seen)",
                    BLACKLISTED.size(), SEEN.size());
        } catch (Throwable t) {
            loadFailed = true;
            WindowedGuisMod.LOGGER.warn("[WG] failed to load screen blacklist from {}", f, t);
        }
    }

    public static synchronized void save() {
        if (loadFailed) return;
        Path f = file();
        JsonObject o = new JsonObject();
        JsonArray bl = new JsonArray();
        for (String s : BLACKLISTED) bl.add(s);
        o.add("blacklisted", bl);
        JsonArray seen = new JsonArray();
        for (String s : SEEN) seen.add(s);
        o.add("seen", seen);
        JsonObject labels = new JsonObject();
        for (Map.Entry<String, String> e : LABELS.entrySet()) labels.addProperty(e.getKey(), e.getValue());
        o.add("labels", labels);
        try {
            Files.createDirectories(f.getParent());
            // The whole file is rewritten from the in-memory sets on every save, unless it failed
            // to load.
            Files.writeString(f, GSON.toJson(o));
        } catch (IOException e) {
            WindowedGuisMod.LOGGER.warn("[WG] failed to save screen blacklist to {}", f, e);
        }
    }

    public static final class Entry {
        public final String fqcn;
        public final String label;
        public final boolean blacklisted;
        public Entry(String fqcn, String label, boolean blacklisted) {
            this.fqcn = fqcn;
            this.label = label;
            this.blacklisted = blacklisted;
        }
    }
}
