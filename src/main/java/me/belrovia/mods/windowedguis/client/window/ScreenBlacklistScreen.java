/*
 * Shows every screen class that ScreenBlacklist reports as seen, as a scrolling list of
 * fixed-height rows, each with a preview thumbnail, label, shortened package, state text, a
 * "block" checkbox and, when a preview file exists, a Recapture button. init rebuilds the rows and
 * the scroll limit. render and mouseClicked both turn a y position into a row index through
 * LIST_TOP, ROW_H and scrollY, and they share the same geometry helpers, so what is drawn and what
 * is clicked stay aligned. Toggling writes through ScreenBlacklist.setBlacklisted, and Recapture
 * deletes the preview PNG and drops its cached texture. Thumbnails load lazily from
 * PreviewSnapshot paths into static maps keyed by class name.
 */
package me.belrovia.mods.windowedguis.client.window;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.belrovia.mods.windowedguis.WindowedGuisMod;
import me.belrovia.mods.windowedguis.compat.McCompat;
import me.belrovia.mods.windowedguis.config.PreviewSnapshot;
import me.belrovia.mods.windowedguis.config.ScreenBlacklist;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * Full-screen list of every screen the mod has seen, with a per-row checkbox
 * to flip windowing on/off. Rows show a freeze-frame thumbnail of the screen,
 * the label, package, and current state.
 */
public class ScreenBlacklistScreen extends Screen {
    /**
     * Screen that onClose returns to.
     */
    private final Screen parent;

    /**
     * Every row index is computed by dividing by this, in clicks, tooltips and drawing alike, so
     * changing it moves hit areas and visuals together.
     */
    private static final int ROW_H = 80;     // includes thumbnail
    private static final int ROW_PAD_X = 8;
    private static final int THUMB_W = 96;
    private static final int THUMB_H = 72;

    /**
     * The list runs from y=36 down to height-40; the bottom 40 pixels hold the Done button at
     * height-26.
     */
    private static final int LIST_TOP = 36;
    private static final int LIST_BOT_PAD = 40;

    /**
     * Pixel offset into the list, kept within 0..maxScrollY by recomputeScrollLimit.
     */
    private int scrollY;
    private int maxScrollY;

    // One row per screen seen so far.
    private final List<Row> rows = new ArrayList<>();

