package me.belrovia.mods.windowedguis.mixin;

import me.belrovia.mods.windowedguis.client.window.WindowManager;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.game.ClientboundContainerClosePacket;
import net.minecraft.network.protocol.game.ClientboundContainerSetContentPacket;
import net.minecraft.network.protocol.game.ClientboundContainerSetDataPacket;
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.world.inventory.AbstractContainerMenu;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;

/**
 * Routes container packets whose id belongs to a tracked background window, so those windows keep
 * updating while another menu is active.
 */
@Mixin(ClientPacketListener.class)
public abstract class ClientPacketListenerMixin {

    /** Each handler first hands a packet that arrives on the network thread to the client thread;
     *  the hooks below run after that call, on the client thread alone. */
    @Unique
    private static final String windowedguis$ON_CLIENT_THREAD = "Lnet/minecraft/network/protocol/PacketUtils;ensureRunningOnSameThread"
            + "(Lnet/minecraft/network/protocol/Packet;Lnet/minecraft/network/PacketListener;Lnet/minecraft/util/thread/BlockableEventLoop;)V";

    /** Logs which containerId the server tells us to close, alongside the active menu's id.
     *  A tracked background menu is closed here alone: vanilla would close the whole desktop. */
    @Inject(method = "handleContainerClose", at = @At(value = "INVOKE", target = windowedguis$ON_CLIENT_THREAD, shift = At.Shift.AFTER),
            cancellable = true)
    private void windowedguis$routeServerClose(ClientboundContainerClosePacket packet,
                                                org.spongepowered.asm.mixin.injection.callback.CallbackInfo ci) {
        Minecraft mc = Minecraft.getInstance();
        // -99 means no player or no menu. It is kept apart from the -1 cursor id so the id
        // comparisons below do not treat it as a real container.
        int activeId = (mc.player != null && mc.player.containerMenu != null)
                ? mc.player.containerMenu.containerId : -99;
        me.belrovia.mods.windowedguis.WindowedGuisMod.debug(
                "[WG-c-RCV-CLOSE] from-server id={} (activeContainerMenu.id={})",
                packet.getContainerId(), activeId);
        if (packet.getContainerId() != activeId
                && WindowManager.findMenuByContainerId(packet.getContainerId()) != null) {
            WindowManager.handleServerClose(packet.getContainerId());
            ci.cancel();
        }
    }

    /**
     * Runs after vanilla has processed the close, so WindowManager sees the post-close state.
     */
    @Inject(method = "handleContainerClose", at = @At("RETURN"))
    private void windowedguis$onServerClose(ClientboundContainerClosePacket packet,
                                             org.spongepowered.asm.mixin.injection.callback.CallbackInfo ci) {
        WindowManager.handleServerClose(packet.getContainerId());
    }

    /** Multiplexer: route server-pushed slot updates by their actual containerId.
     *  <ul>
     *    <li>id == -1: cursor / carried slot, mirrored to all tracked menus.</li>
     *    <li>id &lt;= 0: vanilla handler.</li>
     *    <li>id not tracked: vanilla handler.</li>
     *    <li>id matches the ACTIVE container: vanilla handler.</li>
     *    <li>id matches a TRACKED background menu: apply directly to that menu's slot,
     *        bypassing vanilla.</li>
     *  </ul> */
    @Inject(method = "handleContainerSetSlot", at = @At(value = "INVOKE", target = windowedguis$ON_CLIENT_THREAD, shift = At.Shift.AFTER),
            cancellable = true)
    private void windowedguis$routeSetSlot(ClientboundContainerSetSlotPacket packet,
                                            org.spongepowered.asm.mixin.injection.callback.CallbackInfo ci) {
        int id = packet.getContainerId();
        Minecraft mc = Minecraft.getInstance();
        int activeId = (mc.player != null && mc.player.containerMenu != null)
                ? mc.player.containerMenu.containerId : -99;
        me.belrovia.mods.windowedguis.WindowedGuisMod.debug(
                "[WG-c-RCV-SLOT] id={} slot={} stateId={} item={} (active={})",
                id, packet.getSlot(), packet.getStateId(),
                windowedguis$itemStr(packet.getItem()), activeId);
        // Cursor / carried item (containerId -1): mirror to all tracked menus, then let
        // vanilla handle it as well.
        if (id == -1) {
            // Returns without cancelling, so vanilla also sets the active menu's carried stack.
            WindowManager.broadcastCarriedToAll(packet.getItem());
            return;
        }
        // Id 0 is the player's inventory menu. Other non-positive ids also stay with vanilla.
        if (id <= 0) {
            me.belrovia.mods.windowedguis.WindowedGuisMod.debug(
                    "[WG-c-RCV-SLOT] id<=0 - letting vanilla handle (inventoryMenu route)");
            return;
        }
        // If none of our tracked menus own this id, the vanilla handler is the right path.
        AbstractContainerMenu menu = WindowManager.findMenuByContainerId(id);
        if (menu == null) {
            me.belrovia.mods.windowedguis.WindowedGuisMod.debug(
                    "[WG-c-RCV-SLOT] no tracked menu for id={} - letting vanilla handle", id);
            return;
        }
        // The ACTIVE container goes through vanilla.
        if (mc.player != null && id == activeId) {
            me.belrovia.mods.windowedguis.WindowedGuisMod.debug(
                    "[WG-c-RCV-SLOT] id={} is active - letting vanilla handle", id);
            return;
        }
        // TRACKED background menu: apply the slot directly and skip vanilla.
        try {
            // Only reached for a tracked menu that is not active. setItem also stores the packet's
            // stateId on that menu.
            menu.setItem(packet.getSlot(), packet.getStateId(), packet.getItem());
            me.belrovia.mods.windowedguis.WindowedGuisMod.debug(
                    "[WG-c-RCV-SLOT] routed to tracked menu id={} class={} slot={}",
                    id, menu.getClass().getSimpleName(), packet.getSlot());
        } catch (Throwable t) {
            me.belrovia.mods.windowedguis.WindowedGuisMod.LOGGER.warn(
                    "[WG-c-RCV-SLOT] setItem threw for tracked menu id=" + id, t);
        }
        // Cancels even after a failure, because the packet belongs to a background menu and not
        // the active one.
        ci.cancel();
    }

