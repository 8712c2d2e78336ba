// Stand-in for Minecraft 1.21.1's DynamicTexture: a texture backed by an image in memory.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

public class DynamicTexture implements AutoCloseable {
    private NativeImage pixels;

    public DynamicTexture(NativeImage pixels) { this.pixels = pixels; }

    public NativeImage getPixels() { return pixels; }

    @Override public void close() {
        if (pixels != null) pixels.close();
        pixels = null;
    }
}
