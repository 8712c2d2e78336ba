package me.belrovia.mods.windowedguis.client.window;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

/**
 * Sprite sampler for the window/tile UI icons, tabs and chrome nubs.
 *
 * <p>Each icon is a 7×7 glyph in the buttons.png atlas, with the normal
 * variant in the top row and the hover variant in the bottom row.
 * draw() blits a rectangle of the sprite stretched to the requested size.
 */
public final class WindowIcons {

    /** One cell in the buttons.png glyph grid. */
    public enum Glyph {
        OPTIONS(0), PIN(1), CLOSE(2), MINIMIZE(3);
        public final int col;
        Glyph(int col) { this.col = col; }
    }

    public static final int SRC = 7; // source square in the atlas, px

    /** Buttons sprite sheet: 7px glyph cells along +u, hover row at v=7. */
    public static final ResourceLocation SHEET = ResourceLocation.fromNamespaceAndPath("windowedguis", "textures/gui/buttons.png");
    public static final int SHEET_W = 28, SHEET_H = 14;

    public static final Glyph CLOSE    = Glyph.CLOSE;
    public static final Glyph OPTIONS  = Glyph.OPTIONS;
    public static final Glyph MINIMIZE = Glyph.MINIMIZE;
    public static final Glyph PIN      = Glyph.PIN;

    /** Tab chrome sprite (28×16): 7px caps at either end around a 14px middle
     *  column that is stretched to fill the remaining width. */
    public static final ResourceLocation TAB = ResourceLocation.fromNamespaceAndPath("windowedguis", "textures/gui/tab.png");
    public static final int TAB_TEX_W = 28, TAB_TEX_H = 16;
    public static final int TAB_CAP = 7;   // outer cap column, px
    public static final int TAB_MID_SRC_W = 14; // middle source column, px

    /** Window-chrome corner nub (37×15) in chrome_nub.png: the floating
     *  variant at v=0 and the merged variant at v=16. */
    public static final ResourceLocation CHROME_NUB = ResourceLocation.fromNamespaceAndPath("windowedguis", "textures/gui/chrome_nub.png");
    public static final int CHROME_NUB_TEX_W = 64, CHROME_NUB_TEX_H = 32;
    public static final int CHROME_NUB_W = 37, CHROME_NUB_H = 15;
    public static final int CHROME_NUB_FLOATING_V = 0, CHROME_NUB_MERGED_V = 16;

    /** Hotbar-coord adjust arrows: four 8×11 arrows (left, right, up, down) in
     *  coord_arrows.png, top row normal, bottom row hover. */
    public static final ResourceLocation COORD_ARROWS = ResourceLocation.fromNamespaceAndPath("windowedguis", "textures/gui/coord_arrows.png");
    public static final int COORD_ARROWS_W = 32, COORD_ARROWS_H = 22;
    public static final int COORD_ARROW_W = 8, COORD_ARROW_H = 11;
    public enum Arrow { LEFT(0), RIGHT(1), UP(2), DOWN(3);
        public final int col; Arrow(int col) { this.col = col; } }

    /** "Pane settings" gear: 16×16 cogwheel in gear.png, normal frame above
     *  the hover frame, drawn at any square size. */
    public static final ResourceLocation GEAR = ResourceLocation.fromNamespaceAndPath("windowedguis", "textures/gui/gear.png");
    public static final int GEAR_TEX_W = 16, GEAR_TEX_H = 32;
    public static final int GEAR_TILE = 16;

    private WindowIcons() {
    }

    /** Draw a glyph stretched to w×h at (x, y); hover picks the top
     *  normal row or the bottom hover row. */
    public static void draw(GuiGraphics gg, Glyph glyph, int x, int y, int w, int h, boolean hover) {
        // Each glyph cell is 7px wide, so MINIMIZE (col 3) starts at u=21, the last cell of the
        // 28px sheet. Columns must stay below 4.
        int u = glyph.col * SRC;
        int v = hover ? SRC : 0;
        // Shader color is reset to white so a tint left by an earlier draw does not carry over.
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
        RenderSystem.enableBlend();
        gg.blit(SHEET, x, y, w, h, u, v, SRC, SRC, SHEET_W, SHEET_H);
    }

