package me.belrovia.mods.windowedguis.client.window;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.belrovia.mods.windowedguis.config.WindowedGuisConfig;
import me.belrovia.mods.windowedguis.mixin.accessor.AbstractContainerScreenAccessor;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.BlockPos;

import org.joml.Matrix4fStack;

/**
 * Top taskbar. Two tiers:
 *
 * <ul>
 * <li>Hover  → light tint per entry under cursor.
 * <li>Open   → a grouper entry ({@code >1} windows for the same screen class) keeps a dropdown
 *               panel below it listing the individual windows. It closes when the mouse leaves the
 *               entry and dropdown zone, when a row is clicked, or when the entry is clicked again.
 * </ul>
 *
 * <p>Per-row preview: while a dropdown is open, hovering a row shows a scaled-down render
 * of that window's child screen as a tooltip-style overlay.
 */
public final class Taskbar {

    /** Bar height range for the resize handle. {@code HEIGHT} is the live value. */
    public static final int MIN_HEIGHT = 14;
    public static final int MAX_HEIGHT = 48;
    public static final int DEFAULT_HEIGHT = 22;
    /**
     * Changed directly by the drag handlers; every geometry helper reads it live, so nothing needs
     * recomputing after a resize.
     */
    public static int HEIGHT = DEFAULT_HEIGHT;
    /** Gap between adjacent entries. */
    public static final int ENTRY_GAP = 1;
    /** Where the taskbar starts (left padding). */
    public static final int START_X = 2;

    /** Base sizes — these are what shape everything looks like at {@code DEFAULT_HEIGHT}. Dropdown
     *  and icons scale linearly with current HEIGHT relative to this. */
    public static final int DROPDOWN_W_BASE = 150;
    public static final int DROPDOWN_ROW_H_BASE = 16;
    public static final int DROPDOWN_PAD_BASE = 2;
    public static final int DROPDOWN_ROW_ICON_PAD_BASE = 1;
    /** Hover preview thumbnail. */
    public static final int PREVIEW_MAX_W = 220;
    public static final int PREVIEW_MAX_H = 160;
    public static final int PREVIEW_GAP = 4;

    /** Hover region padding around the dropdown so mouse can travel diagonally without dropping. */
    public static final int HOVER_PAD = 6;

    /** Bottom-center resize grip: a row of square dots just inside the bar's bottom edge.
     *  {@code GRIP_HIT_PAD} widens the clickable area around it. */
    public static final int GRIP_W = 16;
    public static final int GRIP_HIT_PAD = 4;
    public static final int GRIP_DOT = 2;
    public static final int GRIP_DOT_GAP = 3;
    /** Mouse must drag/release within this many pixels for a click at the hidden handle to count
     *  as a "tap to reveal" rather than the start of a real drag — see {@link #mouseReleased}. */
    public static final int TAP_DRAG_TOLERANCE = 3;
    /** Overflow scroll arrow width and the gap between the two arrows. */
    public static final int OVF_ARROW_W = 12;
    public static final int OVF_GAP = 2;

    /** Current scale = current HEIGHT / default HEIGHT, but never below 0.5 so things stay legible. */
    public static float textScale() { return Math.max(0.5f, HEIGHT / (float) DEFAULT_HEIGHT); }

    /**
     * Scale is HEIGHT/22: 14 gives 0.64, 48 about 2.18, so the 0.5 floor is never reached within
     * MIN..MAX. At 22 these give width 150, row 16, pad 2, row icon 14 with 1 px inset; at 48 they
     * give 327, 35, 4, 33 and 1.
     */
    public static int dropdownWidth()        { return Math.round(DROPDOWN_W_BASE * textScale()); }
    public static int dropdownRowH()         { return Math.round(DROPDOWN_ROW_H_BASE * textScale()); }
    public static int dropdownPad()          { return Math.max(1, Math.round(DROPDOWN_PAD_BASE * textScale())); }
    public static int dropdownRowIconSize()  { return Math.max(8, dropdownRowH() - 2); }
    public static float dropdownIconScale()  { return dropdownRowIconSize() / 16f; }
    public static int dropdownRowIconPad()   { return (dropdownRowH() - dropdownRowIconSize()) / 2; }

    /**
     * Stored as a class, not a Group, because groups are rebuilt every frame; null means no
     * dropdown.
     */
    private static Class<?> openGroup = null;
    /** The entry under the mouse last frame; hovering opens a dropdown only on entering an entry. */
    private static Class<?> lastHoveredGroup = null;
    /**
     * Last frame's layout, reused by input handlers and the tooltip between renders.
     */
    private static List<Group> lastGroups = new ArrayList<>();
    /** Hovered row index in the open dropdown, or -1. Updated each frame for preview render. */
    private static int hoveredRowInOpenGroup = -1;
    /** First visible group index when overflow scrolling. Clamped to the valid range every frame. */
    private static int scrollIndex = 0;
    /** True when current layout has more groups than fit; controls arrow visibility. */
    private static boolean overflowing = false;
    /** True while the user is dragging the resize grip or the hidden handle. */
    private static boolean resizing = false;
    private static double  resizeStartMouseY = 0;
    private static int     resizeStartHeight = DEFAULT_HEIGHT;

