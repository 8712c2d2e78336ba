// Stand-in for Minecraft 1.21.1's ServerboundInteractPacket: right-click on an entity (by UUID here).
package net.minecraft.network.protocol.game;

import java.util.UUID;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.InteractionHand;

public record ServerboundInteractPacket(UUID entity, InteractionHand hand) implements Packet<ServerGamePacketListenerImpl> {
    @Override public void handle(ServerGamePacketListenerImpl listener) { listener.handleInteract(this); }
}
