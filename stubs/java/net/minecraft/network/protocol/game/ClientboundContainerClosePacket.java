// Stand-in for Minecraft 1.21.1's ClientboundContainerClosePacket.
package net.minecraft.network.protocol.game;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.Packet;

public class ClientboundContainerClosePacket implements Packet<ClientPacketListener> {
    private final int containerId;

    public ClientboundContainerClosePacket(int containerId) { this.containerId = containerId; }

    public int getContainerId() { return containerId; }

    @Override public void handle(ClientPacketListener listener) { listener.handleContainerClose(this); }
}