    public static final int HIDE_THRESHOLD = 6;
    /** Hidden bar's grip — {@code HIDDEN_HANDLE_W} x {@code HIDDEN_HANDLE_H} strip dropped from the
     *  top of the screen, with {@code HIDDEN_HANDLE_HIT_PAD} of extra clickable area. */
    public static final int HIDDEN_HANDLE_W = 20;
    public static final int HIDDEN_HANDLE_H = 4;
    public static final int HIDDEN_HANDLE_HIT_PAD = 4;
    /** When the bar is dragged far enough up it collapses: the panel disappears and a small handle
     *  pinned to the top-center remains so the user can drag it back open. */
    private static boolean hidden = false;
    /** Height the bar had when the collapsing drag started; restored when the hidden handle is
     *  tapped without dragging. */
    private static int savedHeight = DEFAULT_HEIGHT;

    /** Square entry edge — same as HEIGHT so each entry is a perfect square. */
    public static int entryWidth() { return HEIGHT; }
    /** Icon edge: ~6 px of breathing room around the icon, scaled with HEIGHT. */
    public static int iconSize()   { return Math.max(6, HEIGHT - 6); }
    /** Scale factor to render a 16×16 icon at iconSize(). */
    public static float iconScale() { return iconSize() / 16f; }
    /** Centered offset for the icon inside the entry. */
    public static int iconPad()    { return (HEIGHT - iconSize()) / 2; }

    /** Per-window close X size, scaled with HEIGHT. */
    public static int xBtnSize() { return Math.max(5, HEIGHT / 4 + 1); }

    private Taskbar() {}

    private static final class Group {
        final Class<?> type;
        final List<Window> windows = new ArrayList<>();
        /** Cached screen-space X start so draw/hit-test/click share the same geometry. */
        int xOffset;
        Group(Class<?> type) { this.type = type; }
    }

    private static List<Group> computeGroups() {
        // LinkedHashMap keeps first-seen order, so entries follow getAllOpenWindows and stay
        // stable between frames.
        Map<Class<?>, Group> seen = new LinkedHashMap<>();
        for (Window w : WindowManager.getAllOpenWindows()) {
            Class<?> c = w.getChild().getClass();
            // Grouped by exact runtime class, so subclasses get separate entries. A group is
            // created together with its first window, so windows is never empty.
            seen.computeIfAbsent(c, Group::new).windows.add(w);
        }
        return new ArrayList<>(seen.values());
    }

    private static Group groupAt(double mx, double my, List<Group> groups) {
        // Scrolled-out groups never match because of their far-negative offset.
        if (my < 0 || my >= HEIGHT) return null;
        for (Group g : groups) {
            if (mx >= g.xOffset && mx < g.xOffset + entryWidth()) return g;
        }
        return null;
    }

    private static Group findGroupByType(List<Group> groups, Class<?> type) {
        if (type == null) return null;
        for (Group g : groups) if (g.type == type) return g;
        return null;
    }

    private static int dropdownX(Group g) {
        Minecraft mc = Minecraft.getInstance();
        int sw = mc.getWindow().getGuiScaledWidth();
        int x = g.xOffset;
        // Pulled left to keep a 2 px right margin; the left clamp runs last, so a dropdown wider
        // than the screen starts at 0.
        if (x + dropdownWidth() > sw - 2) x = sw - 2 - dropdownWidth();
        if (x < 0) x = 0;
        return x;
    }

    /**
     * One pixel below the bar, past the 1 px bottom border drawn at HEIGHT.
     */
    private static int dropdownY() { return HEIGHT + 1; }

    private static int dropdownH(Group g) { return dropdownPad() * 2 + g.windows.size() * dropdownRowH(); }

    /** Returns -1 unless mx/my is inside the dropdown's row region. */
    private static int rowIndexAt(Group g, double mx, double my) {
        int dx = dropdownX(g);
        int dy = dropdownY();
        if (mx < dx || mx >= dx + dropdownWidth()) return -1;
        int rowTop = dy + dropdownPad();
        int rowBot = rowTop + g.windows.size() * dropdownRowH();
        if (my < rowTop || my >= rowBot) return -1;
        // my >= rowTop here, so the cast floors to a row in 0..size-1.
        return (int) ((my - rowTop) / dropdownRowH());
    }

    /**
     * True if {@code mx/my} should be eaten by the taskbar — either inside the bar's pixels, on the
     * resize grip, or inside an open dropdown's pixels, so a click on a taskbar button doesn't
     * focus/drag the window underneath.
     */
    public static boolean wantsMouseAt(double mx, double my) {
        if (WindowedGuisConfig.hideTaskbar) return false;
        if (resizing) return true; // capture all mouse input while dragging
        // While hidden only the small handle is interactive.
        if (hidden) return hitHiddenHandle(mx, my);
        if (my < HEIGHT) return true;
        // The grip's hit area extends below HEIGHT, so it has to be claimed explicitly.
        if (hitGrip(mx, my)) return true;
        if (openGroup == null) return false;
        Group g = findGroupByType(lastGroups, openGroup);
        if (g == null) return false;
        // Same zone as stillOverOpen in render, starting at HEIGHT rather than the dropdown top so
        // the 1 px gap under the bar also counts.
        int dx = dropdownX(g);
        int dy = dropdownY();
        int dh = dropdownH(g);
        return mx >= dx - HOVER_PAD && mx < dx + dropdownWidth() + HOVER_PAD
                && my >= HEIGHT && my < dy + dh + HOVER_PAD;
    }

