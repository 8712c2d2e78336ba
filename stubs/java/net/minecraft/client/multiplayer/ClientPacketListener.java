// Stand-in for Minecraft 1.21.1's ClientPacketListener: the client's handlers for the server's packets,
// acting on the local player's menus as the game does; the container handlers first make sure they run
// on the client thread.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.Connection;
import net.minecraft.network.PacketListener;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketUtils;
import net.minecraft.network.protocol.game.ClientboundContainerClosePacket;
import net.minecraft.network.protocol.game.ClientboundContainerSetContentPacket;
import net.minecraft.network.protocol.game.ClientboundContainerSetDataPacket;
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.network.protocol.game.ClientboundOpenScreenPacket;
import net.minecraft.network.protocol.game.ClientboundPlayerAbilitiesPacket;
import net.minecraft.world.flag.FeatureFlagSet;

public class ClientPacketListener implements PacketListener {
    private final Minecraft minecraft;
    private final Connection connection;

    public ClientPacketListener(Minecraft minecraft, Connection connection) {
        this.minecraft = minecraft;
        this.connection = connection;
        connection.setListener(this);
    }

    public Connection getConnection() { return connection; }

    public void send(Packet<?> packet) { connection.send(packet); }

    /**
     * Always empty in this stub; the game returns the registries received from the server.
     */
    public RegistryAccess registryAccess() { return RegistryAccess.EMPTY; }

    /**
     * Always the default set in this stub, where the game returns the features the server enabled.
     */
    public FeatureFlagSet enabledFeatures() { return FeatureFlagSet.DEFAULT; }

    /**
     * Unlike the game, this does not move to the client thread before creating the screen.
     */
    public void handleOpenScreen(ClientboundOpenScreenPacket packet) {
        MenuScreens.create(packet.getType(), minecraft, packet.getContainerId(), packet.getTitle());
    }

    public void handleContainerClose(ClientboundContainerClosePacket packet) {
        PacketUtils.ensureRunningOnSameThread(packet, this, minecraft);
        minecraft.player.clientSideCloseContainer();
    }

    public void handleContainerSetSlot(ClientboundContainerSetSlotPacket packet) {
        PacketUtils.ensureRunningOnSameThread(packet, this, minecraft);
        LocalPlayer player = minecraft.player;
        int id = packet.getContainerId();
        if (id == -1) {
            if (!(minecraft.screen instanceof CreativeModeInventoryScreen)) player.containerMenu.setCarried(packet.getItem());
        } else if (id == -2) {
            player.getInventory().setItem(packet.getSlot(), packet.getItem());
        } else if (id == 0) {
            player.inventoryMenu.setItem(packet.getSlot(), packet.getStateId(), packet.getItem());
        } else if (id == player.containerMenu.containerId) {
            player.containerMenu.setItem(packet.getSlot(), packet.getStateId(), packet.getItem());
        }
    }

    public void handleContainerContent(ClientboundContainerSetContentPacket packet) {
        PacketUtils.ensureRunningOnSameThread(packet, this, minecraft);
        LocalPlayer player = minecraft.player;
        if (packet.getContainerId() == 0) {
            player.inventoryMenu.initializeContents(packet.getStateId(), packet.getItems(), packet.getCarriedItem());
        } else if (packet.getContainerId() == player.containerMenu.containerId) {
            player.containerMenu.initializeContents(packet.getStateId(), packet.getItems(), packet.getCarriedItem());
        }
    }

    public void handleContainerSetData(ClientboundContainerSetDataPacket packet) {
        PacketUtils.ensureRunningOnSameThread(packet, this, minecraft);
        LocalPlayer player = minecraft.player;
        if (player.containerMenu.containerId == packet.getContainerId()) player.containerMenu.setData(packet.getId(), packet.getValue());
    }

    /**
     * Unlike the game, this neither moves to the client thread first nor copies the flying state
     * or the fly and walk speeds.
     */
    public void handlePlayerAbilities(ClientboundPlayerAbilitiesPacket packet) {
        var abilities = minecraft.player.getAbilities();
        abilities.invulnerable = packet.isInvulnerable();
        abilities.mayfly = packet.canFly();
        abilities.instabuild = packet.canInstabuild();
    }
}
