// Stand-in for Minecraft 1.21.1's NativeImage: pixels kept in the game's RGBA memory order (ABGR as an
// int), read from and written to PNG.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;

import javax.imageio.ImageIO;

public final class NativeImage implements AutoCloseable {
    private final int width;
    private final int height;
    private int[] pixels;

    public NativeImage(int width, int height, boolean useCalloc) { this(Format.RGBA, width, height, useCalloc); }

    /**
     * Both useCalloc and format are ignored. Java arrays start zeroed, so the pixels always start
     * cleared. The game's NativeImage leaves memory uninitialised when useCalloc is false.
     */
    public NativeImage(Format format, int width, int height, boolean useCalloc) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    public enum Format { RGBA }

    public static NativeImage read(InputStream in) throws IOException {
        BufferedImage img = ImageIO.read(in);
        if (img == null) throw new IOException("Not a PNG image");
        NativeImage out = new NativeImage(img.getWidth(), img.getHeight(), false);
        for (int y = 0; y < out.height; y++) {
            for (int x = 0; x < out.width; x++) out.setPixelRGBA(x, y, swapRedBlue(img.getRGB(x, y)));
        }
        return out;
    }

    public void writeToFile(Path path) throws IOException {
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) img.setRGB(x, y, swapRedBlue(getPixelRGBA(x, y)));
        }
        ImageIO.write(img, "png", path.toFile());
    }

    /** ARGB and ABGR differ only in where red and blue sit. */
    public static int swapRedBlue(int c) { return (c & 0xFF00FF00) | ((c >> 16) & 0xFF) | ((c & 0xFF) << 16); }

    public int getWidth() { return width; }

    public int getHeight() { return height; }

    public int getPixelRGBA(int x, int y) {
        check(x, y);
        return pixels[x + y * width];
    }

    public void setPixelRGBA(int x, int y, int abgr) {
        check(x, y);
        pixels[x + y * width] = abgr;
    }

    private void check(int x, int y) {
        if (pixels == null) throw new IllegalStateException("Image is not allocated.");
        if (x < 0 || y < 0 || x >= width || y >= height) throw new IllegalArgumentException("(" + x + ", " + y + ") outside of image bounds (" + width + ", " + height + ")");
    }

    @Override public void close() { pixels = null; }
}