    /** True only when the cursor sits inside the bar's own pixel strip. */
    public static boolean isMouseInTaskbar(double mouseY) {
        if (WindowedGuisConfig.hideTaskbar) return false;
        if (hidden) return false; // panel pixels don't exist while hidden
        return mouseY < HEIGHT;
    }

    /** True while the bar is collapsed to the small top-center handle. */
    public static boolean isHidden() { return hidden; }

    public static void render(GuiGraphics gg, int mouseX, int mouseY, float partial) {
        if (WindowedGuisConfig.hideTaskbar) {
            // With the taskbar turned off in config, layout and collapsed state are dropped, so
            // input handlers see no groups and re-enabling shows the full bar at the current
            // HEIGHT.
            lastGroups = new ArrayList<>();
            openGroup = null;
            hidden = false;
            return;
        }
        List<Group> groups = computeGroups();
        lastGroups = groups;
        // With no windows the collapsed state is dropped too; HEIGHT is kept.
        if (groups.isEmpty()) { openGroup = null; hidden = false; return; }

        // Hidden state: panel doesn't exist; just dock a small grip at top-center so the user can
        // drag it back open. Drawn on top of whatever scene was already painted this frame.
        if (hidden) {
            renderHiddenHandle(gg, mouseX, mouseY);
            return;
        }

        Minecraft mc = Minecraft.getInstance();
        int screenW = mc.getWindow().getGuiScaledWidth();

        // Panel background + bottom edge.
        gg.fill(0, 0, screenW, HEIGHT, 0xC0202020);
        gg.fill(0, HEIGHT, screenW, HEIGHT + 1, 0xFF606060);

        int gearW = HEIGHT;
        int rightReserve = gearW + 2;
        int entryStride = entryWidth() + ENTRY_GAP;

        // Fit is tested without arrows first; room for both arrows is taken away only when the
        // groups don't fit. Example at 427 px wide, HEIGHT 22: 427 - 2 - 24 = 401 px at stride 23
        // fits 17; with arrows 401 - 26 = 375 fits 16.
        int availFull = screenW - START_X - rightReserve;
        int fitNoArrows = Math.max(1, availFull / entryStride);
        overflowing = groups.size() > fitNoArrows;
        int availForEntries = overflowing ? availFull - (OVF_ARROW_W * 2 + OVF_GAP) : availFull;
        int fitCount = Math.max(1, availForEntries / entryStride);
        int visibleCount = Math.min(groups.size(), fitCount);

        // The right arrow increments scrollIndex with no upper bound, and group count or bar
        // height can change between frames; this clamp keeps scrollIndex + i inside the list.
        int maxScroll = Math.max(0, groups.size() - visibleCount);
        if (scrollIndex > maxScroll) scrollIndex = maxScroll;
        if (scrollIndex < 0) scrollIndex = 0;

        // Reset offsets so we never reuse a stale xOffset from a previous frame.
        for (Group g : groups) g.xOffset = -1 << 30;
        // The reset above parks scrolled-out groups at a far-negative offset; adding entryWidth()
        // keeps it negative without overflowing, so groupAt, inEntryRect and the click loop never
        // match them.
        int xOffset = START_X;
        for (int i = 0; i < visibleCount; i++) {
            Group g = groups.get(scrollIndex + i);
            g.xOffset = xOffset;
            xOffset += entryStride;
        }

        // Hover swap-to-grouper only for multi-window groups; single-window entries don't open
        // the dropdown on hover so the X-button click is the only interaction surface.
        // An open dropdown stays open as long as the mouse is anywhere within its zone (header +
        // panel). Hovering a *different* grouper transfers ownership.
        Group entryHover = groupAt(mouseX, mouseY, groups);
        // openGroup holds a class, so the open dropdown is looked up again in this frame's freshly
        // built groups.
        Group keptOpen = findGroupByType(groups, openGroup);
        // This zone must match the dropdown test in wantsMouseAt; if they differ, the taskbar can
        // claim the mouse over a closed dropdown or drop it over an open one.
        boolean stillOverOpen = keptOpen != null && (
                entryHover == keptOpen
                || (mouseX >= dropdownX(keptOpen) - HOVER_PAD
                    && mouseX < dropdownX(keptOpen) + dropdownWidth() + HOVER_PAD
                    && mouseY >= HEIGHT
                    && mouseY < dropdownY() + dropdownH(keptOpen) + HOVER_PAD));
        // Entering any multi-window entry opens its dropdown, replacing one already open;
        // elsewhere the dropdown closes only once the mouse leaves the kept zone.
        Class<?> hovered = entryHover == null ? null : entryHover.type;
        if (entryHover != null && entryHover.windows.size() > 1 && hovered != lastHoveredGroup) openGroup = entryHover.type;
        else if (!stillOverOpen) openGroup = null;
        lastHoveredGroup = hovered;

        for (int i = 0; i < visibleCount; i++) {
            renderEntry(gg, groups.get(scrollIndex + i), mouseX, mouseY);
        }
        renderRightChrome(gg, mouseX, mouseY, screenW);

        if (openGroup != null) {
            Group g = findGroupByType(groups, openGroup);
            // A group that shrank to one window loses its dropdown.
            if (g != null && g.windows.size() > 1) {
                renderDropdown(gg, g, mouseX, mouseY);
            } else {
                openGroup = null;
            }
        } else {
            // Cleared so no stale row survives a closed dropdown.
            hoveredRowInOpenGroup = -1;
        }

        renderGrip(gg, mouseX, mouseY);

        // Same reset at the end of the frame.
        com.mojang.blaze3d.systems.RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
    }