    public ScreenBlacklistScreen(Screen parent) {
        super(Component.literal("Screen Blacklist"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        // init can run again, for example on a resize, so the rows are rebuilt rather than
        // appended to.
        rows.clear();
        for (ScreenBlacklist.Entry e : ScreenBlacklist.getSeen()) rows.add(new Row(e));

        // Done button at bottom-center.
        addRenderableWidget(McCompat.button(
                this.width / 2 - 50, this.height - 26, 100, 20,
                Component.literal("Done"), b -> onClose()));

        // Example: height 240 gives a 164-pixel list; 5 rows make 400 pixels, so maxScrollY is
        // 236.
        recomputeScrollLimit();
    }

    private void recomputeScrollLimit() {
        int listH = (this.height - LIST_TOP - LIST_BOT_PAD);
        int totalH = rows.size() * ROW_H;
        maxScrollY = Math.max(0, totalH - listH);
        if (scrollY > maxScrollY) scrollY = maxScrollY;
        if (scrollY < 0) scrollY = 0;
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double dx, double dy) {
        // One wheel notch moves 24 pixels; a positive dy (wheel up) lowers scrollY toward the top,
        // and the clamp stops it at either end.
        scrollY -= (int) (dy * 24);
        recomputeScrollLimit();
        return true;
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // Widgets such as Done get the click first, so a press on them never reaches the rows.
        if (super.mouseClicked(mx, my, button)) return true;
        if (button != 0) return false;
        int listTop = LIST_TOP;
        int listBot = this.height - LIST_BOT_PAD;
        if (my < listTop || my >= listBot) return false;
        // Example: my=150 with scrollY=100 gives relY=214, row index 2, and rowY=36+160-100=96.
        int relY = (int) my - listTop + scrollY;
        int idx = relY / ROW_H;
        if (idx < 0 || idx >= rows.size()) return false;
        Row r = rows.get(idx);
        int rowY = listTop + idx * ROW_H - scrollY;
        if (hitCheckbox(mx, my, rowY)) {
            r.toggleBlacklist();
            return true;
        }
        // hasThumb matches the condition renderRow uses to draw the button, so an undrawn button
        // never reacts.
        if (r.hasThumb() && hitRecapture(mx, my, rowY)) {
            r.dropPreview();
            return true;
        }
        return false;
    }

    /**
     * With width 400 the box starts at x=292, which leaves room for the "block" label to its
     * right.
     */
    private int checkboxX() { return this.width - ROW_PAD_X - 80 - 20; }
    private int checkboxSize() { return 14; }
    /**
     * Puts the button's right edge ROW_PAD_X pixels from the screen edge.
     */
    private int recaptureBtnX() { return this.width - ROW_PAD_X - 70; }
    private int recaptureBtnW() { return 70; }
    private int recaptureBtnH() { return 18; }

    private boolean hitCheckbox(double mx, double my, int rowY) {
        int cx = checkboxX();
        // Centres the 14-pixel box vertically: (80-14)/2 = 33 pixels below the row top.
        int cy = rowY + (ROW_H - checkboxSize()) / 2;
        return mx >= cx && mx < cx + checkboxSize() && my >= cy && my < cy + checkboxSize();
    }

    private boolean hitRecapture(double mx, double my, int rowY) {
        int bx = recaptureBtnX();
        // Centred and then pushed 22 pixels down: (80-18)/2+22 = 53, so the button spans rowY+53
        // to rowY+71, below the checkbox.
        int by = rowY + (ROW_H - recaptureBtnH()) / 2 + 22;
        return mx >= bx && mx < bx + recaptureBtnW() && my >= by && my < by + recaptureBtnH();
    }

    @Override
    public void render(GuiGraphics gg, int mouseX, int mouseY, float partial) {
        this.renderBackground(gg, mouseX, mouseY, partial);

        gg.drawCenteredString(this.font, this.title, this.width / 2, 12, 0xFFFFFFFF);
        gg.drawCenteredString(this.font,
                Component.literal(rows.size() + " known screens - toggle to keep windowing off"),
                this.width / 2, 24, 0xFFAAAAAA);

        // List area.
        int listTop = LIST_TOP;
        int listBot = this.height - LIST_BOT_PAD;

        // Rows are drawn before the edge lines and super.render, so the Done button and the
        // borders paint over them.
        renderRowsClipped(gg, mouseX, mouseY, listTop, listBot);

        // Visual edge of the scrollable region.
        gg.fill(0, listTop - 1, this.width, listTop, 0xFF202028);
        gg.fill(0, listBot, this.width, listBot + 1, 0xFF202028);

        // Scroll bar.
        if (maxScrollY > 0) {
            int barX = this.width - 4;
            int trackTop = listTop;
            int trackBot = listBot;
            int trackH = trackBot - trackTop;
            // The thumb's share of the track matches the visible share of the list, with a floor
            // of 20. Example: trackH 164 and maxScrollY 236 give 164*164/400 = 67.
            int thumbH = Math.max(20, (trackH * trackH) / (trackH + maxScrollY));
            // The maxScrollY > 0 guard keeps this division valid; at scrollY == maxScrollY the
            // thumb's bottom meets trackBot.
            int thumbY = trackTop + ((trackH - thumbH) * scrollY) / maxScrollY;
            gg.fill(barX, trackTop, barX + 3, trackBot, 0xFF202028);
            gg.fill(barX, thumbY, barX + 3, thumbY + thumbH, 0xFF808088);
        }

        // Draws the widgets (the Done button).
        super.render(gg, mouseX, mouseY, partial);

        // Tooltip: full FQCN when hovering a row.
        if (mouseY >= listTop && mouseY < listBot) {
            // Same index math as mouseClicked; the tooltip is drawn last so it sits above
            // everything.
            int idx = (mouseY - listTop + scrollY) / ROW_H;
            if (idx >= 0 && idx < rows.size()) {
                Row r = rows.get(idx);
                gg.renderTooltip(this.font, Component.literal(r.entry.fqcn), mouseX, mouseY);
            }
        }
    }

    private void renderRowsClipped(GuiGraphics gg, int mouseX, int mouseY, int listTop, int listBot) {
        // A row the list edges cut through is drawn only inside the list.
        gg.enableScissor(0, listTop, this.width, listBot);
        for (int i = 0; i < rows.size(); i++) {
            int rowY = listTop + i * ROW_H - scrollY;
            // Skips rows wholly above the list; rows are in ascending y, so the first row at or
            // past listBot ends the loop.
            if (rowY + ROW_H <= listTop) continue;
            if (rowY >= listBot) break;
            renderRow(gg, rows.get(i), rowY, mouseX, mouseY);
        }
        gg.disableScissor();
    }

    private void renderRow(GuiGraphics gg, Row r, int rowY, int mouseX, int mouseY) {
        // Background band, tinted red when windowing is off.
        int band = r.entry.blacklisted ? 0x40CC4040 : 0x20FFFFFF;
        gg.fill(0, rowY, this.width, rowY + ROW_H, band);

        // Thumbnail (96x72).
        int tx = ROW_PAD_X;
        // Offset 4 plus height 72 leaves 4 pixels below the thumbnail inside the 80-pixel row.
        int ty = rowY + 4;
        renderThumb(gg, r, tx, ty);

        // Label + package + state chip.
        int textX = tx + THUMB_W + 10;
        gg.drawString(this.font, r.entry.label, textX, rowY + 18, 0xFFFFFFFF, false);
        gg.drawString(this.font, shortPkg(r.entry.fqcn), textX, rowY + 32, 0xFFAAAAAA, false);

        if (r.entry.blacklisted) {
            gg.drawString(this.font, "windowing off", textX, rowY + 48, 0xFFFF8080, false);
        } else {
            gg.drawString(this.font, "windowed (default)", textX, rowY + 48, 0xFF80FF80, false);
        }

        // Checkbox.
        int cx = checkboxX();
        int cy = rowY + (ROW_H - checkboxSize()) / 2;
        boolean cbHover = mouseX >= cx && mouseX < cx + checkboxSize()
                && mouseY >= cy && mouseY < cy + checkboxSize();
        gg.fill(cx, cy, cx + checkboxSize(), cy + checkboxSize(), cbHover ? 0xFF505060 : 0xFF303038);
        gg.fill(cx, cy, cx + checkboxSize(), cy + 1, 0xFF707080);
        gg.fill(cx, cy + checkboxSize() - 1, cx + checkboxSize(), cy + checkboxSize(), 0xFF707080);
        gg.fill(cx, cy, cx + 1, cy + checkboxSize(), 0xFF707080);
        gg.fill(cx + checkboxSize() - 1, cy, cx + checkboxSize(), cy + checkboxSize(), 0xFF707080);
        // The fill mark is inset 3 pixels per side, an 8x8 square inside the 14-pixel box.
        if (r.entry.blacklisted) {
            gg.fill(cx + 3, cy + 3, cx + checkboxSize() - 3, cy + checkboxSize() - 3, 0xFFFF6060);
        }
        gg.drawString(this.font, "block", cx + checkboxSize() + 4, cy + 3, 0xFFCCCCCC, false);

        // Recapture button, only on rows that already have a preview.
        if (r.hasThumb()) {
            int bx = recaptureBtnX();
            int by = rowY + (ROW_H - recaptureBtnH()) / 2 + 22;
            boolean bHover = mouseX >= bx && mouseX < bx + recaptureBtnW()
                    && mouseY >= by && mouseY < by + recaptureBtnH();
            gg.fill(bx, by, bx + recaptureBtnW(), by + recaptureBtnH(),
                    bHover ? 0xFF505060 : 0xFF303038);
            String label = "Recapture";
            // The label is centred horizontally, and vertically with a text height of 8.
            int lw = this.font.width(label);
            gg.drawString(this.font, label,
                    bx + (recaptureBtnW() - lw) / 2,
                    by + (recaptureBtnH() - 8) / 2,
                    0xFFFFFFFF, false);
        }
    }

    private void renderThumb(GuiGraphics gg, Row r, int x, int y) {
        // Frame around the thumbnail.
        gg.fill(x - 1, y - 1, x + THUMB_W + 1, y + THUMB_H + 1, 0xFF000000);
        gg.fill(x, y, x + THUMB_W, y + THUMB_H, 0xFF1A1A22);

        ResourceLocation tex = r.getOrLoadThumb();
        // Null when there is no file, the load failed, or a failed attempt was already made for
        // this Row.
        if (tex == null) {
            // Placeholder text.
            String s = "no preview";
            int sw = this.font.width(s);
            gg.drawString(this.font, s, x + (THUMB_W - sw) / 2, y + THUMB_H / 2 - 4, 0xFF888888, false);
            String s2 = "open it once";
            int s2w = this.font.width(s2);
            gg.drawString(this.font, s2, x + (THUMB_W - s2w) / 2, y + THUMB_H / 2 + 8, 0xFF555555, false);
            return;
        }
        // Zero sizes mean no dimensions are known for the texture, so nothing is drawn.
        int iw = r.thumbW, ih = r.thumbH;
        if (iw <= 0 || ih <= 0) return;
        float sx = (float) THUMB_W / iw;
        float sy = (float) THUMB_H / ih;
        // Fits the image inside 96x72 while keeping its aspect ratio. Example: 1920x1080 gives
        // sx=0.05, sy≈0.067, s=0.05, so it draws 96x54 with dy = y+9.
        float s = Math.min(sx, sy);
        int dw = Math.max(1, Math.round(iw * s));
        int dh = Math.max(1, Math.round(ih * s));
        int dx = x + (THUMB_W - dw) / 2;
        int dy = y + (THUMB_H - dh) / 2;
        RenderSystem.enableBlend();
        // The texture size passed equals the drawn size, so the whole image is scaled into the dw
        // x dh rectangle.
        gg.blit(tex, dx, dy, 0f, 0f, dw, dh, dw, dh);
        RenderSystem.disableBlend();
    }

    /**
     * Example: "a.b.C" gives "a.b"; a name with no dot gives ""; a package longer than 36
     * characters is cut to 33 characters plus "...", which is 36 in total.
     */
    private static String shortPkg(String fqcn) {
        int dot = fqcn.lastIndexOf('.');
        if (dot < 0) return "";
        String pkg = fqcn.substring(0, dot);
        if (pkg.length() <= 36) return pkg;
        return pkg.substring(0, 33) + "...";
    }

    @Override
    public void onClose() {
        if (this.minecraft != null) this.minecraft.setScreen(parent);
    }

    /** Loaded thumbnail textures and their pixel sizes, keyed by screen class name. */
    private static final Map<String, ResourceLocation> ROW_THUMBS = new HashMap<>();
    /**
     * Each value is {width, height} in pixels, read when the image was loaded.
     */
    private static final Map<String, int[]> ROW_THUMB_DIMS = new HashMap<>();

    /**
     * Inner (non-static) class so it can reach the enclosing screen's minecraft field.
     */
    private final class Row {
        ScreenBlacklist.Entry entry;
        int thumbW, thumbH;
        /**
         * Stops a missing or broken file from being retried on every frame; dropPreview clears it.
         */
        boolean thumbLoadAttempted;

        Row(ScreenBlacklist.Entry e) { this.entry = e; }

        void toggleBlacklist() {
            // Both lines read the old state. The new value is stored first, and then entry is
            // replaced with a copy holding the flipped flag.
            ScreenBlacklist.setBlacklisted(entry.fqcn, !entry.blacklisted);
            entry = new ScreenBlacklist.Entry(entry.fqcn, entry.label, !entry.blacklisted);
        }

        /**
         * Checks the disk on each call, and renderRow calls it for each visible row every frame.
         */
        boolean hasThumb() { return PreviewSnapshot.exists(entry.fqcn); }

        /** Delete the on-disk PNG + drop the in-memory thumbnail so the next render
         *  loads from disk fresh after the next preview-capture. */
        void dropPreview() {
            Path p = PreviewSnapshot.pathFor(entry.fqcn);
            try { Files.deleteIfExists(p); } catch (Exception ignored) {}
            ResourceLocation rl = ROW_THUMBS.remove(entry.fqcn);
            // Releases the texture from the texture manager so it is not kept after its map entry
            // is gone.
            if (rl != null && minecraft != null) {
                try { minecraft.getTextureManager().release(rl); } catch (Throwable ignored) {}
            }
            ROW_THUMB_DIMS.remove(entry.fqcn);
            thumbLoadAttempted = false;
        }

        ResourceLocation getOrLoadThumb() {
            ResourceLocation cached = ROW_THUMBS.get(entry.fqcn);
            // On a cache hit the dimensions are copied into this Row, because a Row built by a
            // fresh init starts with zero sizes.
            if (cached != null) {
                int[] dims = ROW_THUMB_DIMS.get(entry.fqcn);
                if (dims != null) { thumbW = dims[0]; thumbH = dims[1]; }
                return cached;
            }
            if (thumbLoadAttempted) return null;
            // Set before the file check, so a missing file also counts as attempted.
            thumbLoadAttempted = true;
            Path p = PreviewSnapshot.pathFor(entry.fqcn);
            if (!Files.exists(p)) return null;
            try (InputStream in = Files.newInputStream(p)) {
                // The pixel size is read from img after it has been handed to DynamicTexture; both
                // maps store it under the same key.
                NativeImage img = NativeImage.read(in);
                DynamicTexture tex = new DynamicTexture(img);
                ResourceLocation rl = minecraft.getTextureManager()
                        .register("windowedguis_preview/" + safeKey(entry.fqcn), tex);
                ROW_THUMBS.put(entry.fqcn, rl);
                ROW_THUMB_DIMS.put(entry.fqcn, new int[]{img.getWidth(), img.getHeight()});
                thumbW = img.getWidth();
                thumbH = img.getHeight();
                return rl;
            } catch (Throwable t) {
                WindowedGuisMod.LOGGER.warn(
                        "[WG] thumb load failed for {}", entry.fqcn, t);
                return null;
            }
        }

        /**
         * Keeps lowercase letters, digits, '_' and '/' and turns every other character into '_'.
         * Example: "net.Foo$Bar" becomes "net__oo__ar".
         */
        private String safeKey(String s) {
            StringBuilder b = new StringBuilder(s.length());
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                boolean ok = (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9')
                        || c == '_' || c == '/';
                b.append(ok ? c : '_');
            }
            return b.toString();
        }
    }
}
