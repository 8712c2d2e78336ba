// Stand-in for Minecraft 1.21.1's Window: a fixed framebuffer size and GUI scale.
package com.mojang.blaze3d.platform;

public final class Window {
    private final int width;
    private final int height;
    private final double guiScale;

    public Window(int width, int height, double guiScale) {
        this.width = width;
        this.height = height;
        this.guiScale = guiScale;
    }

    public int getWidth() { return width; }

    public int getHeight() { return height; }

    /**
     * Same as the framebuffer size here, unlike the game on high-density displays.
     */
    public int getScreenWidth() { return width; }

    public int getScreenHeight() { return height; }

    public double getGuiScale() { return guiScale; }

    public int getGuiScaledWidth() { return (int) Math.ceil(width / guiScale); }

    public int getGuiScaledHeight() { return (int) Math.ceil(height / guiScale); }
}