    /** Draws one group's entry; a darker tint marks groups whose windows are all minimized. */
    private static void renderEntry(GuiGraphics gg, Group g, int mouseX, int mouseY) {
        boolean inEntry = inEntryRect(g.xOffset, mouseX, mouseY);
        boolean allMinimized = true;
        for (Window w : g.windows) if (!w.isMinimized()) { allMinimized = false; break; }

        int bg;
        if (allMinimized) bg = inEntry ? 0x90606080 : 0x60303040;
        else              bg = inEntry ? 0x80FFFFFF : 0x40000000;
        gg.fill(g.xOffset, 1, g.xOffset + entryWidth(), HEIGHT - 1, bg);

        // Group icon = first window's icon (entry is per same-class, likely same kind).
        g.windows.get(0).renderTaskbarIcon(gg, g.xOffset + iconPad(), iconPad(), iconSize());

        // "Stacked" indicator — a small white + with a dark outline at the entry's center
        // whenever any window in this group has more than one tab. Pushed to z=250 so it renders
        // above the icon. The dark backdrop guarantees contrast even on a bright icon.
        boolean anyStacked = false;
        for (Window win : g.windows) if (win.hasMultipleTabs()) { anyStacked = true; break; }
        if (anyStacked) {
            int cx = g.xOffset + entryWidth() / 2;
            int cy = HEIGHT / 2;
            gg.pose().pushPose();
            gg.pose().translate(0.0, 0.0, 250.0);
            // Outline (1px black halo around the + shape).
            gg.fill(cx - 2, cy,     cx + 3, cy + 1, 0xFF000000);
            gg.fill(cx,     cy - 2, cx + 1, cy + 3, 0xFF000000);
            // Inner + (white).
            gg.fill(cx - 1, cy,     cx + 2, cy + 1, 0xFFFFFFFF);
            gg.fill(cx,     cy - 1, cx + 1, cy + 2, 0xFFFFFFFF);
            gg.pose().popPose();
        }

        // Multi-window count overlay (bottom-right corner). Scale with HEIGHT so it doesn't dominate
        // at small bars or vanish at large ones.
        if (g.windows.size() > 1) {
            String countText = Integer.toString(g.windows.size());
            Font font = Minecraft.getInstance().font;
            float s = textScale();
            // Sizes are measured unscaled and multiplied by s so the number hugs the bottom-right
            // corner with a 2 px gap; translating before scaling keeps that offset in screen
            // pixels.
            float tw = font.width(countText) * s;
            float th = font.lineHeight * s;
            float bx = g.xOffset + entryWidth() - tw - 2;
            float by = HEIGHT - th;
            gg.pose().pushPose();
            gg.pose().translate(bx, by, 200.0);
            gg.pose().scale(s, s, 1f);
            gg.drawString(font, countText, 0, 0, 0xFFFFFF55, true);
            gg.pose().popPose();
        }
        // Single-window entry: X close button flush against the top-right corner, drawn only while
        // the entry is hovered. Click closes the window.
        if (inEntry && g.windows.size() == 1) {
            int xx = xBtnX(g.xOffset);
            int xy = xBtnY();
            int bs = xBtnSize();
            boolean xHover = mouseX >= xx && mouseX < xx + bs
                          && mouseY >= xy && mouseY < xy + bs;
            WindowIcons.draw(gg, WindowIcons.CLOSE, xx, xy, bs, bs, xHover);
        }
    }

    private static void renderDropdown(GuiGraphics gg, Group g, int mouseX, int mouseY) {
        int dx = dropdownX(g);
        int dy = dropdownY();
        int dh = dropdownH(g);
        gg.fill(dx - 1, dy - 1, dx + dropdownWidth() + 1, dy + dh + 1, 0xFF606060);
        gg.fill(dx, dy, dx + dropdownWidth(), dy + dh, 0xF0181818);

        int hovered = rowIndexAt(g, mouseX, mouseY);
        hoveredRowInOpenGroup = hovered;

        Font font = Minecraft.getInstance().font;
        float ts = textScale();
        int iconSz = dropdownRowIconSize();
        int iconPd = dropdownRowIconPad();

        for (int i = 0; i < g.windows.size(); i++) {
            Window w = g.windows.get(i);
            int rowY = dy + dropdownPad() + i * dropdownRowH();
            boolean hov = i == hovered;
            if (hov) gg.fill(dx, rowY, dx + dropdownWidth(), rowY + dropdownRowH(), 0xFF3F5F8F);

            // Per-window icon at left.
            w.renderTaskbarIcon(gg, dx + iconPd, rowY + iconPd, iconSz);

            // Per-window title, with the block position appended when known, so each row reads
            // uniquely. Scaled with HEIGHT and truncated to the row width minus icon and X button.
            String label = windowLabel(w);
            // Text runs from past the icon to before the close button, with padding that grows
            // with scale.
            int textX = dx + iconPd + iconSz + Math.max(3, Math.round(3 * ts));
            int textMax = dx + dropdownWidth() - xBtnSize() - Math.max(4, Math.round(6 * ts));
            // The label is drawn under a scale of ts while truncate measures unscaled widths, so
            // the pixel budget is divided by ts. Example: 100 px at ts 2 allows 50 font units.
            float maxLabelW = (textMax - textX) / ts;
            label = truncate(font, label, (int) Math.floor(maxLabelW));
            int color = w.isMinimized() ? 0xFFA0A0A0 : 0xFFFFFFFF;
            // Centers the scaled line in the row: at HEIGHT 22 a 16 px row and 9 px line give a
            // 3.5 px top offset.
            float labelY = rowY + (dropdownRowH() - font.lineHeight * ts) / 2f;
            gg.pose().pushPose();
            gg.pose().translate(textX, labelY, 0.0);
            gg.pose().scale(ts, ts, 1f);
            gg.drawString(font, label, 0, 0, color, false);
            gg.pose().popPose();

            // X button per row — highlighted while the row is hovered. Click closes that window.
            int bs = xBtnSize();
            // Mirrored in mouseClicked for the per-row close hit test.
            int xx = dx + dropdownWidth() - bs - Math.max(2, Math.round(3 * ts));
            int xy = rowY + (dropdownRowH() - bs) / 2;
            boolean xHover = hov && mouseX >= xx && mouseX < xx + bs
                          && mouseY >= xy && mouseY < xy + bs;
            WindowIcons.draw(gg, WindowIcons.CLOSE, xx, xy, bs, bs, xHover);
        }

        // Preview tooltip for the hovered row.
        if (hovered >= 0 && hovered < g.windows.size()) {
            renderPreview(gg, g, hovered);
        }
    }

