// Stand-in for Minecraft 1.21.1's Font: text measured (and drawn by GuiGraphics) with AWT's default
// sans-serif font at the game's 9 px line height.
package net.minecraft.client.gui;

import java.awt.FontMetrics;
import java.awt.image.BufferedImage;

import net.minecraft.network.chat.Component;

public class Font {
    public final int lineHeight = 9;
    final java.awt.Font awtFont = new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.PLAIN, 8);
    final FontMetrics metrics;

    public Font() {
        var graphics = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
        metrics = graphics.getFontMetrics(awtFont);
        graphics.dispose();
    }

    public int width(String text) { return metrics.stringWidth(text); }

    public int width(Component text) { return width(text.getString()); }
}