    /** Draw a horizontal tab stretched to w×h at (x, y). @p leftCap/@p rightCap
     *  choose whether the matching end cap is drawn. */
    public static void drawTab(GuiGraphics gg, int x, int y, int w, int h, boolean leftCap, boolean rightCap) {
        // A tint of -1 has every channel at 0xff, so the sprite is drawn untinted.
        drawTab(gg, x, y, w, h, leftCap, rightCap, -1);
    }

    /** As above, but multiply the sprite's own RGB by @p tintArgb (alpha ignored). */
    public static void drawTab(GuiGraphics gg, int x, int y, int w, int h,
                               boolean leftCap, boolean rightCap, int tintArgb) {
        // An empty or negative size draws nothing and leaves the shader color as it was.
        if (w <= 0 || h <= 0) return;
        // Caps share a fixed pixel width; the left one is clamped to half the tab.
        int left = leftCap ? Math.min(TAB_CAP, w / 2) : 0;
        // The right cap takes whatever the left cap left over, up to 7px, so a 10px tab gets caps
        // of 5 and 5 with no middle, and a 20px tab gets 7, 6 and 7.
        int right = rightCap ? Math.min(TAB_CAP, Math.max(0, w - left)) : 0;
        int middle = Math.max(0, w - left - right);
        // Only RGB is taken from the tint; shader alpha stays at 1.
        float r = ((tintArgb >> 16) & 0xff) / 255.0f;
        float g = ((tintArgb >> 8) & 0xff) / 255.0f;
        float b = (tintArgb & 0xff) / 255.0f;
        RenderSystem.setShaderColor(r, g, b, 1.0f);
        RenderSystem.enableBlend();
        // A narrowed left cap samples from u=0, so it keeps the outer edge of the left end.
        if (left > 0) gg.blit(TAB, x, y, left, h, 0, 0, left, TAB_TEX_H, TAB_TEX_W, TAB_TEX_H);
        // The whole 14px middle column is stretched to the middle width, whatever that width is.
        if (middle > 0) gg.blit(TAB, x + left, y, middle, h, TAB_CAP, 0, TAB_MID_SRC_W, TAB_TEX_H, TAB_TEX_W, TAB_TEX_H);
        // A narrowed right cap samples the outermost columns of the sprite's right end, so a 5px
        // cap reads from u=23 and keeps the outer edge.
        if (right > 0) gg.blit(TAB, x + left + middle, y, right, h, TAB_TEX_W - right, 0, right, TAB_TEX_H, TAB_TEX_W, TAB_TEX_H);
        // Shader color is global render state, so it is reset to white to keep the tint off later
        // draws.
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
    }

    /** Draw a tab with both end caps. */
    public static void drawTab(GuiGraphics gg, int x, int y, int w, int h) {
        drawTab(gg, x, y, w, h, true, true);
    }

    /** Draw one hotbar-coord arrow at (x, y), size 8×11; hover picks the bright row. */
    public static void drawCoordArrow(GuiGraphics gg, Arrow arrow, int x, int y, boolean hover) {
        // Arrow cells are 8px wide, so LEFT..DOWN start at u=0, 8, 16 and 24.
        int u = arrow.col * COORD_ARROW_W;
        int v = hover ? COORD_ARROW_H : 0;
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
        RenderSystem.enableBlend();
        gg.blit(COORD_ARROWS, x, y, COORD_ARROW_W, COORD_ARROW_H,
                u, v, COORD_ARROW_W, COORD_ARROW_H, COORD_ARROWS_W, COORD_ARROWS_H);
    }

    /** Draw a pane-settings gear at (x, y), size×size; hover picks the bright frame. */
    public static void drawGear(GuiGraphics gg, int x, int y, int size, boolean hover) {
        int v = hover ? GEAR_TILE : 0;
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
        RenderSystem.enableBlend();
        // The full 16×16 frame is stretched to size×size.
        gg.blit(GEAR, x, y, size, size, 0, v, GEAR_TILE, GEAR_TILE, GEAR_TEX_W, GEAR_TEX_H);
    }
}