    private static String windowLabel(Window w) {
        AbstractContainerScreen<?> child = w.getChild();
        String label = child.getTitle() != null ? child.getTitle().getString() : null;
        if (label == null || label.isEmpty()) label = child.getClass().getSimpleName();
        // Append the block position when present so multiple windows of the same kind can be told
        // apart at a glance.
        Object key = w.getStateKey();
        if (key instanceof BlockPos pos) {
            label = label + " @ " + pos.getX() + "," + pos.getY() + "," + pos.getZ();
        }
        return label;
    }

    /** Crops {@code s} so its rendered width is &le; {@code maxWidth} px, with a trailing "...". */
    private static String truncate(Font font, String s, int maxWidth) {
        // A zero or negative budget yields an empty label.
        if (maxWidth <= 0) return "";
        if (font.width(s) <= maxWidth) return s;
        String ell = "...";
        int ellW = font.width(ell);
        StringBuilder sb = new StringBuilder();
        // Grows one character at a time and drops the first one that would push text plus ellipsis
        // past the limit; if none fits, the result is the ellipsis alone.
        for (int i = 0; i < s.length(); i++) {
            sb.append(s.charAt(i));
            if (font.width(sb.toString()) + ellW > maxWidth) { sb.deleteCharAt(sb.length() - 1); break; }
        }
        sb.append(ell);
        return sb.toString();
    }

    private static void renderPreview(GuiGraphics gg, Group g, int rowIndex) {
        Window w = g.windows.get(rowIndex);
        AbstractContainerScreen<?> child = w.getChild();
        AbstractContainerScreenAccessor acc = (AbstractContainerScreenAccessor) child;
        int natW = acc.windowedguis$getImageWidth();
        int natH = acc.windowedguis$getImageHeight();
        // A screen reporting no size gets no preview, which also keeps the divisions below off
        // zero.
        if (natW <= 0 || natH <= 0) return;
        // Fits inside 220×160 keeping aspect ratio, never enlarging. Example: a 176×166 screen
        // gives min(1.25, 0.96) = 0.96, about 170×160.
        float s = Math.min(PREVIEW_MAX_W / (float) natW, PREVIEW_MAX_H / (float) natH);
        if (s > 1f) s = 1f;
        int actualW = Math.round(natW * s);
        int actualH = Math.round(natH * s);

        Minecraft mc = Minecraft.getInstance();
        int screenW = mc.getWindow().getGuiScaledWidth();
        int screenH = mc.getWindow().getGuiScaledHeight();
        int dx = dropdownX(g);
        int rowY = dropdownY() + dropdownPad() + rowIndex * dropdownRowH();
        int px = dx + dropdownWidth() + PREVIEW_GAP;
        // Prefers the right side of the dropdown and flips to its left if that spills past the
        // screen, then clamps to 2 px. Vertically the top follows the hovered row, pulled up to
        // fit, but the bar's bottom wins on a short screen.
        if (px + actualW > screenW - 2) px = dx - PREVIEW_GAP - actualW;
        if (px < 2) px = 2;
        int py = rowY;
        if (py + actualH > screenH - 2) py = screenH - 2 - actualH;
        if (py < HEIGHT + 1) py = HEIGHT + 1;

        // Border + bg.
        gg.fill(px - 1, py - 1, px + actualW + 1, py + actualH + 1, 0xFFAAAAAA);
        gg.fill(px, py, px + actualW, py + actualH, 0xFF101010);

        // 256 = depth buffer bit.
        RenderSystem.clear(256, Minecraft.ON_OSX);

        // Depth was cleared just above so the child's depth-tested drawing shows over whatever was
        // painted here earlier this frame. The matrix is pushed here and popped in finally,
        // keeping the stack balanced if the child throws.
        Matrix4fStack modelView = RenderSystem.getModelViewStack();
        modelView.pushMatrix();
        modelView.translate(px, py, 0);
        modelView.scale(s, s, 1.0f);
        RenderSystem.applyModelViewMatrix();

        // beginRender and endRender are paired through finally; any throwable from the child's
        // render is dropped so one failing screen can't abort the taskbar frame.
        WindowManager.beginRender(px, py, s);
        try {
            // The preview never receives the real cursor position.
            child.render(gg, -1, -1, 0f);
        } catch (Throwable ignored) {
        } finally {
            WindowManager.endRender();

            modelView.popMatrix();
            RenderSystem.applyModelViewMatrix();
            // Opaque white again for whatever draws next.
            RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        }
    }

