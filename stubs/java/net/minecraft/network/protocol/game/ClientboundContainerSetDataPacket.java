// Stand-in for Minecraft 1.21.1's ClientboundContainerSetDataPacket: one data slot value.
package net.minecraft.network.protocol.game;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.Packet;

public class ClientboundContainerSetDataPacket implements Packet<ClientPacketListener> {
    private final int containerId;
    private final int id;
    private final int value;

    public ClientboundContainerSetDataPacket(int containerId, int id, int value) {
        this.containerId = containerId;
        this.id = id;
        this.value = value;
    }

    public int getContainerId() { return containerId; }

    public int getId() { return id; }

    public int getValue() { return value; }

    @Override public void handle(ClientPacketListener listener) { listener.handleContainerSetData(this); }
}
