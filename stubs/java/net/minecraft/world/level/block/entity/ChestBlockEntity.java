// Stand-in for Minecraft 1.21.1's ChestBlockEntity: 27 slots, a menu provider and an openers counter
// that recognises its own ChestMenu.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.level.block.state.BlockState;

public class ChestBlockEntity extends BlockEntity implements MenuProvider {
    private final SimpleContainer items = new SimpleContainer(27) {
        @Override public boolean stillValid(Player player) {
            return level != null && level.getBlockEntity(worldPosition) == ChestBlockEntity.this
                    && player.canInteractWithBlock(worldPosition, 4.0);
        }

        // This stub counts every opener, unlike Minecraft, which skips spectators and removed
        // block entities here and in stopOpen.
        @Override public void startOpen(Player player) { openersCounter.incrementOpeners(player, level, worldPosition, getBlockState()); }

        @Override public void stopOpen(Player player) { openersCounter.decrementOpeners(player, level, worldPosition, getBlockState()); }
    };

    private final ContainerOpenersCounter openersCounter = new ContainerOpenersCounter() {
        @Override protected boolean isOwnContainer(Player player) {
            return player.containerMenu instanceof ChestMenu menu && menu.getContainer() == items;
        }
    };

    public ChestBlockEntity(BlockPos pos, BlockState state) { super(pos, state); }

    public SimpleContainer getItems() { return items; }

    public int getOpenCount() { return openersCounter.getOpenerCount(); }

    /** The scheduled re-count of viewers. */
    public void recheckOpen() { openersCounter.recheckOpeners(level, worldPosition, getBlockState()); }

    @Override public Component getDisplayName() { return Component.translatable("container.chest"); }

    @Override public AbstractContainerMenu createMenu(int id, Inventory inventory, Player player) {
        return ChestMenu.threeRows(id, inventory, items);
    }
}
