/*
 * Keeps, per player, a map from container id to menu (ServerMenuTracker) so menus other than the
 * current containerMenu stay open on the server and keep syncing. Menus enter the map when
 * openMenu returns, or on a later tick if they became containerMenu some other way. Each tracked
 * menu gets a WindowedGuisSynchronizer. The close hooks cancel closes aimed at a tracked menu.
 * Each tick, every tracked menu other than the active one is broadcast, with a full resend every
 * 100 ticks. A menu is dropped when its broadcast asks to close, when it throws, or, if auto-close
 * is configured, when stillValid fails. The static BroadcastGuard flags carry close requests from
 * closeContainer back to the tick loop.
 */
package me.belrovia.mods.windowedguis.mixin;

import java.util.OptionalInt;

import me.belrovia.mods.windowedguis.WindowedGuisMod;
import me.belrovia.mods.windowedguis.server.BroadcastGuard;
import me.belrovia.mods.windowedguis.server.ServerMenuTracker;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.inventory.AbstractContainerMenu;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ServerPlayer.class)
public abstract class ServerPlayerMixin {

    // Set while openMenu runs so the closeContainer it triggers for the previous menu is skipped.
    @Unique private boolean windowedguis$suppressNextClose = false;

    /**
     * Runs before vanilla's openMenu body, so the flag is already up when that body closes the
     * previous menu.
     */
    @Inject(method = "openMenu", at = @At("HEAD"))
    private void windowedguis$beginOpenMenu(MenuProvider provider, CallbackInfoReturnable<OptionalInt> cir) {
        windowedguis$suppressNextClose = true;
    }

    /**
     * The flag is cleared here even if openMenu never called closeContainer, for example when no
     * menu was open before. Otherwise a later, real close would be swallowed.
     */
    @Inject(method = "openMenu", at = @At("RETURN"))
    private void windowedguis$trackNewMenu(MenuProvider provider, CallbackInfoReturnable<OptionalInt> cir) {
        windowedguis$suppressNextClose = false;
        try {
            ServerPlayer self = (ServerPlayer) (Object) this;
            AbstractContainerMenu m = self.containerMenu;
            // The player's own inventoryMenu is never tracked. If openMenu opened nothing,
            // containerMenu is still the earlier menu, so put returns that same instance and the
            // displaced != m test keeps it from being released.
            if (m != null && m != self.inventoryMenu) {
                AbstractContainerMenu displaced = ServerMenuTracker.getOrCreate(self).put(m.containerId, m);
                // Ids wrap around; an older menu still tracked under this id is released.
                if (displaced != null && displaced != m) displaced.removed(self);
                WindowedGuisMod.debug("[WG-server] tracked menu id={} class={}",
                        m.containerId, m.getClass().getSimpleName());

                // Done after tracking, so a menu that later stops being containerMenu still syncs
                // through a synchronizer bound to this player.
                windowedguis$forceWindowedGuisSynchronizer(self, m);
            }
        } catch (Throwable t) {
            // A failure here is only logged and does not change the OptionalInt that openMenu
            // returns.
            WindowedGuisMod.LOGGER.warn("[WG-server] trackNewMenu failed", t);
        }
    }

    @Unique
    private static void windowedguis$forceWindowedGuisSynchronizer(ServerPlayer player, AbstractContainerMenu menu) {
        try {
            me.belrovia.mods.windowedguis.mixin.accessor.AbstractContainerMenuAccessor acc =
                    (me.belrovia.mods.windowedguis.mixin.accessor.AbstractContainerMenuAccessor) menu;
            net.minecraft.world.inventory.ContainerSynchronizer current = acc.windowedguis$getSynchronizer();

            if (current instanceof me.belrovia.mods.windowedguis.server.WindowedGuisSynchronizer) return;
            // Sophisticated Core menus keep their own synchronizer.
            if (current != null) {
                String name = current.getClass().getName();
                // The match is on the class name string, so no compile-time dependency on that
                // library is needed.
                if (name.startsWith("net.p3pp3rf1y.sophisticatedcore.")) return;
            }

            me.belrovia.mods.windowedguis.server.WindowedGuisSynchronizer ours =
                    new me.belrovia.mods.windowedguis.server.WindowedGuisSynchronizer(player);
            acc.windowedguis$setSynchronizerField(ours);
            WindowedGuisMod.debug("[WG-server] forced WindowedGuisSynchronizer onto menu.id={} (was {})",
                    menu.containerId, current == null ? "null" : current.getClass().getSimpleName());
        } catch (Throwable t) {
            WindowedGuisMod.LOGGER.warn("[WG-server] forceWindowedGuisSynchronizer failed for menu.id="
                    + menu.containerId, t);
        }
    }

