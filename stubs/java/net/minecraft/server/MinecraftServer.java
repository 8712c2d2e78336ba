// Stand-in for Minecraft 1.21.1's MinecraftServer (the integrated server): one level and its players.
// A server tick runs the tasks handed to its thread, handles each player's received packets, then ticks
// the listener and the player (unless it has just left).
package net.minecraft.server;

import java.util.ArrayList;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.util.thread.BlockableEventLoop;
import net.minecraft.world.level.block.state.BlockState;

public class MinecraftServer extends BlockableEventLoop<Runnable> {
    private final ServerLevel overworld;
    private final PlayerList playerList = new PlayerList(this);

    public MinecraftServer(Map<BlockPos, BlockState> blocks) { overworld = new ServerLevel(this, blocks); }

    public ServerLevel overworld() { return overworld; }

    public PlayerList getPlayerList() { return playerList; }

    public void tickServer() {
        runAllTasks();
        for (ServerPlayer player : new ArrayList<>(playerList.getPlayers())) {
            player.connection.getConnection().tick();
            player.connection.tick();
            if (!player.isRemoved()) player.tick();
        }
    }
}
