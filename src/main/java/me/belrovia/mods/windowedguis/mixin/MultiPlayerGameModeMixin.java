package me.belrovia.mods.windowedguis.mixin;

import net.minecraft.client.multiplayer.MultiPlayerGameMode;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;

/**
 * Capture interaction targets (block / entity / item) so {@link
 * me.belrovia.mods.windowedguis.client.window.WindowManager} can match a newly
 * opened menu to the click that caused it. The capture hooks never cancel -
 * vanilla always runs unchanged.
 */
@Mixin(MultiPlayerGameMode.class)
public abstract class MultiPlayerGameModeMixin {

        /**
         * Runs at HEAD, before vanilla sends the use packet, so the position is captured before
         * any menu-open reply can arrive.
         */
        @Inject(method = "useItemOn", at = @At("HEAD"))
        private void windowedguis$captureBlockInteraction(net.minecraft.client.player.LocalPlayer player,
                net.minecraft.world.InteractionHand hand, net.minecraft.world.phys.BlockHitResult hit,
                org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable<?> cir) {
                // A null hit captures nothing and leaves any earlier capture untouched.
                if (hit == null)
                        return;
                net.minecraft.core.BlockPos clicked = hit.getBlockPos();
                // With a null player the block-item branch below is skipped, and the clicked
                // position is captured.
                net.minecraft.world.level.Level level = player == null ? null : player.level();
                net.minecraft.world.item.ItemStack held = player == null ? null : player.getItemInHand(hand);

                // Holding a BlockItem on a block without a menu provider and without a
                // block entity: the click places a block, so capture the position where
                // it lands instead of the clicked block.
                if (level != null && held != null && !held.isEmpty()
                                && held.getItem() instanceof net.minecraft.world.item.BlockItem) {
                        net.minecraft.world.level.block.state.BlockState st = level.getBlockState(clicked);
                        // Blocks with a menu or block entity keep the clicked position even when a
                        // block item is held. Holding a block against a chest captures the chest.
                        boolean hasMenu = st.getMenuProvider(level, clicked) != null;
                        boolean hasBE = st.hasBlockEntity();
                        if (!hasMenu && !hasBE) {
                                // A replaceable clicked block is overwritten in place; otherwise
                                // the block goes to the face-adjacent neighbour.
                                net.minecraft.core.BlockPos placedAt = st.canBeReplaced() ? clicked
                                                : clicked.relative(hit.getDirection());
                                me.belrovia.mods.windowedguis.client.window.WindowManager.captureInteractionPos(placedAt);
                                return;
                        }
                }
                // Every other click captures the clicked block itself.
                me.belrovia.mods.windowedguis.client.window.WindowManager.captureInteractionPos(clicked);
        }

        /**
         * Fires on right-click-on-entity.
         */
        @Inject(method = "interact", at = @At("HEAD"))
        private void windowedguis$captureEntityInteract(net.minecraft.world.entity.player.Player player,
                        net.minecraft.world.entity.Entity target,
                        net.minecraft.world.InteractionHand hand,
                        org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable<?> cir) {
                // Only the UUID is kept. A null target captures nothing.
                if (target != null) {
                        me.belrovia.mods.windowedguis.client.window.WindowManager
                                        .captureInteractionEntity(target.getUUID());
                }
        }

        /**
         * Fires on right-click at a specific point of an entity.
         */
        @Inject(method = "interactAt", at = @At("HEAD"))
        private void windowedguis$captureEntityInteractAt(net.minecraft.world.entity.player.Player player,
                        net.minecraft.world.entity.Entity target,
                        net.minecraft.world.phys.EntityHitResult hit,
                        net.minecraft.world.InteractionHand hand,
                        org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable<?> cir) {
                // Same capture as the plain entity interaction, so both entity paths feed one
                // value.
                if (target != null) {
                        me.belrovia.mods.windowedguis.client.window.WindowManager
                                        .captureInteractionEntity(target.getUUID());
                }
        }

