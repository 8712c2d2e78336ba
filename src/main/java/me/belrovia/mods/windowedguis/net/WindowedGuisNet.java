package me.belrovia.mods.windowedguis.net;

import dev.architectury.networking.NetworkManager;

import io.netty.buffer.Unpooled;

import java.util.Map;

import me.belrovia.mods.windowedguis.WindowedGuisMod;
import me.belrovia.mods.windowedguis.server.ServerMenuTracker;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

/**
 * C2S netcode windowedguis-specific :
 *
 * <ul>
 *   <li>{@link #SET_CARRIED} : le serveur met au curseur un item (créatif seul)
 *       via {@code InventoryMenu.setCarried} et sur tous les menus trackés,
 *       puis broadcast le menu cible s'il est résolu.</li>
 *   <li>{@link #SET_FOCUS} : client envoie le containerId de la window focused,
 *       serveur switche {@code player.containerMenu} sur le menu résolu
 *       ({@code inventoryMenu} pour l'id 0). Id inconnu : aucun changement.</li>
 *   <li>{@link #DROP_TRACKED} : client envoie containerId lors du close d'une
 *       window, serveur retire du {@link ServerMenuTracker}.</li>
 * </ul>
 */
public final class WindowedGuisNet {

    public static final ResourceLocation SET_CARRIED   = ResourceLocation.fromNamespaceAndPath("windowedguis", "set_carried");
    public static final ResourceLocation SET_FOCUS = ResourceLocation.fromNamespaceAndPath("windowedguis", "set_focus");
    public static final ResourceLocation DROP_TRACKED  = ResourceLocation.fromNamespaceAndPath("windowedguis", "drop_tracked");

    private WindowedGuisNet() {}

    public static void register() {
        // SET_CARRIED : C2S -> S. Le serveur force le contenu du curseur.
        NetworkManager.registerReceiver(NetworkManager.Side.C2S, SET_CARRIED, (rawBuf, context) -> {
            // The registry-aware buffer is required by OPTIONAL_STREAM_CODEC to decode item
            // stacks.
            var buf = (RegistryFriendlyByteBuf) rawBuf;
            int containerId = buf.readVarInt();
            // Decoding happens here, outside the queued task; the task only captures the decoded
            // values.
            ItemStack stack = ItemStack.OPTIONAL_STREAM_CODEC.decode(buf);
            // Lit le rawPlayer AVANT le queue.
            Player rawPlayer = context.getPlayer();
            // Work runs in the queued task so menus are touched on the server thread.
            context.queue(() -> {
                // Anything other than a ServerPlayer, including null, drops the packet.
                if (!(rawPlayer instanceof ServerPlayer player)) return;
                // Server-side : seul un joueur en creative mode peut forcer un
                // item au curseur.
                if (!player.getAbilities().instabuild) return;
                // Every menu gets its own copy so no two menus share one mutable ItemStack.
                ItemStack s = stack.copy();
                // Diffuse à TOUS les menus du joueur.
                player.inventoryMenu.setCarried(s.copy());
                Map<Integer, AbstractContainerMenu> map = ServerMenuTracker.get(player);
                if (map != null) {
                    for (AbstractContainerMenu m : map.values()) {
                        // A menu that throws is skipped so the rest still receive the stack.
                        try { m.setCarried(s.copy()); } catch (Throwable ignored) {}
                    }
                }
                // broadcastChanges sur la cible si résolue pour sync le curseur.
                AbstractContainerMenu target = resolveMenu(player, containerId);
                if (target != null) {
                    try { target.broadcastChanges(); } catch (Throwable ignored) {}
                }
            });
        });

        // SET_FOCUS : client notifie le serveur du menu tracké focused.
        NetworkManager.registerReceiver(NetworkManager.Side.C2S, SET_FOCUS, (rawBuf, context) -> {
            var buf = (RegistryFriendlyByteBuf) rawBuf;
            int containerId = buf.readVarInt();
            Player rawPlayer = context.getPlayer();
            context.queue(() -> {
                if (!(rawPlayer instanceof ServerPlayer player)) return;
                // Id 0 resolves to inventoryMenu, so focusing the player inventory always
                // succeeds.
                AbstractContainerMenu target = resolveMenu(player, containerId);
                if (target == null) {
                    // Id inconnu → containerMenu reste sur l'ancienne cible.
                    return;
                }
                // Rien à faire si la cible est déjà active.
                if (player.containerMenu == target) return;
                // Swap SANS fermer prev : le menu précédent reste vivant.
                AbstractContainerMenu prev = player.containerMenu;
                // The previous menu is neither closed nor removed from ServerMenuTracker here.
                try { player.containerMenu = target; } catch (Throwable ignored) {}
                // A null previous menu is logged as id -1.
                WindowedGuisMod.debug("[WG-server] SET_FOCUS containerMenu {} -> {} (prev kept alive)",
                    prev != null ? prev.containerId : -1, target.containerId);
            });
        });

        // DROP_TRACKED : retire du tracker.
        NetworkManager.registerReceiver(NetworkManager.Side.C2S, DROP_TRACKED, (rawBuf, context) -> {
            var buf = (RegistryFriendlyByteBuf) rawBuf;
            int containerId = buf.readVarInt();
            Player rawPlayer = context.getPlayer();
            context.queue(() -> {
                if (!(rawPlayer instanceof ServerPlayer player)) return;
                Map<Integer, AbstractContainerMenu> map = ServerMenuTracker.get(player);
                // A player with no tracker map has nothing to drop.
                if (map == null) return;
                // Removal does not close the menu or reset player.containerMenu; a focused menu
                // stays focused. An unknown id removes nothing.
                AbstractContainerMenu removed = map.remove(containerId);
                if (removed != null) {
                    WindowedGuisMod.debug("[WG-server] DROP_TRACKED removed menu id={} class={}",
                        containerId, removed.getClass().getSimpleName());
                }
            });
        });
    }

