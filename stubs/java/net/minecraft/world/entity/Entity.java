// Stand-in for Minecraft 1.21.1's Entity: identity, position, level and removal.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class Entity {
    private final EntityType<?> type;
    private Level level;
    private UUID uuid = UUID.randomUUID();
    private double x, y, z;
    private RemovalReason removalReason;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public EntityType<?> getType() { return type; }

    public Level level() { return level; }

    public void setLevel(Level level) { this.level = level; }

    public UUID getUUID() { return uuid; }

    public void setUUID(UUID uuid) { this.uuid = uuid; }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getX() { return x; }

    public double getY() { return y; }

    public double getZ() { return z; }

    /**
     * Always the type's size here; the game uses current dimensions, which for players change with
     * pose.
     */
    public float getBbWidth() { return type.getWidth(); }

    public float getBbHeight() { return type.getHeight(); }

    public boolean isRemoved() { return removalReason != null; }

    /**
     * Only records the reason; the game also tells the level's entity callback the entity was
     * removed.
     */
    public void remove(RemovalReason reason) { removalReason = reason; }

    public boolean isAlive() { return !isRemoved(); }

    /** Right-click by a player; plain entities do nothing. */
    public InteractionResult interact(Player player, InteractionHand hand) { return InteractionResult.PASS; }

    public enum RemovalReason { KILLED, DISCARDED, UNLOADED_WITH_PLAYER }
}
