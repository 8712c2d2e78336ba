// Stand-in for Minecraft 1.21.1's ScreenRectangle.
package net.minecraft.client.gui.navigation;

public record ScreenRectangle(int left, int top, int width, int height) {
    public int right() { return left + width; }

    public int bottom() { return top + height; }

    /** The overlap of the two, or null when they don't overlap. */
    public ScreenRectangle intersection(ScreenRectangle o) {
        int l = Math.max(left, o.left), t = Math.max(top, o.top), r = Math.min(right(), o.right()), b = Math.min(bottom(), o.bottom());
        return l < r && t < b ? new ScreenRectangle(l, t, r - l, b - t) : null;
    }
}