    /**
     * Crée un {@link RegistryFriendlyByteBuf} avec la
     * {@code RegistryAccess} du client connecté (récupérée via
     * {@link Minecraft#getConnection()}). Null si non-connecté.
     */
    private static RegistryFriendlyByteBuf clientBuf() {
        ClientPacketListener conn = Minecraft.getInstance().getConnection();
        // Not connected: null, and every sender then silently drops its message.
        if (conn == null) return null;
        // Built per message with the current connection's registries, as item stack encoding needs
        // them.
        return new RegistryFriendlyByteBuf(
            Unpooled.buffer(), conn.registryAccess());
    }

    /** Client envoie au serveur quel containerId devient "menu cible" du joueur. */
    public static void sendSetFocus(int containerId) {
        var buf = clientBuf(); if (buf == null) return;
        buf.writeVarInt(containerId);
        NetworkManager.sendToServer(SET_FOCUS, buf);
    }

    /** Client notifie le serveur qu'une window (dédiée au containerId) est fermée. */
    public static void sendDropTracked(int containerId) {
        var buf = clientBuf(); if (buf == null) return;
        buf.writeVarInt(containerId);
        NetworkManager.sendToServer(DROP_TRACKED, buf);
    }

    /** Client réclame le contenu du stack au curseur. Le serveur (créatif seul)
     *  remplit le curseur de tous les menus trackés. */
    public static void sendSetCarried(int containerId, ItemStack stack) {
        var buf = clientBuf(); if (buf == null) return;
        buf.writeVarInt(containerId);
        // Encode via OPTIONAL_STREAM_CODEC (registry-aware) ; null envoyé comme stack vide.
        ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, stack == null ? ItemStack.EMPTY : stack);
        NetworkManager.sendToServer(SET_CARRIED, buf);
    }

    /** Résout un containerId -> menu cible side-serveur. {@code 0} = inventoryMenu
     *  du joueur, sinon cherche dans {@link ServerMenuTracker}.
     *  Retourne null si l'id est inconnu. */
    private static AbstractContainerMenu resolveMenu(ServerPlayer player, int containerId) {
        // Id 0 never consults the tracker.
        if (containerId == 0) return player.inventoryMenu;
        Map<Integer, AbstractContainerMenu> map = ServerMenuTracker.get(player);
        // No tracker map is treated like an unknown id; callers then do nothing.
        if (map == null) return null;
        return map.get(containerId);
    }
}