    // --- X button (closes the entry's window when there's exactly one) ---

    /** X-button geometry — hugs the inside of the entry's top-right corner.
     *  {@link #xBtnSize()} scales with {@link #HEIGHT}. */
    private static int xBtnX(int xOffset) { return xOffset + entryWidth() - xBtnSize() - 1; }
    private static int xBtnY()            { return 1; }

    // --- Resize grip at bottom of the panel ---

    private static int gripX() {
        int sw = Minecraft.getInstance().getWindow().getGuiScaledWidth();
        return sw / 2 - GRIP_W / 2;
    }
    /** Grip dots sit just inside the panel's bottom edge. */
    private static int gripY() { return HEIGHT - 3; }

    private static boolean hitGrip(double mx, double my) {
        int gx = gripX(); int gy = gripY();
        int pad = GRIP_HIT_PAD;
        // The hit area reaches GRIP_HIT_PAD px below the bar, which is why wantsMouseAt checks the
        // grip past HEIGHT. Example at HEIGHT 22: dots at y 19..20, hit zone y 15..25.
        return mx >= gx - pad && mx < gx + GRIP_W + pad && my >= gy - pad && my < HEIGHT + pad;
    }

    /** Row of three dots centered in the grip area; brightens while hovered or dragging. */
    private static void renderGrip(GuiGraphics gg, int mouseX, int mouseY) {
        int gx = gripX(); int gy = gripY();
        boolean hot = resizing || hitGrip(mouseX, mouseY);
        int color = hot ? 0xFFFFFFFF : 0xFFA0A0A0;
        int dotCount = 3;
        int totalDotsW = dotCount * GRIP_DOT + (dotCount - 1) * GRIP_DOT_GAP;
        // Three dots span 3·2 + 2·3 = 12 px, centered in the 16 px grip with a 2 px inset.
        int startX = gx + (GRIP_W - totalDotsW) / 2;
        for (int i = 0; i < dotCount; i++) {
            int dx = startX + i * (GRIP_DOT + GRIP_DOT_GAP);
            gg.fill(dx, gy, dx + GRIP_DOT, gy + GRIP_DOT, color);
        }
    }

    // --- Right chrome: overflow arrows (when needed) + config gear ---

    private static int gearW() { return HEIGHT; } // square button, same edge as the entries
    private static int gearX() {
        int sw = Minecraft.getInstance().getWindow().getGuiScaledWidth();
        return sw - gearW() - 2;
    }
    private static int leftArrowX()  { return gearX() - 2 * OVF_ARROW_W - OVF_GAP; }
    private static int rightArrowX() { return gearX() - OVF_ARROW_W; }
    public static boolean hitGear(double mx, double my) {
        int gx = gearX();
        return my >= 0 && my < HEIGHT && mx >= gx && mx < gx + gearW();
    }
    public static boolean hitLeftArrow(double mx, double my) {
        if (!overflowing) return false;
        int ax = leftArrowX();
        return my >= 0 && my < HEIGHT && mx >= ax && mx < ax + OVF_ARROW_W;
    }
    public static boolean hitRightArrow(double mx, double my) {
        if (!overflowing) return false;
        int ax = rightArrowX();
        return my >= 0 && my < HEIGHT && mx >= ax && mx < ax + OVF_ARROW_W;
    }

    private static void renderRightChrome(GuiGraphics gg, int mouseX, int mouseY, int screenW) {
        Font font = Minecraft.getInstance().font;
        if (overflowing) {
            renderArrowButton(gg, leftArrowX(),  "<", mouseX, mouseY, scrollIndex > 0, font);
            // Enabled state relies on visibleCountForLayout repeating render's fit arithmetic;
            // change both together or the arrow state drifts from what is drawn.
            renderArrowButton(gg, rightArrowX(), ">", mouseX, mouseY, scrollIndex < lastGroups.size() - visibleCountForLayout(screenW), font);
        }
        renderGearButton(gg, gearX(), mouseX, mouseY);
    }

    /** Recomputes the visible count for the current screen width — used for arrow-enable logic. */
    private static int visibleCountForLayout(int screenW) {
        int gearW = HEIGHT;
        int rightReserve = gearW + 2;
        int entryStride = entryWidth() + ENTRY_GAP;
        // Reads overflowing as set earlier this frame by render, so it has to run after that
        // assignment.
        int availForEntries = screenW - START_X - rightReserve - (overflowing ? (OVF_ARROW_W * 2 + OVF_GAP) : 0);
        int fit = Math.max(1, availForEntries / entryStride);
        return Math.min(lastGroups.size(), fit);
    }

    private static void renderArrowButton(GuiGraphics gg, int x, String glyph, int mouseX, int mouseY, boolean enabled, Font font) {
        boolean hot = enabled && mouseX >= x && mouseX < x + OVF_ARROW_W && mouseY >= 0 && mouseY < HEIGHT;
        int bg = hot ? 0xFF505060 : 0xFF252530;
        gg.fill(x, 1, x + OVF_ARROW_W, HEIGHT - 1, bg);
        int color = enabled ? 0xFFFFFFFF : 0xFF606068;
        int textX = (int)(x + (OVF_ARROW_W - font.width(glyph)) / 2f);
        gg.drawString(font, glyph, textX, (int)((HEIGHT - font.lineHeight) / 2f), color, true);
    }