    /**
     * Unlike closeContainer, this hook ignores the suppress flag. It cancels only when the current
     * menu is the exact instance stored under its id, so a different menu that reuses a tracked id
     * is closed normally.
     */
    @Inject(method = "doCloseContainer", at = @At("HEAD"), cancellable = true)
    private void windowedguis$preserveTrackedOnDirectClose(CallbackInfo ci) {
        ServerPlayer self = (ServerPlayer) (Object) this;
        try {
            AbstractContainerMenu cm = self.containerMenu;
            WindowedGuisMod.debug("[WG-server] ServerPlayer.doCloseContainer called - containerMenu id={}",
                    cm != null ? cm.containerId : -1);
            if (cm == null || cm == self.inventoryMenu) return;
            java.util.Map<Integer, net.minecraft.world.inventory.AbstractContainerMenu> map =
                    me.belrovia.mods.windowedguis.server.ServerMenuTracker.get(self);
            // get, unlike getOrCreate, is checked for null here; a player with no map has nothing
            // to preserve.
            if (map == null) return;
            if (map.get(cm.containerId) == cm) {
                WindowedGuisMod.debug("[WG-server] doCloseContainer SKIPPED - preserving tracked windowed menu id={} (probably a mod bypassing openMenu calling doCloseContainer directly)",
                        cm.containerId);
                ci.cancel();
            }
        } catch (Throwable t) {
            WindowedGuisMod.LOGGER.warn("[WG-server] preserveTrackedOnDirectClose failed", t);
        }
    }

    /**
     * The checks run in a fixed order. First the one-shot suppression from openMenu, then a close
     * raised inside the tick loop's broadcast, and then a close aimed at a tracked menu. Only an
     * untracked menu reaches vanilla's close.
     */
    @Inject(method = "closeContainer", at = @At("HEAD"), cancellable = true)
    private void windowedguis$onCloseContainer(CallbackInfo ci) {
        // The flag is cleared on first use, so only the first close during an openMenu call is
        // skipped.
        if (windowedguis$suppressNextClose) {
            windowedguis$suppressNextClose = false;
            ci.cancel();
            return;
        }
        // This is set before the loop check. The tick loop resets it to false just before each
        // broadcast, so when it reads true afterwards, that broadcast asked to close.
        BroadcastGuard.closeRequestedDuringBroadcast = true;
        // The close is cancelled here because containerMenu is the wrong menu at this point. The
        // tick loop removes the broadcasting menu itself.
        if (BroadcastGuard.inTrackedBroadcastLoop) {
            WindowedGuisMod.debug("[WG-server] ServerPlayer.closeContainer called inside tracked broadcast - CANCELLED (let the broadcast wrapper close the right menu instead)");
            ci.cancel();
            return;
        }
        ServerPlayer self = (ServerPlayer) (Object) this;
        AbstractContainerMenu cm = self.containerMenu;
        if (cm != null && cm != self.inventoryMenu) {
            java.util.Map<Integer, AbstractContainerMenu> tracked =
                me.belrovia.mods.windowedguis.server.ServerMenuTracker.get(self);
            if (tracked != null && tracked.get(cm.containerId) == cm) {
                WindowedGuisMod.debug("[WG-server] closeContainer CANCELLED for tracked windowed menu id={} - vanilla sends the close packet before doCloseContainer, which would have made the client discard a window the server is still holding",
                        cm.containerId);
                ci.cancel();
                return;
            }
        }
        WindowedGuisMod.debug("[WG-server] ServerPlayer.closeContainer called");
    }

    /**
     * This counter only advances on ticks where the player has tracked menus.
     */
    @Unique private int windowedguis$periodicSyncTick = 0;

