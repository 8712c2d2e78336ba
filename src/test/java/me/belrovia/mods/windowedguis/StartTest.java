/*
 * Checks how the mod starts on each side, with tests run in method-name order. The NeoForge client
 * constructor writes default config files, and clientInit later reads edited ones back. A
 * dedicated-server start, run in a child JVM and checked through -verbose:class output, loads no
 * client class and writes only server.json. The Fabric entry points named in fabric.mod.json are
 * created and run main first, then client. Quitting drops the player's tracked menus, and
 * debugLogging in client.json decides whether the load line is logged. Each configDir call points
 * host.configDir at a new temporary folder before the mod reads it.
 */
package me.belrovia.mods.windowedguis;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import me.belrovia.mods.windowedguis.client.window.DesktopScreen;
import me.belrovia.mods.windowedguis.client.window.TestHost;
import me.belrovia.mods.windowedguis.client.window.WindowManager;
import me.belrovia.mods.windowedguis.config.ScreenBlacklist;
import me.belrovia.mods.windowedguis.config.WindowedGuisConfig;
import me.belrovia.mods.windowedguis.neoforge.WindowedGuisNeoForge;
import me.belrovia.mods.windowedguis.server.ServerMenuTracker;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.fml.ModContainer;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The mod is constructed here first (s1), before the host of s4 constructs it again. */
@TestMethodOrder(MethodOrderer.MethodName.class)
class StartTest {
    /**
     * Files that only a client-side start writes; server.json is left out because a server-only
     * start writes it too, which s2 and s3 check.
     */
    static final List<String> CLIENT_FILES = List.of("client.json", "blacklist.json");

    /**
     * Makes a fresh temporary folder and sets host.configDir to it before any mod code runs, so
     * every test starts with no config files. It returns the windowed-guis subfolder, where the
     * files land, e.g. server.json at <temp>/windowed-guis/server.json; the subfolder itself is
     * not created here.
     */
    static Path configDir() throws Exception {
        Path dir = Files.createTempDirectory("wg-start");
        System.setProperty("host.configDir", dir.toString());
        return dir.resolve("windowed-guis");
    }

    /**
     * Main class for the child JVM in s2: it builds the mod for a dedicated server and does
     * nothing else, so any class it loads comes from that construction.
     */
    public static final class DedicatedServer {
        public static void main(String[] args) {
            new WindowedGuisNeoForge(BusBuilder.builder().build(), new ModContainer("windowedguis"), Dist.DEDICATED_SERVER);
        }
    }

    /**
     * After construction, client.json holds maxVisibleTabs 7 and server.json holds 8.0, the
     * DEF_AUTO_CLOSE_DISTANCE value. windows.json is not written yet because no window state has
     * been saved.
     */
    @Test
    void s1NeoForgeClientWritesDefaultsThenReadsThem() throws Exception {
        Path d = configDir();
        new WindowedGuisNeoForge(BusBuilder.builder().build(), new ModContainer("windowedguis"), Dist.CLIENT);
        assertTrue(DesktopScreen.deferWindowLayer);
        for (String f : CLIENT_FILES) assertTrue(Files.exists(d.resolve(f)), f);
        assertFalse(Files.exists(d.resolve("windows.json")));
        JsonObject client = JsonParser.parseString(Files.readString(d.resolve("client.json"))).getAsJsonObject();
        assertEquals(7, client.get("maxVisibleTabs").getAsInt());
        assertEquals(8.0, JsonParser.parseString(Files.readString(d.resolve("server.json"))).getAsJsonObject()
                .get("autoCloseDistance").getAsDouble());

        // Non-default values go into all three files; the windows.json key is "class:" plus the
        // screen's class name, which getSavedState(InventoryScreen.class) then finds.
        Files.writeString(d.resolve("client.json"), "{\"maxVisibleTabs\": 5}");
        Files.writeString(d.resolve("blacklist.json"), "{\"blacklisted\": [\"a.B\"]}");
        Files.writeString(d.resolve("windows.json"), "{\"states\": {\"class:" + InventoryScreen.class.getName()
                + "\": {\"x\": 10, \"y\": 20, \"scale\": 1.5}}}");
        // clientInit rereads all three files, so the values seen below come from disk and not from
        // the earlier defaults.
        WindowedGuisMod.clientInit();
        assertEquals(5, WindowedGuisConfig.maxVisibleTabs);
        assertTrue(ScreenBlacklist.isBlacklisted("a.B"));
        assertEquals(20, WindowManager.getSavedState(InventoryScreen.class).y);
    }

