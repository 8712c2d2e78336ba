/*
 * Routes container packets on the server to the menu their container id names, even when that menu
 * is not the player's active containerMenu. For click and button-click packets, a hook that runs
 * after the handler has moved to the server thread looks the id up in ServerMenuTracker, or maps
 * id 0 to inventoryMenu, and installs that menu as containerMenu for the handler. The matching
 * RETURN hook then shares the cursor stack and broadcasts changes to the other menus, and puts the
 * previous menu back. savedMenu is the only state that passes between the pre and post hooks, and
 * a swap left behind is cleared when the next swap starts and at every listener tick. Close
 * packets for tracked ids are handled and cancelled here, creative-slot packets spread the
 * inventory cursor stack to every menu, and clicks on slots that StorageMenuLockGuard reports as
 * locked are cancelled after the inventory is resent.
 */
package me.belrovia.mods.windowedguis.mixin;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import me.belrovia.mods.windowedguis.WindowedGuisMod;
import me.belrovia.mods.windowedguis.compat.McCompat;
import me.belrovia.mods.windowedguis.compat.sophisticatedcore.StorageMenuLockGuard;
import me.belrovia.mods.windowedguis.server.BroadcastGuard;
import me.belrovia.mods.windowedguis.server.MenuSwapHolder;
import me.belrovia.mods.windowedguis.server.ServerMenuTracker;

import net.minecraft.network.protocol.game.ClientboundContainerClosePacket;
import net.minecraft.network.protocol.game.ServerboundContainerButtonClickPacket;
import net.minecraft.network.protocol.game.ServerboundContainerClickPacket;
import net.minecraft.network.protocol.game.ServerboundContainerClosePacket;
import net.minecraft.network.protocol.game.ServerboundSetCreativeModeSlotPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Routes container packets to whichever server-side menu currently backs them. */
@Mixin(ServerGamePacketListenerImpl.class)
public abstract class ServerGamePacketListenerImplMixin implements MenuSwapHolder {

    // Logged once when the mixin class is loaded.
    static {
        WindowedGuisMod.debug("[WG-server] ServerGamePacketListenerImplMixin <clinit> reached");
    }

    /**
     * Because this counter is static it is shared by all listener instances, so it counts ticks
     * across every connection rather than for one player.
     */
    @Unique private static final AtomicInteger windowedguis$tickCounter
            = new AtomicInteger();

    /** Each handler first hands a packet that arrives on the network thread to the server thread;
     *  the hooks placed after that call run on the server thread alone. */
    @Unique
    private static final String windowedguis$ON_SERVER_THREAD = "Lnet/minecraft/network/protocol/PacketUtils;ensureRunningOnSameThread"
            + "(Lnet/minecraft/network/protocol/Packet;Lnet/minecraft/network/PacketListener;Lnet/minecraft/server/level/ServerLevel;)V";

    /**
     * The menu that was active before a packet handler swapped a tracked menu in, or
     * {@code null} when no swap is in effect. See {@link MenuSwapHolder} and
     * {@link #windowedguis$restoreSwappedMenu()}.
     */
    @Unique private AbstractContainerMenu windowedguis$savedMenu;

    /**
     * Turns any failure of getPlayer into null, so every caller checks for null and skips its work
     * instead of failing the packet.
     */
    @Unique
    private ServerPlayer windowedguis$getPlayer() {
        try {
            return ((ServerGamePacketListenerImpl) (Object) this).getPlayer();
        } catch (Throwable t) {
            return null;
        }
    }

    /** Menu to swap in for {@code containerId}, or {@code null} to leave {@code containerMenu} alone. */
    @Unique
    private AbstractContainerMenu windowedguis$resolveTarget(int containerId) {
        ServerPlayer player = windowedguis$getPlayer();
        if (player == null) return null;
        try {
            // Id 0 always resolves to the player's inventory when another menu is active. For
            // example, with a chest open as id 3, a click packet for id 0 swaps inventoryMenu in
            // so that the click lands on the inventory and not on the chest.
            if (containerId == 0 && player.containerMenu != player.inventoryMenu) {
                return player.inventoryMenu;
            }
            Map<Integer, AbstractContainerMenu> tracked
                    = ServerMenuTracker.get(player);
            // With no tracker for this player there is nothing to route, so the handler works on
            // the active menu as vanilla would.
            if (tracked == null) return null;
            // Example: with a tracker of {5: furnace menu} and a chest active as id 3, a packet
            // for id 5 returns the furnace menu, while a packet for id 7 returns null and leaves
            // containerMenu alone.
            AbstractContainerMenu target = tracked.get(containerId);
            // Already the active menu - no swap needed.
            if (target == null || target == player.containerMenu) return null;
            return target;
        } catch (Throwable t) {
            // Any failure here means no swap, so the packet falls back to the active menu.
            return null;
        }
    }