    @Inject(method = "tick", at = @At("HEAD"))
    private void windowedguis$tickAllMenus(CallbackInfo ci) {
        ServerPlayer self = (ServerPlayer) (Object) this;

        try {
            try {
                // The connection exposes this only if it implements MenuSwapHolder. The restore
                // runs first, so the late-tracking below sees containerMenu after the restore. Any
                // error is ignored so the rest of the tick still runs.
                if (self.connection
                        instanceof me.belrovia.mods.windowedguis.server.MenuSwapHolder h) {
                    h.windowedguis$restoreSwappedMenu();
                }
            } catch (Throwable ignored) {}

            // Track menus that were opened without going through openMenu.
            AbstractContainerMenu active = self.containerMenu;
            if (active != null && active != self.inventoryMenu) {
                java.util.Map<Integer, AbstractContainerMenu> map =
                        me.belrovia.mods.windowedguis.server.ServerMenuTracker.getOrCreate(self);
                // Compared by identity, so a menu that reuses the id of a tracked entry replaces
                // it, and the older one is released.
                AbstractContainerMenu displaced = map.get(active.containerId);
                if (displaced != active) {
                    if (displaced != null) displaced.removed(self);
                    map.put(active.containerId, active);
                    // When slots is null, -1 is logged instead of a size.
                    int slotCount = active.slots == null ? -1 : active.slots.size();
                    WindowedGuisMod.debug("[WG-server] late-tracked menu id={} class={} slots={} (bypassed openMenu)",
                            active.containerId, active.getClass().getSimpleName(), slotCount);
                    if (active.slots != null) {
                        StringBuilder sb = new StringBuilder();
                        // At most the first 10 slots are sampled. For a 27-slot chest, slots 0 to
                        // 9 are logged, for example "0:EMPTY 1:5x..." .
                        int n = Math.min(active.slots.size(), 10);
                        for (int i = 0; i < n; i++) {
                            net.minecraft.world.item.ItemStack s = active.slots.get(i).getItem();
                            sb.append(i).append(':');
                            if (s.isEmpty()) sb.append("EMPTY");
                            else sb.append(s.getCount()).append('x').append(
                                    me.belrovia.mods.windowedguis.compat.McCompat.itemPath(s));
                            sb.append(' ');
                        }
                        WindowedGuisMod.debug("[WG-server] late-tracked id={} slot-sample: {}",
                                active.containerId, sb);
                    }
                    windowedguis$forceWindowedGuisSynchronizer(self, active);
                }
            }
        } catch (Throwable t) {
            WindowedGuisMod.LOGGER.warn("[WG-server] late-track failed", t);
        }

        java.util.Map<Integer, AbstractContainerMenu> menus;
        try {
            menus = me.belrovia.mods.windowedguis.server.ServerMenuTracker.get(self);
        } catch (Throwable t) {
            // If fetching the map fails, all syncing is skipped for this tick.
            return;
        }
        if (menus == null || menus.isEmpty()) {
            return;
        }

        // Every 100 ticks resend the full contents of each tracked menu.
        boolean fullSync = (++windowedguis$periodicSyncTick % 100) == 0;

        // An explicit iterator is used so entries can be dropped with it.remove() during the loop
        // without a ConcurrentModificationException.
        java.util.Iterator<java.util.Map.Entry<Integer, AbstractContainerMenu>> it = menus.entrySet().iterator();
        while (it.hasNext()) {
            java.util.Map.Entry<Integer, AbstractContainerMenu> e = it.next();
            AbstractContainerMenu m = e.getValue();
            try {
                // The synchronizer is reapplied every tick in case something has replaced it since
                // the menu was tracked.
                windowedguis$forceWindowedGuisSynchronizer(self, m);

                if (m != self.containerMenu) {
                    // The flag is cleared right before the broadcast, so only a close triggered by
                    // this menu's broadcastChanges is counted.
                    me.belrovia.mods.windowedguis.server.BroadcastGuard.closeRequestedDuringBroadcast = false;
                    me.belrovia.mods.windowedguis.server.BroadcastGuard.inTrackedBroadcastLoop = true;
                    try {
                        m.broadcastChanges();
                    } finally {
                        me.belrovia.mods.windowedguis.server.BroadcastGuard.inTrackedBroadcastLoop = false;
                    }
                    if (me.belrovia.mods.windowedguis.server.BroadcastGuard.closeRequestedDuringBroadcast) {
                        WindowedGuisMod.debug("[WG-server] dropping tracked menu id={} - its broadcastChanges triggered closeContainer",
                                m.containerId);
                        // Dropping a menu takes three steps: release it server-side, tell the
                        // client to close that id, and remove it from the map. Each step's failure
                        // is ignored so the other steps still run.
                        try { m.removed(self); } catch (Throwable ignored) {}
                        try { self.connection.send(new net.minecraft.network.protocol.game.ClientboundContainerClosePacket(m.containerId)); }
                        catch (Throwable ignored) {}
                        it.remove();
                        continue;
                    }
                }

                // fullSync is true when the counter reaches 100, 200 and so on, so each tracked
                // menu, the active one included, is resent in full about every 100 ticks.
                if (fullSync) {
                    try { m.sendAllDataToRemote(); } catch (Throwable ignored) {}
                }

                // Only the sign of the configured distance matters here; any value above zero
                // turns the check on, and stillValid decides. The active menu is never
                // auto-closed.
                double cfgDist = me.belrovia.mods.windowedguis.config.WindowedGuisServerConfig.autoCloseDistance;
                if (cfgDist > 0.0
                        && m != self.containerMenu
                        && !m.stillValid(self)) {
                    WindowedGuisMod.debug("[WG-server] auto-closing tracked menu id={} class={}"
                            + " - stillValid()==false", m.containerId, m.getClass().getSimpleName());
                    m.removed(self);
                    self.connection.send(new net.minecraft.network.protocol.game.ClientboundContainerClosePacket(m.containerId));
                    it.remove();
                }
            } catch (Throwable t) {
                // The active menu is kept even when it throws, since it is still containerMenu.
                // Any other menu is dropped the same way as a menu that closed itself.
                if (m != self.containerMenu) {
                    WindowedGuisMod.LOGGER.warn("[WG-server] dropping tracked menu id="
                            + m.containerId + " class=" + m.getClass().getSimpleName()
                            + " - it threw during the per-tick sync", t);
                    try { m.removed(self); } catch (Throwable ignored) {}
                    try { self.connection.send(new net.minecraft.network.protocol.game.ClientboundContainerClosePacket(m.containerId)); }
                    catch (Throwable ignored) {}
                    it.remove();
                } else {
                    WindowedGuisMod.LOGGER.warn("[WG-server] active menu id="
                            + m.containerId + " threw during the per-tick sync (kept)", t);
                }
            }
        }
    }
}
