// Stand-in for Minecraft 1.21.1's EntityType: a kind of entity with its bounding-box size.
package net.minecraft.world.entity;

public final class EntityType<T extends Entity> {
    public static final EntityType<Entity> PIG = new EntityType<>(0.9f, 0.9f);
    public static final EntityType<Entity> PLAYER = new EntityType<>(0.6f, 1.8f);

    private final float width;
    private final float height;

    public EntityType(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public float getWidth() { return width; }

    public float getHeight() { return height; }
}