    /**
     * A null target records nothing, so the matching swapOut does nothing either. Otherwise the
     * active menu is kept in savedMenu, where swapOut and syncCarriedToAll read it later.
     */
    @Unique
    private void windowedguis$swapIn(AbstractContainerMenu target) {
        // Defensive: clear a leak from a previous invocation before writing the new swap.
        windowedguis$restoreSwappedMenu();
        if (target == null) return;
        ServerPlayer player = windowedguis$getPlayer();
        if (player == null) return;
        windowedguis$savedMenu = player.containerMenu;
        player.containerMenu = target;
    }

    /** Symmetric twin of {@link #windowedguis$swapIn(AbstractContainerMenu)}. */
    @Unique
    private void windowedguis$swapOut() {
        // savedMenu is cleared even when the player cannot be found, so a stale menu is never
        // restored on a later call.
        if (windowedguis$savedMenu != null) {
            ServerPlayer player = windowedguis$getPlayer();
            if (player != null) {
                try {
                    player.containerMenu = windowedguis$savedMenu;
                } catch (Throwable ignored) {}
            }
            windowedguis$savedMenu = null;
        }
    }

    /**
     * A non-null savedMenu at this point means a RETURN hook did not run for an earlier packet.
     * The warning is logged and the old menu restored. swapIn and the tick hook both call this,
     * and it is the public MenuSwapHolder entry point.
     */
    @Override
    public void windowedguis$restoreSwappedMenu() {
        if (windowedguis$savedMenu == null) return;
        WindowedGuisMod.LOGGER.warn("[WG-server] a packet handler exited without restoring the active menu (id={}); restoring it before the container validity check",
                windowedguis$savedMenu.containerId);
        windowedguis$swapOut();
    }

    @Inject(method = "tick", at = @At("HEAD"))
    private void windowedguis$listenerTick(CallbackInfo ci) {
        // Backstop: heal a swap left behind by a handler that exited without restoring it.
        windowedguis$restoreSwappedMenu();
        int n = windowedguis$tickCounter.incrementAndGet();
        // Logs on the first tick and then on every 200th, for example at counts 1, 200 and 400.
        if (n == 1 || n % 200 == 0) {
            WindowedGuisMod.debug("[WG-server] listener tick #{} (mixin is alive)", n);
        }
    }

    /**
     * Refuse the click for slots locked by an open windowed storage menu, and resend the
     * inventory so the client drops its prediction.
     */
    @Inject(method = "handleContainerClick", at = @At(value = "INVOKE", target = windowedguis$ON_SERVER_THREAD, shift = At.Shift.AFTER),
            cancellable = true)
    private void windowedguis$enforceStorageItemLock(ServerboundContainerClickPacket packet, CallbackInfo ci) {
        ServerPlayer sp = windowedguis$getPlayer();
        if (sp == null) return;
        // StorageMenuLockGuard decides from the packet's container id and slot number whether the
        // click may go ahead. A blocked click never reaches the vanilla handler.
        if (StorageMenuLockGuard.isClickBlockedByOpenStorage(
                sp, packet.getContainerId(), packet.getSlotNum())) {
            WindowedGuisMod.debug("[WG-server] handleContainerClick BLOCKED - slot {} is locked by an open windowed StorageContainerMenuBase", packet.getSlotNum());
            try {
                // Sending the inventory menu's full state overwrites the slot and cursor that the
                // client has already changed locally. If the resend throws, the click is still
                // cancelled.
                sp.inventoryMenu.sendAllDataToRemote();
            } catch (Throwable ignored) {}
            ci.cancel();
        }
    }

