// Stand-in for Minecraft 1.21.1's Screenshot: copies a render target into a NativeImage.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.NativeImage;

public final class Screenshot {
    private Screenshot() {}

    public static NativeImage takeScreenshot(RenderTarget target) {
        NativeImage image = new NativeImage(target.width, target.height, false);
        for (int y = 0; y < target.height; y++) {
            for (int x = 0; x < target.width; x++) image.setPixelRGBA(x, y, NativeImage.swapRedBlue(target.image.getRGB(x, y)));
        }
        return image;
    }
}
