// Stand-in for Minecraft 1.21.1's ServerLevel.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    /**
     * Starts empty, and this stub has no method that adds to it, unlike Minecraft, which adds each
     * player entering the level.
     */
    private final List<ServerPlayer> players = new ArrayList<>();

    public ServerLevel(MinecraftServer server, Map<BlockPos, BlockState> blocks) {
        super(false, blocks);
        this.server = server;
    }

    public MinecraftServer getServer() { return server; }

    @Override public List<ServerPlayer> players() { return players; }
}