    @Inject(method = "handleContainerClick", at = @At(value = "INVOKE", target = windowedguis$ON_SERVER_THREAD, shift = At.Shift.AFTER))
    private void windowedguis$preClick(ServerboundContainerClickPacket packet, CallbackInfo ci) {
        ServerPlayer player = windowedguis$getPlayer();
        WindowedGuisMod.debug("[WG-s-CLK-PRE] pkt.id={} pkt.slot={} pkt.btn={} pkt.type={} pkt.stateId={} pkt.carried={} server.activeMenu.id={} server.activeCarried={}",
                packet.getContainerId(), packet.getSlotNum(), packet.getButtonNum(),
                packet.getClickType(), packet.getStateId(),
                windowedguis$itemStr(packet.getCarriedItem()),
                (player != null && player.containerMenu != null) ? player.containerMenu.containerId : -1,
                (player != null && player.containerMenu != null)
                        ? windowedguis$itemStr(player.containerMenu.getCarried()) : "?");
        try {
            // Done before the vanilla handler, which works on player.containerMenu, so that it applies
            // the click to the tracked menu with the packet's id. The RETURN injection undoes it.
            windowedguis$swapIn(windowedguis$resolveTarget(packet.getContainerId()));
        } catch (Throwable t) {
            // A failed swap is only logged, and the vanilla handler then applies the click to
            // whichever menu is active.
            WindowedGuisMod.LOGGER.warn("[WG-s-CLK-PRE] failed", t);
        }
    }

    @Inject(method = "handleContainerClick", at = @At("RETURN"))
    private void windowedguis$postClick(ServerboundContainerClickPacket packet, CallbackInfo ci) {
        try {
            ServerPlayer player = windowedguis$getPlayer();
            if (player != null && player.containerMenu != null) {
                // containerMenu is still the swapped-in menu at this point, so this is the menu
                // the click actually hit, and its cursor stack is the one that every other menu is
                // given.
                AbstractContainerMenu clickedMenu = player.containerMenu;
                ItemStack carried = clickedMenu.getCarried();
                WindowedGuisMod.debug("[WG-s-CLK-POST] clickedMenu.id={} carriedAfter={}",
                        clickedMenu.containerId, windowedguis$itemStr(carried));
                // The cursor stack is copied to the other menus before they broadcast, so their
                // broadcasts see the stack this click left rather than an older one.
                windowedguis$syncCarriedToAll(player, clickedMenu, carried);
                windowedguis$broadcastChangesExcept(player, clickedMenu);
            }
        } catch (Throwable t) {
            WindowedGuisMod.LOGGER.warn("[WG-s-CLK-POST] failed", t);
        }
        // Unconditional: always balance the pre-inject swap, even if the try above bailed early.
        try {
            windowedguis$swapOut();
        } catch (Throwable ignored) {
        }
    }

