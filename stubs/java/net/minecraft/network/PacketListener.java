// Stand-in for Minecraft 1.21.1's PacketListener: the type of both ends' packet handlers.
package net.minecraft.network;

public interface PacketListener {
}