    /** Gear icon scales with the bar height. */
    private static void renderGearButton(GuiGraphics gg, int x, int mouseX, int mouseY) {
        boolean hot = hitGear(mouseX, mouseY);
        int bg = hot ? 0x80FFFFFF : 0x40000000;
        gg.fill(x, 1, x + gearW(), HEIGHT - 1, bg);
        // Example: HEIGHT 22 gives an 18 px icon with a 2 px inset; HEIGHT 14 gives 10 px.
        int iconSize = Math.max(8, Math.min(HEIGHT - 4, gearW() - 4));
        int ix = x + (gearW() - iconSize) / 2;
        int iy = (HEIGHT - iconSize) / 2;
        WindowIcons.drawGear(gg, ix, iy, iconSize, hot);
    }

    // --- Hidden resize handle ---
    // While {@link #hidden} the panel doesn't render; a small grip dangles from the top of the
    // screen so the user can drag the bar back open.

    private static int hiddenHandleX() {
        int sw = Minecraft.getInstance().getWindow().getGuiScaledWidth();
        return sw / 2 - HIDDEN_HANDLE_W / 2;
    }
    private static int hiddenHandleY() { return 0; }

    private static boolean hitHiddenHandle(double mx, double my) {
        int hx = hiddenHandleX(); int hy = hiddenHandleY();
        int pad = HIDDEN_HANDLE_HIT_PAD;
        // Padding widens the hit area sideways and downward only, since the handle touches the
        // screen top.
        return mx >= hx - pad && mx < hx + HIDDEN_HANDLE_W + pad
                && my >= hy && my < hy + HIDDEN_HANDLE_H + pad;
    }

    private static void renderHiddenHandle(GuiGraphics gg, int mouseX, int mouseY) {
        int hx = hiddenHandleX(); int hy = hiddenHandleY();
        boolean hot = resizing || hitHiddenHandle(mouseX, mouseY);
        gg.fill(hx, hy, hx + HIDDEN_HANDLE_W, hy + HIDDEN_HANDLE_H,
                hot ? 0xD0606060 : 0xB0303030);
        // Bottom edge line mimics the panel's bottom border so the handle reads as a docked bar.
        gg.fill(hx, hy + HIDDEN_HANDLE_H, hx + HIDDEN_HANDLE_W, hy + HIDDEN_HANDLE_H + 1,
                0xFF707070);
        // Row of three dots — same shape as the normal grip, centered on the handle.
        int color = hot ? 0xFFFFFFFF : 0xFFA0A0A0;
        int totalDots = 3;
        // 12 px of dots centered on the 20 px handle, starting 4 px in.
        int totalDotsW = totalDots * GRIP_DOT + (totalDots - 1) * GRIP_DOT_GAP;
        int startX = hx + (HIDDEN_HANDLE_W - totalDotsW) / 2;
        int dotY = hy + 1;
        for (int i = 0; i < totalDots; i++) {
            int dx = startX + i * (GRIP_DOT + GRIP_DOT_GAP);
            gg.fill(dx, dotY, dx + GRIP_DOT, dotY + GRIP_DOT, color);
        }
    }

    /** Routed while the LMB is down — drives live resize via the grip. */
    public static boolean mouseDragged(double mx, double my, int button, double dx, double dy) {
        // Drags start only from a button-0 press in mouseClicked, so other buttons never move the
        // bar.
        if (!resizing || button != 0) return false;
        // Height follows total vertical travel since the press, not the per-event delta, so
        // rounding never accumulates. Example: press at y=20 with HEIGHT 22 and cursor now at y=30
        // gives 32; at y=60 it gives 62, capped to 48.
        int newH = (int) Math.round(resizeStartHeight + (my - resizeStartMouseY));
        if (newH > MAX_HEIGHT) newH = MAX_HEIGHT;
        // Three bands: 14..48 shows the bar at that height, 8 or less collapses it, and 9..13 pins
        // a visible bar at MIN_HEIGHT while leaving a hidden one hidden.
        if (newH >= MIN_HEIGHT) {
            // Visible band — live-resize continuously.
            if (hidden) hidden = false;
            HEIGHT = newH;
        } else if (newH <= 8) {
            // Dragged far enough up: the panel collapses to the top-center handle. HEIGHT is not
            // touched while hidden.
            if (!hidden) {
                // Remember the height the drag started from so a tap on the handle can restore it.
                savedHeight = Math.max(MIN_HEIGHT, resizeStartHeight);
                hidden = true;
            }
        } else {
            // Between the collapse point and MIN: keep a visible bar pinned at MIN.
            if (!hidden) HEIGHT = MIN_HEIGHT;
        }
        return true;
    }

    /** Routed when LMB releases anywhere — ends any in-progress drag. */
    public static boolean mouseReleased(double mx, double my, int button) {
        if (!resizing) return false;
        if (button == 0) {
            // Only vertical travel is measured; sideways movement of any size still counts as a
            // tap.
            boolean tap = Math.abs(my - resizeStartMouseY) < TAP_DRAG_TOLERANCE;
            if (tap && hidden) {
                // Tap (no real vertical drag) on the hidden grip — treat as a click and reveal
                // the bar at the saved height.
                hidden = false;
                // Clamped again so the restored height stays within MIN..MAX whatever savedHeight
                // holds.
                HEIGHT = Math.max(MIN_HEIGHT, Math.min(MAX_HEIGHT, savedHeight));
            }
            // Cleared only on button 0; releasing another button mid-drag keeps the drag going and
            // returns false.
            resizing = false;
            return true;
        }
        return false;
    }