    /**
     * broadcastChanges on every tracked menu and inventoryMenu, except {@code except}. A tracked
     * menu whose broadcast requested a close is removed and closed on the client.
     */
    @Unique
    private void windowedguis$broadcastChangesExcept(ServerPlayer player,
            AbstractContainerMenu except) {
        StringBuilder ids = new StringBuilder();
        Map<Integer, AbstractContainerMenu> menus
                = ServerMenuTracker.get(player);
        if (menus != null) {
            Iterator<Map.Entry<Integer, AbstractContainerMenu>> it
                    = menus.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<Integer, AbstractContainerMenu> e = it.next();
                AbstractContainerMenu m = e.getValue();
                if (m == except) continue;
                // The flag is reset before each menu so that a close request read after the call
                // belongs to this menu alone. inTrackedBroadcastLoop marks the call as coming from
                // this loop.
                BroadcastGuard.closeRequestedDuringBroadcast = false;
                BroadcastGuard.inTrackedBroadcastLoop = true;
                try {
                    m.broadcastChanges();
                    ids.append(m.containerId).append(',');
                } catch (Throwable ignored) {
                } finally {
                    // Cleared in finally, so a broadcast that throws does not leave the loop flag
                    // set for later code.
                    BroadcastGuard.inTrackedBroadcastLoop = false;
                }
                if (BroadcastGuard.closeRequestedDuringBroadcast) {
                    WindowedGuisMod.debug(
                            "[WG-s-BCAST] dropping tracked menu id={} - broadcast triggered closeContainer",
                            m.containerId);
                    try {
                        // The closed menu is removed on the server, the client is told to close
                        // it, and the entry is dropped through the iterator, which keeps the map
                        // iteration valid. Each step's failure is ignored so the next step still
                        // runs.
                        m.removed(player);
                    } catch (Throwable ignored) {
                    }
                    try {
                        player.connection.send(new ClientboundContainerClosePacket(m.containerId));
                    } catch (Throwable ignored) {
                    }
                    it.remove();
                }
            }
        }
        // inventoryMenu is broadcast last, and its close-request flag is not checked, so it is
        // never dropped by this method.
        if (player.inventoryMenu != except) {
            BroadcastGuard.inTrackedBroadcastLoop = true;
            try {
                player.inventoryMenu.broadcastChanges();
                ids.append("inv,");
            } catch (Throwable ignored) {
            } finally {
                BroadcastGuard.inTrackedBroadcastLoop = false;
            }
        }
        WindowedGuisMod.debug("[WG-s-BCAST] forced on=[{}]", ids);
    }

    @Unique
    private static String windowedguis$itemStr(ItemStack s) {
        // A null stack and an empty stack both print EMPTY. Otherwise the count comes first, so 16
        // items print as "16x " followed by McCompat.itemPath.
        if (s == null || s.isEmpty()) return "EMPTY";
        return s.getCount() + "x " + McCompat.itemPath(s);
    }

    /**
     * setCarried with a copy of {@code carried} on every tracked menu, inventoryMenu and the
     * swapped-out menu, except {@code except}.
     */
    @Unique
    private void windowedguis$syncCarriedToAll(ServerPlayer player,
            AbstractContainerMenu except,
            ItemStack carried) {
        StringBuilder ids = new StringBuilder();
        Map<Integer, AbstractContainerMenu> menus
                = ServerMenuTracker.get(player);
        if (menus != null) {
            for (AbstractContainerMenu m : menus.values()) {
                if (m == except) continue;
                try {
                    // Each menu gets its own copy, so a later change to one menu's cursor stack
                    // does not alter another menu's.
                    m.setCarried(carried.copy());
                    ids.append(m.containerId).append(',');
                } catch (Throwable ignored) {}
            }
        }
        if (player.inventoryMenu != except) {
            try {
                player.inventoryMenu.setCarried(carried.copy());
                ids.append("inv,");
            } catch (Throwable ignored) {}
        }
        // The menu swapped out for this packet gets the same cursor stack.
        if (windowedguis$savedMenu != null && windowedguis$savedMenu != except
                && windowedguis$savedMenu != player.inventoryMenu) {
            // The inventoryMenu check in the condition avoids giving the inventory a second copy
            // when it was the menu that was swapped out.
            try {
                windowedguis$savedMenu.setCarried(carried.copy());
                ids.append("saved,");
            } catch (Throwable ignored) {}
        }
        WindowedGuisMod.debug("[WG-s-CARRY-SYNC] from={} item={} synced=[{}]",
                except.containerId, windowedguis$itemStr(carried), ids);
    }

    @Inject(method = "handleContainerButtonClick", at = @At(value = "INVOKE", target = windowedguis$ON_SERVER_THREAD, shift = At.Shift.AFTER))
    private void windowedguis$preButtonClick(ServerboundContainerButtonClickPacket packet,
                                             CallbackInfo ci) {
        try {
            // Uses the same swap as clicks, keyed by the packet's containerId, so the vanilla id
            // check and button handling see the tracked menu. Errors are swallowed, which leaves
            // no swap in place.
            windowedguis$swapIn(windowedguis$resolveTarget(packet.containerId()));
        } catch (Throwable ignored) {}
    }

    @Inject(method = "handleContainerButtonClick", at = @At("RETURN"))
    private void windowedguis$postButtonClick(ServerboundContainerButtonClickPacket packet,
                                              CallbackInfo ci) {
        try {
            ServerPlayer player = windowedguis$getPlayer();
            if (player != null && player.containerMenu != null) {
                // No cursor sync happens here. Only the menus other than the one that took the
                // button are broadcast.
                windowedguis$broadcastChangesExcept(player, player.containerMenu);
            }
        } catch (Throwable ignored) {}
        // Unconditional: always balance the pre-inject swap, even if the try above bailed early.
        try {
            windowedguis$swapOut();
        } catch (Throwable ignored) {
        }
    }

    /** Runs after the original returns so the slot and carried write both land first. */
    @Inject(method = "handleSetCreativeModeSlot", at = @At("RETURN"))
    private void windowedguis$afterCreativeSlot(
            ServerboundSetCreativeModeSlotPacket packet,
            CallbackInfo ci) {
        try {
            ServerPlayer player = windowedguis$getPlayer();
            if (player == null) return;
            // Creative slot packets act on inventoryMenu, so its cursor stack is the source that
            // is spread to every tracked menu.
            ItemStack carried = player.inventoryMenu.getCarried();
            WindowedGuisMod.debug("[WG-s-CREATIVE] handleSetCreativeModeSlot slot={} -> broadcast carried={} to all menus",
                    packet.slotNum(),
                    carried == null || carried.isEmpty() ? "EMPTY"
                                                          : carried.getCount() + "x " + McCompat.itemPath(carried));
            windowedguis$syncCarriedToAll(player, player.inventoryMenu, carried);
            windowedguis$broadcastChangesExcept(player, player.inventoryMenu);
        } catch (Throwable t) {
            WindowedGuisMod.LOGGER.warn("[WG-s-CREATIVE] afterCreativeSlot failed", t);
        }
    }

    @Inject(method = "handleContainerClose", at = @At(value = "INVOKE", target = windowedguis$ON_SERVER_THREAD, shift = At.Shift.AFTER),
            cancellable = true)
    private void windowedguis$routeClose(ServerboundContainerClosePacket packet,
                                         CallbackInfo ci) {
        WindowedGuisMod.debug("[WG-server] handleContainerClose ENTRY id={}", packet.getContainerId());
        ServerPlayer player = windowedguis$getPlayer();
        if (player == null) {
            WindowedGuisMod.LOGGER.warn("[WG-server] handleContainerClose: player is null");
            return;
        }
        try {
            int id = packet.getContainerId();
            Map<Integer, AbstractContainerMenu> tracked
                    = ServerMenuTracker.get(player);
            WindowedGuisMod.debug("[WG-server] handleContainerClose id={} trackerKeys={} serverContainerMenu={}",
                    id,
                    tracked != null ? tracked.keySet() : "<no-tracker>",
                    (player.containerMenu != null)
                            ? (player.containerMenu.containerId + "/" + player.containerMenu.getClass().getSimpleName())
                            : "null");
            // Without a tracker the close packet is left entirely to vanilla.
            if (tracked == null) return;
            AbstractContainerMenu target = tracked.get(id);
            if (target == null) {
                // id 0 is the player's own inventory; letting vanilla handle it would close the
                // active menu, so cancel.
                if (id == 0) {
                    WindowedGuisMod.debug("[WG-server] handleContainerClose: id 0 close cancelled (would have closed active menu)");
                    ci.cancel();
                    return;
                }
                WindowedGuisMod.debug("[WG-server] handleContainerClose: id {} not in tracker, falling through to vanilla", id);
                // An unknown nonzero id is left to vanilla unchanged.
                return;
            }
            try {
                // removed runs on the tracked menu even when another menu is active. If it throws,
                // the error is logged and the tracker entry is still dropped.
                target.removed(player);
                WindowedGuisMod.debug("[WG-server] target.removed() ran for id={}", id);
            } catch (Throwable t) {
                WindowedGuisMod.LOGGER.warn("[WG-server] target.removed() threw", t);
            }
            tracked.remove(id);
            // If the closed menu was the active one, the inventory becomes active so that
            // containerMenu does not keep pointing at a removed menu.
            if (player.containerMenu == target) {
                player.containerMenu = player.inventoryMenu;
            }
            // The close is done; vanilla's doCloseContainer would close the active menu as well.
            ci.cancel();
        } catch (Throwable t) {
            // A failure before the cancel leaves the packet uncancelled, so vanilla's own close
            // handling then runs.
            WindowedGuisMod.LOGGER.warn("[WG-server] routeClose failed", t);
        }
    }
}
