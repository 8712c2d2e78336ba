// Stand-in for Minecraft 1.21.1's Items: the few items the mod and its tests name.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Blocks;

public final class Items {
    public static final Item AIR = register("air", new BlockItem(Blocks.AIR));
    public static final Item STONE = register("stone", new BlockItem(Blocks.STONE));
    public static final Item CHEST = register("chest", new BlockItem(Blocks.CHEST));
    /**
     * Grass block is a plain Item with no block here, unlike Minecraft, where it is the grass
     * block's BlockItem.
     */
    public static final Item GRASS_BLOCK = register("grass_block", new Item());
    public static final Item PAPER = register("paper", new Item());
    public static final Item DIAMOND = register("diamond", new Item());
    public static final Item EMERALD = register("emerald", new Item());
    public static final Item LEATHER_CHESTPLATE = register("leather_chestplate", new Item(1));
    public static final Item PIG_SPAWN_EGG = register("pig_spawn_egg", new SpawnEggItem(EntityType.PIG));

    private Items() {}

    private static Item register(String name, Item item) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(name), item);
    }
}
