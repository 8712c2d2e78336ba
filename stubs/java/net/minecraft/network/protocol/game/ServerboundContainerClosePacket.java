// Stand-in for Minecraft 1.21.1's ServerboundContainerClosePacket.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

public class ServerboundContainerClosePacket implements Packet<ServerGamePacketListenerImpl> {
    private final int containerId;

    public ServerboundContainerClosePacket(int containerId) { this.containerId = containerId; }

    public int getContainerId() { return containerId; }

    @Override public void handle(ServerGamePacketListenerImpl listener) { listener.handleContainerClose(this); }
}
