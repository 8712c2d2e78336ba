// Stand-in for Minecraft 1.21.1's ContainerOpenersCounter: counts the players who have a chest-like
// block's menu open (used for the lid and for re-checks).
package net.minecraft.world.level.block.entity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public abstract class ContainerOpenersCounter {
    private int openCount;

    protected abstract boolean isOwnContainer(Player player);

    public void incrementOpeners(Player player, Level level, BlockPos pos, BlockState state) { openCount++; }

    public void decrementOpeners(Player player, Level level, BlockPos pos, BlockState state) { openCount--; }

    /** Players within five blocks whose open menu belongs to this container. */
    private List<Player> getPlayersWithContainerOpen(Level level, BlockPos pos) {
        List<Player> out = new ArrayList<>();
        for (Player p : level.players()) {
            double dx = p.getX() - (pos.getX() + 0.5), dy = p.getY() - (pos.getY() + 0.5), dz = p.getZ() - (pos.getZ() + 0.5);
            if (Math.abs(dx) <= 5.5 && Math.abs(dy) <= 5.5 && Math.abs(dz) <= 5.5 && isOwnContainer(p)) out.add(p);
        }
        return out;
    }

    public void recheckOpeners(Level level, BlockPos pos, BlockState state) {
        openCount = getPlayersWithContainerOpen(level, pos).size();
    }

    public int getOpenerCount() { return openCount; }
}
