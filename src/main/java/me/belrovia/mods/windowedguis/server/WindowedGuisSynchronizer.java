/*
 * Pushes a server menu's state to one player by sending container packets over that player's
 * connection. It sends the full contents plus every data value at the start, then single slot,
 * carried-item and data updates. Each send sits in a try block that logs a warning and swallows
 * any Throwable, so a failed send never reaches the menu code that called it.
 */
package me.belrovia.mods.windowedguis.server;

import me.belrovia.mods.windowedguis.WindowedGuisMod;
import me.belrovia.mods.windowedguis.compat.McCompat;

import net.minecraft.core.NonNullList;
import net.minecraft.network.protocol.game.ClientboundContainerSetContentPacket;
import net.minecraft.network.protocol.game.ClientboundContainerSetDataPacket;
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerSynchronizer;
import net.minecraft.world.item.ItemStack;

/** Sends menu contents, slot, carried-item and data updates to the player, logging any send failure. */
public final class WindowedGuisSynchronizer implements ContainerSynchronizer {
    private final ServerPlayer player;

    public WindowedGuisSynchronizer(ServerPlayer player) {
        this.player = player;
    }

    @Override
    public void sendInitialData(AbstractContainerMenu menu, NonNullList<ItemStack> items,
                                ItemStack carried, int[] dataSlots) {
        WindowedGuisMod.debug("[WG-sync-INIT] menu.id={} slots={} carried={} dataSlots.len={}",
                menu.containerId, items.size(), itemStr(carried), dataSlots == null ? -1 : dataSlots.length);
        try {
            // The state id is incremented before the content packet. Each data slot then goes as
            // its own packet keyed by its index, so three values send ids 0, 1 and 2.
            player.connection.send(new ClientboundContainerSetContentPacket(
                    menu.containerId, menu.incrementStateId(), items, carried));
            // A null array is logged as length -1 and sends no data packets.
            if (dataSlots != null) {
                for (int i = 0; i < dataSlots.length; i++) {
                    player.connection.send(new ClientboundContainerSetDataPacket(menu.containerId, i, dataSlots[i]));
                }
            }
        } catch (Throwable t) {
            WindowedGuisMod.LOGGER.warn("[WG-sync-INIT] failed for menu.id=" + menu.containerId, t);
        }
    }

    @Override
    public void sendSlotChange(AbstractContainerMenu menu, int slot, ItemStack stack) {
        try {
            // The debug line is only reached after the send returns without throwing.
            player.connection.send(new ClientboundContainerSetSlotPacket(menu.containerId, menu.incrementStateId(), slot, stack));
            WindowedGuisMod.debug("[WG-sync-SLOT] menu.id={} slot={} item={}", menu.containerId, slot, itemStr(stack));
        } catch (Throwable t) {
            WindowedGuisMod.LOGGER.warn("[WG-sync-SLOT] failed menu.id=" + menu.containerId + " slot=" + slot, t);
        }
    }

    @Override
    public void sendCarriedChange(AbstractContainerMenu menu, ItemStack carried) {
        try {
            // The carried item uses container id -1 and slot -1 instead of the menu's id, but it
            // still advances the menu's state id.
            player.connection.send(new ClientboundContainerSetSlotPacket(-1, menu.incrementStateId(), -1, carried));
            WindowedGuisMod.debug("[WG-sync-CARRIED] menu.id={} carried={}", menu.containerId, itemStr(carried));
        } catch (Throwable t) {
            WindowedGuisMod.LOGGER.warn("[WG-sync-CARRIED] failed menu.id=" + menu.containerId, t);
        }
    }

    @Override
    public void sendDataChange(AbstractContainerMenu menu, int id, int value) {
        try {
            // Data updates send no state id and leave the menu's state id unchanged.
            player.connection.send(new ClientboundContainerSetDataPacket(menu.containerId, id, value));
        } catch (Throwable t) {
            WindowedGuisMod.LOGGER.warn("[WG-sync-DATA] failed menu.id=" + menu.containerId + " id=" + id, t);
        }
    }

    /**
     * Yields, for example, "16x " followed by the item path, while null and empty stacks both give
     * EMPTY.
     */
    private static String itemStr(ItemStack s) {
        if (s == null || s.isEmpty()) return "EMPTY";
        return s.getCount() + "x " + McCompat.itemPath(s);
    }
}
