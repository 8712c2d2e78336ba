// Stand-in for Minecraft 1.21.1's GuiGraphics: draws straight into the main render target (an ARGB
// image) through the GUI scale, the applied model-view matrix and its own pose, clipped by the scissor
// box; fills and blits alpha-blend and are tinted by the shader colour. Items and text are plain
// stand-ins: an item is a square in a colour of its id, text is AWT's default font.
package net.minecraft.client.gui;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public class GuiGraphics {
    private final Minecraft minecraft;
    private final RenderTarget target;
    private final PoseStack pose = new PoseStack();
    private final Deque<ScreenRectangle> scissorStack = new ArrayDeque<>();

    public GuiGraphics(Minecraft minecraft) {
        this.minecraft = minecraft;
        this.target = minecraft.getMainRenderTarget();
    }

    public PoseStack pose() { return pose; }

    /** Draws happen at once in the stand-in, so there is nothing to flush. */
    public void flush() {}

    /**
     * Only x and y are kept. Depth never orders pixels here; they are painted over in call order.
     * Minecraft depth-tests GUI drawing, so a raised z such as renderTooltip's 400 puts a draw in
     * front there but not here.
     */
    private Matrix4f toPixels() {
        float s = (float) minecraft.getWindow().getGuiScale();
        return new Matrix4f().scale(s, s, 1).mul(RenderSystem.getModelViewMatrix()).mul(pose.last().pose());
    }

    /** The pixel rectangle {x0, y0, x1, y1} covered by a GUI rectangle, clipped; null when empty. */
    private int[] pixelRect(float x1, float y1, float x2, float y2, int[] unclipped) {
        Matrix4f m = toPixels();
        Vector3f a = m.transformPosition(new Vector3f(x1, y1, 0)), b = m.transformPosition(new Vector3f(x2, y2, 0));
        unclipped[0] = Math.round(Math.min(a.x, b.x));
        unclipped[1] = Math.round(Math.min(a.y, b.y));
        unclipped[2] = Math.round(Math.max(a.x, b.x));
        unclipped[3] = Math.round(Math.max(a.y, b.y));
        int[] r = { Math.max(0, unclipped[0]), Math.max(0, unclipped[1]), Math.min(target.width, unclipped[2]), Math.min(target.height, unclipped[3]) };
        int[] box = GlStateManager.scissorBox();
        if (box != null) {
            r[0] = Math.max(r[0], box[0]);
            r[2] = Math.min(r[2], box[0] + box[2]);
            r[1] = Math.max(r[1], target.height - box[1] - box[3]);
            r[3] = Math.min(r[3], target.height - box[1]);
        }
        return r[0] < r[2] && r[1] < r[3] ? r : null;
    }

    private void blend(int x, int y, int argb) {
        float[] c = RenderSystem.getShaderColor();
        float a = ((argb >>> 24) / 255f) * c[3];
        if (a <= 0) return;
        int dst = target.image.getRGB(x, y);
        int r = mix((argb >> 16) & 0xFF, c[0], (dst >> 16) & 0xFF, a);
        int g = mix((argb >> 8) & 0xFF, c[1], (dst >> 8) & 0xFF, a);
        int b = mix(argb & 0xFF, c[2], dst & 0xFF, a);
        int outA = Math.round((a + ((dst >>> 24) / 255f) * (1 - a)) * 255);
        target.image.setRGB(x, y, (outA << 24) | (r << 16) | (g << 8) | b);
    }

    private static int mix(int src, float tint, int dst, float a) { return Math.round(src * tint * a + dst * (1 - a)); }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        int[] r = pixelRect(x1, y1, x2, y2, new int[4]);
        if (r == null) return;
        for (int y = r[1]; y < r[3]; y++) {
            for (int x = r[0]; x < r[2]; x++) blend(x, y, color);
        }
    }

    public void blit(ResourceLocation texture, int x, int y, int width, int height, float uOffset, float vOffset,
                     int uWidth, int vHeight, int textureWidth, int textureHeight) {
        // A texture the manager doesn't hold makes this blit draw nothing here, while Minecraft
        // draws its missing-texture pattern.
        DynamicTexture tex = minecraft.getTextureManager().getTexture(texture);
        NativeImage img = tex == null ? null : tex.getPixels();
        int[] full = new int[4];
        int[] r = pixelRect(x, y, x + width, y + height, full);
        if (img == null || r == null) return;
        for (int py = r[1]; py < r[3]; py++) {
            float v = vOffset + (py + 0.5f - full[1]) / (full[3] - full[1]) * vHeight;
            int ty = Math.min(img.getHeight() - 1, (int) (v * img.getHeight() / textureHeight));
            for (int px = r[0]; px < r[2]; px++) {
                float u = uOffset + (px + 0.5f - full[0]) / (full[2] - full[0]) * uWidth;
                int tx = Math.min(img.getWidth() - 1, (int) (u * img.getWidth() / textureWidth));
                if (tx >= 0 && ty >= 0) blend(px, py, NativeImage.swapRedBlue(img.getPixelRGBA(tx, ty)));
            }
        }
    }

    public void blit(ResourceLocation texture, int x, int y, float uOffset, float vOffset, int width, int height, int textureWidth, int textureHeight) {
        blit(texture, x, y, width, height, uOffset, vOffset, width, height, textureWidth, textureHeight);
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        if ((color & 0xFC000000) == 0) color |= 0xFF000000;
        if (dropShadow) drawText(font, text, x + 1, y + 1, (color & 0xFF000000) | ((color & 0xFCFCFC) >> 2));
        drawText(font, text, x, y, color);
        return x + font.width(text) + (dropShadow ? 1 : 0);
    }

    public int drawString(Font font, String text, int x, int y, int color) { return drawString(font, text, x, y, color, true); }

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, text.getString(), x, y, color, dropShadow);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) { drawCenteredString(font, text.getString(), x, y, color); }

    private void drawText(Font font, String text, int x, int y, int argb) {
        float[] c = RenderSystem.getShaderColor();
        Graphics2D g = target.image.createGraphics();
        int[] box = GlStateManager.scissorBox();
        if (box != null) g.clipRect(box[0], target.height - box[1] - box[3], box[2], box[3]);
        Matrix4f m = toPixels();
        g.setTransform(new AffineTransform(m.m00(), m.m01(), m.m10(), m.m11(), m.m30(), m.m31()));
        g.setFont(font.awtFont);
        g.setColor(new Color(Math.round(((argb >> 16) & 0xFF) * c[0]), Math.round(((argb >> 8) & 0xFF) * c[1]),
                Math.round((argb & 0xFF) * c[2]), Math.round((argb >>> 24) * c[3])));
        g.drawString(text, x, y + font.metrics.getAscent());
        g.dispose();
    }

    /**
     * Draws a flat box at a fixed offset. Minecraft draws a framed tooltip and moves it to stay on
     * screen.
     */
    public void renderTooltip(Font font, Component text, int mouseX, int mouseY) {
        int w = font.width(text), x = mouseX + 12, y = mouseY - 12;
        pose.pushPose();
        pose.translate(0, 0, 400);
        fill(x - 3, y - 3, x + w + 3, y + font.lineHeight + 3, 0xF0100010);
        drawString(font, text.getString(), x, y, 0xFFFFFFFF, true);
        pose.popPose();
    }

    /** Stand-in for the item renderer: a square in a colour derived from the item's id. */
    public void renderItem(ItemStack stack, int x, int y) {
        if (stack.isEmpty()) return;
        fill(x + 1, y + 1, x + 15, y + 15, 0xFF000000 | (stack.getItem().toString().hashCode() & 0xFFFFFF));
    }

    /**
     * Draws only the stack count. Minecraft's version also draws the durability bar and the
     * cooldown overlay.
     */
    public void renderItemDecorations(Font font, ItemStack stack, int x, int y) {
        if (!stack.isEmpty() && stack.getCount() != 1) {
            String count = String.valueOf(stack.getCount());
            drawString(font, count, x + 17 - font.width(count), y + 9, 0xFFFFFFFF, true);
        }
    }

    public void enableScissor(int x1, int y1, int x2, int y2) {
        ScreenRectangle rect = new ScreenRectangle(x1, y1, x2 - x1, y2 - y1);
        ScreenRectangle outer = scissorStack.peek();
        if (outer != null) {
            ScreenRectangle in = outer.intersection(rect);
            rect = in == null ? new ScreenRectangle(0, 0, 0, 0) : in;
        }
        scissorStack.push(rect);
        applyScissor(rect);
    }

    /**
     * With no scissor pushed, pop throws NoSuchElementException here, where Minecraft throws
     * IllegalStateException.
     */
    public void disableScissor() {
        scissorStack.pop();
        applyScissor(scissorStack.peek());
    }

    /** Sets the framebuffer scissor box for a screen-space rectangle, or clears it for null. */
    private void applyScissor(ScreenRectangle rect) {
        if (rect == null) {
            RenderSystem.disableScissor();
            return;
        }
        double s = minecraft.getWindow().getGuiScale();
        int h = minecraft.getWindow().getHeight();
        RenderSystem.enableScissor((int) (rect.left() * s), (int) (h - rect.bottom() * s),
                Math.max(0, (int) (rect.width() * s)), Math.max(0, (int) (rect.height() * s)));
    }
}
