// Stand-in for Minecraft 1.21.1's Block: one state per block, registered in BuiltInRegistries.BLOCK.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public class Block {
    private final BlockState defaultState = new BlockState(this);

    public BlockState defaultBlockState() { return defaultState; }

    public Holder.Reference<Block> builtInRegistryHolder() { return BuiltInRegistries.BLOCK.holderOf(this); }

    public Item asItem() { return Item.byBlock(this); }

    public ItemStack getCloneItemStack(BlockGetter level, BlockPos pos, BlockState state) { return new ItemStack(asItem()); }

    public InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    public MenuProvider getMenuProvider(BlockState state, Level level, BlockPos pos) { return null; }

    /**
     * Only air is replaceable in this stub, unlike Minecraft, which reads the state's replaceable
     * property.
     */
    public boolean canBeReplaced(BlockState state) { return this == Blocks.AIR; }
}
