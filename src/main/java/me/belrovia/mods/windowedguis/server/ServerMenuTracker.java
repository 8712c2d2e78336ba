/*
 * Maps each player's UUID to that player's container ids and the server menus behind them. A
 * player's map is created lazily and removed whole.
 */
package me.belrovia.mods.windowedguis.server;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;

/** Server-side per-player map: containerId → AbstractContainerMenu (server menu behind it). */
public final class ServerMenuTracker {
    private static final Map<UUID, Map<Integer, AbstractContainerMenu>> PLAYER_MENUS = new ConcurrentHashMap<>();

    private ServerMenuTracker() {}

    public static Map<Integer, AbstractContainerMenu> getOrCreate(ServerPlayer player) {
        // Creates an empty plain HashMap the first time a player is seen, and later calls return
        // that same map.
        return PLAYER_MENUS.computeIfAbsent(player.getUUID(), k -> new HashMap<>());
    }

    public static Map<Integer, AbstractContainerMenu> get(ServerPlayer player) {
        // Returns null, not an empty map, when no map has been created yet.
        return PLAYER_MENUS.get(player.getUUID());
    }

    public static void clear(UUID playerUuid) {
        PLAYER_MENUS.remove(playerUuid);
    }
}
