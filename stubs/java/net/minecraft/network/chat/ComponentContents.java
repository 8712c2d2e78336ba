// Stand-in for Minecraft 1.21.1's ComponentContents: what a text component holds.
package net.minecraft.network.chat;

public interface ComponentContents {
    String text();
}
