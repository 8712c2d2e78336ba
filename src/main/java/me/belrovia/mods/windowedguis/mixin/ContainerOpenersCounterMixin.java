package me.belrovia.mods.windowedguis.mixin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.ContainerOpenersCounter;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Server-side: make {@link ContainerOpenersCounter#getPlayersWithContainerOpen} count our
 * TRACKED background windows as open viewers.
 *
 * The counter only sees {@code player.containerMenu} (the one active menu). At RETURN we append
 * any server player for whom one of the tracked menus passes the counter's own
 * {@code isOwnContainer} check.
 */
@Mixin(ContainerOpenersCounter.class)
public abstract class ContainerOpenersCounterMixin {

    /**
     * The counter's own check reads player.containerMenu. That is why windowedguis$playerViews
     * swaps that field before each call.
     */
    @Shadow protected abstract boolean isOwnContainer(Player player);

    @Inject(method = "getPlayersWithContainerOpen", at = @At("RETURN"), cancellable = true)
    private void windowedguis$countTrackedViewers(Level level, BlockPos pos,
                                                  CallbackInfoReturnable<List<Player>> cir) {
        try {
            // Client-side levels keep vanilla's result unchanged.
            if (!(level instanceof ServerLevel sl)) return;
            List<Player> vanilla = cir.getReturnValue();
            List<Player> merged = null;
            for (ServerPlayer sp : sl.players()) {
                // Players vanilla already counted are skipped, so nobody appears twice.
                if ((vanilla != null && vanilla.contains(sp))) continue; // already counted by vanilla
                if (!windowedguis$playerViews(sp)) continue;
                // Copied lazily, only once a player is added. Otherwise vanilla's list is returned
                // as is.
                if (merged == null) merged = new ArrayList<>(vanilla == null ? List.of() : vanilla);
                merged.add(sp);
            }
            if (merged != null) cir.setReturnValue(merged);
        } catch (Throwable ignored) {
            // Never break vanilla lid logic over our overlay.
        }
    }

    /**
     * True if {@code sp} has any menu that the counter considers its own container. Swaps
     * {@code sp.containerMenu} to each tracked menu, runs the shadowed {@code isOwnContainer}
     * check, and restores the saved active menu afterwards.
     */
    @Unique
    private boolean windowedguis$playerViews(ServerPlayer sp) {
        // The active (foreground) menu is checked first.
        if (isOwnContainer(sp)) return true;
        // No tracked menus - nothing to add.
        Map<Integer, AbstractContainerMenu> menus = me.belrovia.mods.windowedguis.server.ServerMenuTracker
                .get(sp);
        if (menus == null || menus.isEmpty()) return false;
        // Restored in finally, so the active menu is put back on an early return or a throw from
        // isOwnContainer.
        AbstractContainerMenu saved = sp.containerMenu;
        try {
            for (AbstractContainerMenu m : menus.values()) {
                // Identity check: the active menu was already tested with the real containerMenu.
                if (m == saved) continue; // active - already checked above
                sp.containerMenu = m;
                if (isOwnContainer(sp)) return true;
            }
            return false;
        } finally {
            sp.containerMenu = saved;
        }
    }
}
