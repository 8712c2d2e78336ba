// Stand-in for Minecraft 1.21.1's ClientLevel: the client's view of the world and its entities.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class ClientLevel extends Level {
    private final List<Player> players = new ArrayList<>();

    public ClientLevel(Map<BlockPos, BlockState> blocks) { super(true, blocks); }

    /**
     * Keeps duplicates; the game's ClientLevel first discards any entity with the same id.
     */
    public void addEntity(Entity entity) {
        entities.add(entity);
        if (entity instanceof Player p) players.add(p);
    }

    public Iterable<Entity> entitiesForRendering() { return entities; }

    @Override public List<Player> players() { return players; }
}