    /** True while the user is currently dragging the resize grip. */
    public static boolean isResizing() { return resizing; }

    private static boolean inEntryRect(int xOffset, double mouseX, double mouseY) {
        return mouseX >= xOffset && mouseX < xOffset + entryWidth()
            && mouseY >= 0 && mouseY < HEIGHT;
    }

    public static boolean mouseClicked(double mx, double my, int button) {
        if (button != 0) return false;
        if (WindowedGuisConfig.hideTaskbar) return false;

        // Hidden state — only the docked grip is hittable; clicking it starts a drag. Letting go
        // without moving more than a few px reveals the bar (see mouseReleased).
        if (hidden) {
            if (hitHiddenHandle(mx, my)) {
                resizing = true;
                resizeStartMouseY = my;
                // Starting from zero means a drag from the handle reveals the bar only after
                // moving down MIN_HEIGHT px (14); shorter moves land in the collapse or pinned
                // band, and both leave a hidden bar hidden.
                resizeStartHeight = 0;             // drag from the hidden handle starts at zero height
                return true;
            }
            return false;
        }

        if (hitGrip(mx, my)) {
            resizing = true;
            resizeStartMouseY = my;
            resizeStartHeight = HEIGHT;
            return true;
        }
        if (hitGear(mx, my)) {
            net.minecraft.client.Minecraft.getInstance().setScreen(
                    new ConfigScreen(net.minecraft.client.Minecraft.getInstance().screen));
            return true;
        }
        // Left scroll stops at 0 here; the right arrow's limit is enforced by the clamp in render
        // on the next frame.
        if (hitLeftArrow(mx, my))  { if (scrollIndex > 0) scrollIndex--; return true; }
        if (hitRightArrow(mx, my)) { scrollIndex++;                       return true; }


        // Uses the groups and offsets from the last render, so hit tests match what is on screen.
        List<Group> groups = lastGroups;
        if (groups.isEmpty()) return false;

        // The dropdown hangs below the bar, so its rows are tested before the my >= HEIGHT cutoff.
        if (openGroup != null) {
            Group g = findGroupByType(groups, openGroup);
            if (g != null) {
                int row = rowIndexAt(g, mx, my);
                if (row >= 0 && row < g.windows.size()) {
                    Window w = g.windows.get(row);
                    int bs = xBtnSize();
                    float ts = textScale();
                    // Same close-button geometry as renderDropdown; keep the formulas identical or
                    // clicks miss the drawn button.
                    int xx = dropdownX(g) + dropdownWidth() - bs - Math.max(2, Math.round(3 * ts));
                    int xy = dropdownY() + dropdownPad() + row * dropdownRowH() + (dropdownRowH() - bs) / 2;
                    if (mx >= xx && mx < xx + bs && my >= xy && my < xy + bs) {
                        // Per-row X — close just this window.
                        w.close();
                    } else {
                        // Click on row title/icon — focus that window and dismiss the dropdown,
                        // matching the entry-click single-window flow.
                        WindowManager.focusOrRestore(w);
                        openGroup = null;
                    }
                    return true;
                }
            }
        }

        // Below the bar only dropdown rows act; a click in the dropdown's hover padding or under
        // its rows is not consumed. Past here every click on the bar strip is consumed, including
        // gaps between entries.
        if (my >= HEIGHT) return false;

        for (Group g : groups) {
            if (!inEntryRect(g.xOffset, mx, my)) continue;
            if (g.windows.size() == 1) {
                // Single-window entry: X close button at top-right; rest of entry focuses the
                // window.
                int xx = xBtnX(g.xOffset);
                int xy = xBtnY();
                if (mx >= xx && mx < xx + xBtnSize() && my >= xy && my < xy + xBtnSize()) {
                    g.windows.get(0).close();
                } else {
                    WindowManager.focusOrRestore(g.windows.get(0));
                }
            } else {
                // Clicking the open grouper again closes it; clicking another grouper switches to
                // it.
                openGroup = openGroup == g.type ? null : g.type;
            }
            return true;
        }
        // Click landed on the bar's own pixels but not on any entry — still consume so it doesn't
        // bleed through.
        return true;
    }

    public static void renderTooltip(GuiGraphics gg, int mouseX, int mouseY) {
        if (mouseY >= HEIGHT) return;
        for (Group g : lastGroups) {
            if (!inEntryRect(g.xOffset, mouseX, mouseY)) continue;
            // Multi-window entries get no tooltip; their dropdown lists the windows instead.
            if (g.windows.size() != 1) return;
            String text = windowLabel(g.windows.get(0));
            Minecraft mc = Minecraft.getInstance();
            // Box is the text width plus 3 px per side and 12 px tall, offset 8 px right of and
            // below the cursor.
            int width = mc.font.width(text) + 6;
            int boxX = mouseX + 8;
            int boxY = mouseY + 8;
            gg.fill(boxX, boxY, boxX + width, boxY + 12, 0xE0000000);
            gg.drawString(mc.font, text, boxX + 3, boxY + 2, 0xFFFFFFFF, false);
            return;
        }
    }
}
