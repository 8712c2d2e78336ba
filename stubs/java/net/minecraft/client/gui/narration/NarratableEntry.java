// Stand-in for Minecraft 1.21.1's NarratableEntry (narration is not part of the stand-in).
package net.minecraft.client.gui.narration;

public interface NarratableEntry {
}