    /**
     * Used only for log text. Null and empty stacks both print as EMPTY.
     */
    private static String windowedguis$itemStr(net.minecraft.world.item.ItemStack s) {
        if (s == null || s.isEmpty()) return "EMPTY";
        return s.getCount() + "x " + me.belrovia.mods.windowedguis.compat.McCompat.itemPath(s);
    }

    /** Multiplexer: full-content snapshot. Applied directly only when the id matches
     *  one of our tracked background menus; everything else goes to vanilla. */
    @Inject(method = "handleContainerContent", at = @At(value = "INVOKE", target = windowedguis$ON_CLIENT_THREAD, shift = At.Shift.AFTER),
            cancellable = true)
    private void windowedguis$routeContent(ClientboundContainerSetContentPacket packet,
                                            org.spongepowered.asm.mixin.injection.callback.CallbackInfo ci) {
        int id = packet.getContainerId();
        Minecraft mc = Minecraft.getInstance();
        int activeId = (mc.player != null && mc.player.containerMenu != null)
                ? mc.player.containerMenu.containerId : -99;
        me.belrovia.mods.windowedguis.WindowedGuisMod.debug(
                "[WG-c-RCV-CONTENT] id={} stateId={} slots={} carried={} (active={})",
                id, packet.getStateId(), packet.getItems().size(),
                windowedguis$itemStr(packet.getCarriedItem()), activeId);
        if (id <= 0) {
            me.belrovia.mods.windowedguis.WindowedGuisMod.debug(
                    "[WG-c-RCV-CONTENT] id<=0 - letting vanilla handle");
            return;
        }
        // ACTIVE path: let vanilla process.
        if (mc.player != null && id == activeId) {
            me.belrovia.mods.windowedguis.WindowedGuisMod.debug(
                    "[WG-c-RCV-CONTENT] id={} is active - letting vanilla handle", id);
            return;
        }
        // TRACKED menu: apply contents directly.
        AbstractContainerMenu menu = WindowManager.findMenuByContainerId(id);
        if (menu == null) {
            // Not ours - fall through to vanilla.
            me.belrovia.mods.windowedguis.WindowedGuisMod.debug(
                    "[WG-c-RCV-CONTENT] no tracked menu for id={} - letting vanilla handle", id);
            return;
        }
        try {
            // Replaces all slots, the carried stack and the state id of the background menu in one
            // call.
            menu.initializeContents(packet.getStateId(), packet.getItems(), packet.getCarriedItem());
            me.belrovia.mods.windowedguis.WindowedGuisMod.debug(
                    "[WG-c-RCV-CONTENT] routed to tracked menu id={} class={} slots={}",
                    id, menu.getClass().getSimpleName(), packet.getItems().size());
        } catch (Throwable t) {
            me.belrovia.mods.windowedguis.WindowedGuisMod.LOGGER.warn(
                    "[WG-c-RCV-CONTENT] initializeContents threw for id=" + id, t);
        }
        // Cancels after a failure as well, for the same reason as the slot route.
        ci.cancel();
    }

    /** Multiplexer: data-sync packets (e.g. furnace / brewing progress).
     *  Routes to the tracked menu that owns the container id so background windows
     *  keep updating. */
    @Inject(method = "handleContainerSetData", at = @At(value = "INVOKE", target = windowedguis$ON_CLIENT_THREAD, shift = At.Shift.AFTER),
            cancellable = true)
    private void windowedguis$routeData(ClientboundContainerSetDataPacket packet,
                                         org.spongepowered.asm.mixin.injection.callback.CallbackInfo ci) {
        // There is no id <= 0 guard here. Such ids reach vanilla only when findMenuByContainerId
        // returns null for them.
        int id = packet.getContainerId();
        Minecraft mc = Minecraft.getInstance();
        // ACTIVE path: vanilla handles its own.
        if (mc.player != null && mc.player.containerMenu != null
                && id == mc.player.containerMenu.containerId) return;
        AbstractContainerMenu menu = WindowManager.findMenuByContainerId(id);
        if (menu == null) return;
        try {
            // Failures are dropped without logging, and the packet is still cancelled.
            menu.setData(packet.getId(), packet.getValue());
        } catch (Throwable ignored) {}
        ci.cancel();
    }
}
