package me.belrovia.mods.windowedguis;

import dev.architectury.event.events.common.PlayerEvent;

import me.belrovia.mods.windowedguis.client.window.WindowStatePersistence;
import me.belrovia.mods.windowedguis.config.ScreenBlacklist;
import me.belrovia.mods.windowedguis.config.WindowedGuisConfig;
import me.belrovia.mods.windowedguis.config.WindowedGuisServerConfig;
import me.belrovia.mods.windowedguis.net.WindowedGuisNet;
import me.belrovia.mods.windowedguis.server.ServerMenuTracker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Platform-agnostic entry: holds the shared logger + mod id and the common and client init hooks.
 */
public class WindowedGuisMod {
    public static final String MOD_ID = "windowedguis";
    public static final String MOD_NAME = "WindowedGuis";

    /**
     * The logger is named after MOD_NAME, not a class, so every line from the mod carries that one
     * name.
     */
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_NAME);

    /** Debug firehose: logged at INFO when on. Boot with {@code -Dwindowedguis.debug=true}. */
    public static volatile boolean DEBUG_LOGGING = Boolean.getBoolean("windowedguis.debug");

    /** Verbose diagnostic logging gate. No-op unless {@link #DEBUG_LOGGING}; logs at INFO. */
    public static void debug(String format, Object... args) {
        // The message is only formatted and logged when the flag is on. Callers still build the
        // argument array. Being volatile, a flip from another thread is seen on the next call.
        if (DEBUG_LOGGING) LOGGER.info(format, args);
    }

    /** Register channels, load the server config and hook player quit. */
    public static void init() {
        WindowedGuisNet.register();
        WindowedGuisServerConfig.load();
        // Free the server-side menu record when a player leaves, so a re-login starts fresh.
        PlayerEvent.PLAYER_QUIT.register(player ->
            ServerMenuTracker.clear(player.getUUID()));
    }

    /** Load the client config, screen blacklist and saved window state. */
    public static void clientInit() {
        WindowedGuisConfig.load();
        ScreenBlacklist.load();
        WindowStatePersistence.load();
    }
}