        /**
         * Fires on item use. Captures the item TYPE held in the used hand.
         */
        @Inject(method = "useItem", at = @At("HEAD"))
        private void windowedguis$captureItemUse(net.minecraft.world.entity.player.Player player,
                        net.minecraft.world.InteractionHand hand,
                        org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable<?> cir) {
                // Null players and empty hands capture nothing.
                if (player == null)
                        return;
                net.minecraft.world.item.ItemStack stack = player.getItemInHand(hand);
                if (stack == null || stack.isEmpty())
                        return;
                // Only the item type is captured. Count and other stack data are dropped.
                me.belrovia.mods.windowedguis.client.window.WindowManager
                                .captureInteractionItem(stack.getItem());
        }

        // ================================================================
        // Inventory click sync + diagnostics
        // ================================================================
        /**
         * HEAD + RETURN on {@code handleInventoryMouseClick} - vanilla's outgoing path
         * for slot-click packets. Logs the active carried item before and after the click
         * and mirrors the post-click cursor to all tracked menus.
         */
        @org.spongepowered.asm.mixin.injection.Inject(method = "handleInventoryMouseClick", at = @At("HEAD"))
        private void windowedguis$beforeMouseClick(int containerId, int slotId, int button,
                        net.minecraft.world.inventory.ClickType type,
                        net.minecraft.world.entity.player.Player player,
                        org.spongepowered.asm.mixin.injection.callback.CallbackInfo ci) {
                // Any exception is swallowed, so the click itself always proceeds.
                try {
                        if (player == null || player.containerMenu == null) return;
                        // In creative, send the carried stack to the server before the click.
                        if (player.getAbilities().instabuild) {
                                // Taken from the active menu and sent with the click's container
                                // id. This happens at HEAD, before vanilla builds its click
                                // packet.
                                net.minecraft.world.item.ItemStack carried = player.containerMenu.getCarried();
                                me.belrovia.mods.windowedguis.net.WindowedGuisNet.sendSetCarried(containerId, carried);
                        }
                        me.belrovia.mods.windowedguis.WindowedGuisMod.debug(
                                "[WG-c-IMC] BEFORE id={} slot={} btn={} type={} activeMenu.id={} activeCarried={}",
                                containerId, slotId, button, type,
                                player.containerMenu.containerId,
                                windowedguis$itemStr(player.containerMenu.getCarried()));
                } catch (Throwable ignored) {}
        }

        /**
         * Runs at RETURN, so getCarried() reflects the click vanilla just applied locally.
         */
        @org.spongepowered.asm.mixin.injection.Inject(method = "handleInventoryMouseClick", at = @At("RETURN"))
        private void windowedguis$afterMouseClick(int containerId, int slotId, int button,
                        net.minecraft.world.inventory.ClickType type,
                        net.minecraft.world.entity.player.Player player,
                        org.spongepowered.asm.mixin.injection.callback.CallbackInfo ci) {
                try {
                        if (player == null || player.containerMenu == null) return;
                        me.belrovia.mods.windowedguis.WindowedGuisMod.debug(
                                "[WG-c-IMC] AFTER id={} slot={} activeMenu.id={} activeCarried={}",
                                containerId, slotId,
                                player.containerMenu.containerId,
                                windowedguis$itemStr(player.containerMenu.getCarried()));
                        // Mirror the post-click cursor to all tracked menus.
                        me.belrovia.mods.windowedguis.client.window.WindowManager
                                .broadcastCarriedToAll(player.containerMenu.getCarried());
                } catch (Throwable ignored) {}
        }

        /**
         * Used only for log text. Null and empty stacks both print as EMPTY.
         */
        private static String windowedguis$itemStr(net.minecraft.world.item.ItemStack s) {
                if (s == null || s.isEmpty()) return "EMPTY";
                return s.getCount() + "x " + me.belrovia.mods.windowedguis.compat.McCompat.itemPath(s);
        }
}
