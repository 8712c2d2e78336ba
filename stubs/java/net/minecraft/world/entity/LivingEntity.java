// Stand-in for Minecraft 1.21.1's LivingEntity: health.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class LivingEntity extends Entity {
    private float health = 20.0f;

    public LivingEntity(EntityType<?> type, Level level) { super(type, level); }

    /**
     * Unclamped here; the game clamps health to between 0 and the maximum.
     */
    public void setHealth(float health) { this.health = health; }

    @Override public boolean isAlive() { return !isRemoved() && health > 0.0f; }
}