    /**
     * The child JVM gets the same -javaagent as this one and host.side=SERVER. Its config folder
     * is d's parent, because d is already the windowed-guis subfolder.
     */
    @Test
    void s2DedicatedServerTouchesNoClientClass() throws Exception {
        Path d = configDir();
        // orElseThrow makes the test fail when this JVM was started without an agent.
        String agent = ManagementFactory.getRuntimeMXBean().getInputArguments().stream()
                .filter(a -> a.startsWith("-javaagent:")).findFirst().orElseThrow();
        Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), agent,
                "-Dhost.side=SERVER", "-Dhost.configDir=" + d.getParent(), "-verbose:class",
                "-cp", System.getProperty("java.class.path"), DedicatedServer.class.getName())
                .redirectErrorStream(true).start();
        // The output is read to its end before waitFor, so the child cannot stall on a full output
        // pipe.
        String out = new String(p.getInputStream().readAllBytes());
        assertEquals(0, p.waitFor(), out);
        // -verbose:class prints "] name " for each loaded class. Seeing WindowedGuisMod proves the
        // mod really ran, so the empty client-class list below is meaningful.
        assertTrue(out.contains("] " + WindowedGuisMod.class.getName() + " "), out);
        assertEquals(List.of(), out.lines().filter(l -> l.matches(".*\\] (me\\.belrovia\\.mods\\.windowedguis|net\\.minecraft)\\.client\\..*")).toList());
        assertTrue(Files.exists(d.resolve("server.json")));
        assertFalse(Files.exists(d.resolve("client.json")));
    }

    /**
     * Entry points are read from the packaged fabric.mod.json rather than named here. After "main"
     * only server.json exists; after "client" the client files do too.
     */
    @Test
    void s3FabricEntryPointsFromTheModJson() throws Exception {
        Path d = configDir();
        JsonObject entry = JsonParser.parseString(new String(getClass().getResourceAsStream("/fabric.mod.json").readAllBytes()))
                .getAsJsonObject().getAsJsonObject("entrypoints");
        ((ModInitializer) create(entry, "main")).onInitialize();
        assertTrue(Files.exists(d.resolve("server.json")));
        assertFalse(Files.exists(d.resolve("client.json")));
        ((ClientModInitializer) create(entry, "client")).onInitializeClient();
        for (String f : CLIENT_FILES) assertTrue(Files.exists(d.resolve(f)), f);
    }

    /**
     * Takes the first class name listed under the given kind and creates it through its no-arg
     * constructor. It throws if the kind is missing, the class is missing or there is no such
     * constructor.
     */
    static Object create(JsonObject entry, String kind) throws Exception {
        return Class.forName(entry.getAsJsonArray(kind).get(0).getAsString()).getDeclaredConstructor().newInstance();
    }

    /**
     * Using a chest records exactly one menu for the player. After the disconnect and one server
     * tick, get returns null rather than an empty map, so the whole entry is removed.
     */
    @Test
    void s4QuitForgetsThePlayersMenus() {
        TestHost h = TestHost.start();
        h.useBlock(h.placeChest(1, 0, 1).getBlockPos());
        assertEquals(1, ServerMenuTracker.get(h.serverPlayer).size());
        h.mc.disconnect();
        h.server.tickServer();
        assertNull(ServerMenuTracker.get(h.serverPlayer));
    }

    /**
     * Runs clientInit twice, with debugLogging false and then true. Each run writes into its own
     * buffer, so only the second should contain the "config loaded from" line.
     */
    @Test
    void s5DebugLoggingFollowsClientJson() throws Exception {
        Path d = configDir();
        // The folder must exist first, because client.json is written here before any mod code
        // would create it.
        Files.createDirectories(d);
        PrintStream err = System.err;
        ByteArrayOutputStream off = new ByteArrayOutputStream(), on = new ByteArrayOutputStream();
        try {
            Files.writeString(d.resolve("client.json"), "{\"debugLogging\": false}");
            // Autoflush is on so the log output reaches the buffer before it is read.
            System.setErr(new PrintStream(off, true));
            WindowedGuisMod.clientInit();
            Files.writeString(d.resolve("client.json"), "{\"debugLogging\": true}");
            System.setErr(new PrintStream(on, true));
            WindowedGuisMod.clientInit();
        } finally {
            // Restoring stderr in finally keeps later tests printing normally even if clientInit
            // throws.
            System.setErr(err);
        }
        assertFalse(off.toString().contains("[WG] config loaded from"), off.toString());
        assertTrue(on.toString().contains("[WG] config loaded from"), on.toString());
        assertTrue(WindowedGuisMod.DEBUG_LOGGING);
    }
}
