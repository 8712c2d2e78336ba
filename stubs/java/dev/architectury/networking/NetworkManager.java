// Stand-in for Architectury's NetworkManager: C2S receivers by id; sendToServer wraps the buffer in a
// packet on the client connection, and the server hands it to the receiver with its player.
package dev.architectury.networking;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;

public final class NetworkManager {
    private static final Map<ResourceLocation, NetworkReceiver<RegistryFriendlyByteBuf>> C2S = new HashMap<>();

    private NetworkManager() {}

    public enum Side { S2C, C2S }

    public interface NetworkReceiver<T> {
        void receive(T value, PacketContext context);
    }

    public interface PacketContext {
        Player getPlayer();

        void queue(Runnable runnable);
    }

    public static void registerReceiver(Side side, ResourceLocation id, NetworkReceiver<RegistryFriendlyByteBuf> receiver) {
        // S2C receivers are dropped here, whereas Architectury registers them for packets to the
        // client.
        if (side == Side.C2S) C2S.put(id, receiver);
    }

    public static void sendToServer(ResourceLocation id, RegistryFriendlyByteBuf buf) {
        Minecraft.getInstance().getConnection().send(new C2SPayload(id, buf));
    }

    private record C2SPayload(ResourceLocation id, RegistryFriendlyByteBuf buf) implements Packet<ServerGamePacketListenerImpl> {
        @Override
        public void handle(ServerGamePacketListenerImpl listener) {
            NetworkReceiver<RegistryFriendlyByteBuf> receiver = C2S.get(id);
            if (receiver == null) return;
            receiver.receive(buf, new PacketContext() {
                @Override public Player getPlayer() { return listener.getPlayer(); }
                // Runs the task at once on the handling thread; Architectury hands it to the
                // game's main thread.
                @Override public void queue(Runnable runnable) { runnable.run(); }
            });
        }
    }
}
