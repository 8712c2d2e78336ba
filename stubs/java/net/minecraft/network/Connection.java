// Stand-in for Minecraft 1.21.1's Connection, local (integrated server) kind: send() queues the packet
// for the other end, and each end handles what it received when it ticks, on the thread that ticks it.
package net.minecraft.network;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.RunningOnDifferentThreadException;

public class Connection {
    private final Deque<Packet<?>> received = new ArrayDeque<>();
    private Connection other;
    private Object packetListener;
    private boolean connected = true;

    /** A connected pair: [client end, server end]. */
    public static Connection[] localPair() {
        Connection client = new Connection(), server = new Connection();
        client.other = server;
        server.other = client;
        return new Connection[] { client, server };
    }

    public void setListener(Object packetListener) { this.packetListener = packetListener; }

    public void send(Packet<?> packet) {
        if (connected && other.connected) other.received.add(packet);
    }

    @SuppressWarnings("unchecked")
    public void tick() {
        Packet<?> packet;
        while (connected && (packet = received.poll()) != null) {
            try {
                ((Packet<Object>) packet).handle(packetListener);
            } catch (RunningOnDifferentThreadException handedToGameThread) {
            }
        }
    }

    public boolean hasPending() { return !received.isEmpty(); }

    public boolean isConnected() { return connected; }

    public void disconnect() {
        connected = false;
        other.connected = false;
    }
}
