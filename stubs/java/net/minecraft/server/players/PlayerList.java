// Stand-in for Minecraft 1.21.1's PlayerList: joins and leaves. Leaving fires Architectury's
// PLAYER_QUIT, as Architectury's hook in the game does.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;

import dev.architectury.event.events.common.PlayerEvent;

import net.minecraft.network.Connection;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) { this.server = server; }

    public List<ServerPlayer> getPlayers() { return players; }

    /**
     * Unlike the game's placeNewPlayer, this loads no saved data and sends no login packets or
     * join message.
     */
    public void placeNewPlayer(Connection connection, ServerPlayer player) {
        players.add(player);
        player.serverLevel().players().add(player);
        new ServerGamePacketListenerImpl(server, connection, player);
        player.initInventoryMenu();
    }

    public void remove(ServerPlayer player) {
        PlayerEvent.PLAYER_QUIT.invoker().quit(player);
        player.serverLevel().players().remove(player);
        players.remove(player);
        player.remove(Entity.RemovalReason.UNLOADED_WITH_PLAYER);
    }
}
