/*
 * Hosts one or more container screens as tabs inside a floating window that can be scaled, moved
 * and docked on a shared desktop. It draws a tab strip, a chrome nub holding options, minimize and
 * close buttons, and an options dropdown, and it forwards input to the active child in the child's
 * own unscaled coordinates. Positions are kept in GUI-scaled pixels, with x,y at the content's
 * top-left. Helpers prefixed with "n" work in natural units, which are multiplied by scale and
 * offset by x,y for hit tests, or drawn under a model-view matrix translated to x,y and scaled.
 * Render and input calls do nothing until initialize sets the initialized flag. Mouse-down, drag
 * and release share drag state across calls, and close or discardSilently marks the window closed
 * and reports it to WindowManager.
 */
package me.belrovia.mods.windowedguis.client.window;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.List;

import me.belrovia.mods.windowedguis.WindowedGuisMod;
import me.belrovia.mods.windowedguis.compat.McCompat;
import me.belrovia.mods.windowedguis.compat.trashslot.TrashSlotCompat;
import me.belrovia.mods.windowedguis.config.PreviewSnapshot;
import me.belrovia.mods.windowedguis.config.WindowedGuisConfig;
import me.belrovia.mods.windowedguis.mixin.accessor.AbstractContainerScreenAccessor;
import me.belrovia.mods.windowedguis.mixin.accessor.CreativeModeInventoryScreenAccessor;
import me.belrovia.mods.windowedguis.net.WindowedGuisNet;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.ContainerEventHandler;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.protocol.game.ServerboundContainerClosePacket;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4fStack;

public class Window {

    /**
     * Read from config on every call, so a changed limit takes effect on the next layout or hit
     * test without rebuilding the window.
     */
    public static int maxVisibleTabs() { return WindowedGuisConfig.maxVisibleTabs; }

    /**
     * Side length of each chrome button in natural units; the nub width and button positions below
     * are all derived from it.
     */
    static final int BTN = 9;

    static final int BTN_MARGIN = 3;

    static final int BTN_GAP = 2;

    /**
     * Bounds applied when a saved scale is restored in initialize; the options slider maps its
     * full travel onto exactly this range.
     */
    static final float MIN_SCALE = 0.5f;
    static final float MAX_SCALE = 3.0f;

    /**
     * Height of the tab strip in natural units; the strip is drawn directly above the content's
     * top edge, at y minus this height times scale.
     */
    static final int TAB_STRIP_H = 14;


    static final int TAB_MIN_W = 22;
    static final int TAB_GAP = 1;

    /**
     * Compared against straight-line mouse travel in GUI-scaled pixels, not natural units, so
     * detaching needs the same hand movement at any window scale.
     */
    static final int DETACH_THRESHOLD = 12;

    /**
     * Width of one scroll arrow; two of them are reserved at the right end of the strip only while
     * tabs overflow.
     */
    static final int TAB_ARROW_W = 10;

    /**
     * NONE passes drags to the child, MOVE drags the whole window, and TAB_GRAB waits for the
     * grabbed tab to travel far enough to detach. Every mode is reset to NONE on release.
     */
    private enum DragMode { NONE, MOVE, TAB_GRAB }

    /**
     * activeIndex can fall out of range after tabs are removed elsewhere; activeTab repairs it on
     * access, so read the active tab through that method.
     */
    private final List<Tab> tabs = new ArrayList<>();
    private int activeIndex = 0;

    /**
     * Top-left of the content area in GUI-scaled pixels. The tab strip, the nub and widget extents
     * are placed at negative offsets from it.
     */
    private int x, y;
    private float scale = 1.0f;
    private boolean initialized;
    private boolean closed;

    private DragMode dragMode = DragMode.NONE;
    /**
     * Cursor offset from x,y captured when a move starts, so the window keeps the same grip point
     * instead of jumping its corner to the cursor.
     */
    private double dragOffX, dragOffY;
    private int tabGrabIndex = -1;
    /**
     * Mouse position at the moment a tab was grabbed; drag distance for the detach threshold is
     * measured from here.
     */
    private double tabGrabStartMx, tabGrabStartMy;

    /**
     * When set, clicks on empty content no longer start a window move. The value is persisted
     * through saveState and restored in initialize.
     */
    private boolean pinned;

    private boolean minimized;

    private boolean pendingMove;

    /**
     * The dropdown position is stored as an offset from x,y, so it stays attached when the window
     * is dragged while the menu is open.
     */
    private boolean optionsMenuOpen;
    private int optionsMenuOffX;
    private int optionsMenuOffY;
    /**
     * DD_H_BASE is only the starting height; ddH adds one row for the tab color row and another
     * when the trash row is shown.
     */
    private static final int DD_W = 90;
    private static final int DD_H_BASE = 60;
    private static final int CHROME_LABEL_W = 26;
    /**
     * One unit narrower than a chrome button, so CHROME_ARROW_W is 8 and four arrows take 32 units
     * after the 26-unit label column.
     */
    private static final int CHROME_ARROW_W = BTN - 1;
    private static final int CHROME_ARROW_H = 11;
    /**
     * Set by a click on the slider. While set, mouseDragged updates the scale from the cursor's x
     * position, and release clears it and saves.
     */
    private boolean sliderDragging;
    private static final int DD_PAD = 4;
    private static final int DD_ROW_H = 13;
    private static final int DD_LABEL_W = 22;
    private static final int DD_VALUE_W = 22;

    /**
     * Absolute index of the first visible tab; clampTabScroll keeps it within 0 to tabs.size()
     * minus the visible limit.
     */
    private int tabScrollIndex;

    /**
     * User offset of the chrome nub from its default spot at the content's top-right. The default
     * of -3,0 is also what resetToDefault restores.
     */
    private int nubOffX = -3;
    private int nubOffY = 0;

    /**
     * Counts down once per rendered frame; the preview snapshot is taken on the frame where it
     * reaches zero, and it then stays at zero.
     */
    private int previewFramesUntilCapture = 4;

    /**
     * With a null state key, saveState skips persisting entirely, so this window's position, scale
     * and pin state are not saved.
     */
    public Window(AbstractContainerScreen<?> child) {
        this(child, null);
    }

    public Window(AbstractContainerScreen<?> child, Object stateKey) {
        this.tabs.add(new Tab(child, stateKey));
    }

    /**
     * Wraps a Tab that already exists instead of building one from a screen.
     */
    Window(Tab firstTab) {
        this.tabs.add(firstTab);
    }

    /**
     * Swaps the active tab's screen in place while keeping its state key, so saved placement still
     * applies. The old menu id is read before the swap, because after tabs.set the old Tab is no
     * longer reachable. The drop message is sent only after the new tab has been initialized. Each
     * step swallows its own failure, so a throwing old menu only means no drop message is sent.
     */
    public void replaceActiveTab(AbstractContainerScreen<?> newChild, Minecraft mc) {
        Tab old = activeTab();
        if (old == null) return;
        int oldId = -1;
        try {
            AbstractContainerMenu oldMenu = old.child.getMenu();
            // Ids of zero or less and the player's own inventory menu are never reported as
            // dropped; only a real positive container id is tracked.
            if (oldMenu != null && oldMenu.containerId > 0
                    && oldMenu != Minecraft.getInstance().player.inventoryMenu) {
                oldId = oldMenu.containerId;
            }
        } catch (Throwable ignored) {}
        Tab fresh = new Tab(newChild, old.stateKey);
        tabs.set(activeIndex, fresh);
        try { fresh.initOnce(mc); } catch (Throwable ignored) {}
        if (oldId > 0) {
            try { WindowedGuisNet.sendDropTracked(oldId); } catch (Throwable ignored) {}
        }
    }

    /**
     * Returns null when there are no tabs. Otherwise an out-of-range index is pulled to the last
     * tab and stored: with 3 tabs and activeIndex 5, it becomes 2.
     */
    public Tab activeTab() {
        if (tabs.isEmpty()) return null;
        if (activeIndex < 0 || activeIndex >= tabs.size()) activeIndex = tabs.size() - 1;
        return tabs.get(activeIndex);
    }

    public AbstractContainerScreen<?> getChild() {
        Tab t = activeTab();
        return t == null ? null : t.child;
    }

    public Object getStateKey() {
        Tab t = activeTab();
        return t == null ? null : t.stateKey;
    }

    public List<Tab> getTabs() { return tabs; }
    public int getActiveIndex() { return activeIndex; }
    public boolean hasMultipleTabs() { return tabs.size() > 1; }

    /**
     * Checks every tab, not only the active one, so a creative screen in a background tab still
     * makes this true.
     */
    public boolean isCreativeWindow() {
        for (Tab t : tabs) {
            if (t.child instanceof CreativeModeInventoryScreen) return true;
        }
        return false;
    }

    /**
     * Both sizes dereference activeTab() directly, so they require at least one tab. Height is the
     * raw screen height minus any inventory crop.
     */
    private int naturalW() { return activeTab().naturalW; }
    private int naturalH() { return activeTab().naturalH - cropAmount(); }

    /**
     * Cropping applies only when the config flag is on and the active child is neither the player
     * inventory nor the creative screen, since those screens are the inventory itself.
     */
    private boolean cropsInventory() {
        if (!WindowedGuisConfig.hideInventoryInContainers) return false;
        AbstractContainerScreen<?> c = getChild();
        if (c instanceof InventoryScreen) return false;
        if (c instanceof CreativeModeInventoryScreen) return false;
        return true;
    }

    /**
     * Trims at most 83 units from the bottom but never leaves less than 40: raw 166 gives min(126,
     * 83) = 83, so height 83; raw 100 gives min(60, 83) = 60, so height 40. Below 40 the crop
     * turns negative and the height is still 40.
     */
    private int cropAmount() {
        if (!cropsInventory()) return 0;
        int raw = activeTab().naturalH;
        return Math.min(raw - 40, PLAYER_INV_SECTION_H);
    }

    private static final int PLAYER_INV_SECTION_H = 83;

    /**
     * Limits drawing to the cropped content rectangle in framebuffer pixels. GL scissor counts y
     * from the bottom, so the box's bottom edge becomes screenH minus (top plus height) times
     * guiScale. With guiScale 2, contentY 50, contentH 83 and screenH 720, physY is 720 - 266 =
     * 454. Origins are floored and sizes ceiled so partial pixels stay inside. The return value
     * tells render whether to disable the test afterwards.
     */
    private boolean windowedguis$enableContentScissor() {
        if (!cropsInventory()) return false;
        Minecraft mc = Minecraft.getInstance();
        double guiScale = mc.getWindow().getGuiScale();
        int screenH = mc.getWindow().getHeight();
        int physX = (int) Math.floor(contentX() * guiScale);
        int physY = (int) Math.floor(screenH - (contentY() + contentH()) * guiScale);
        int physW = (int) Math.ceil(contentW() * guiScale);
        int physH = (int) Math.ceil(contentH() * guiScale);
        GlStateManager._enableScissorTest();
        GlStateManager._scissorBox(physX, physY, physW, physH);
        return true;
    }

    /**
     * initOnce runs on every tab on each call, so tabs added after the first call still get
     * initialized. Placement is decided only once. A saved state restores position, clamped scale,
     * pin and nub offset; otherwise the window is centered. Either way the result is clamped onto
     * the screen.
     */
    public void initialize(Minecraft mc) {
        for (Tab t : tabs) t.initOnce(mc);

        if (initialized) return;

        WindowManager.WindowState saved = WindowManager.getSavedState(activeTab().stateKey);
        if (saved != null) {
            x = saved.x; y = saved.y; scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, saved.scale));
            pinned = saved.pinned;
            nubOffX = saved.nubOffX; nubOffY = saved.nubOffY;
        } else {
            // Centering example: a 480-wide screen and a 176-wide window give x = (480 - 176) / 2
            // = 152.
            x = (mc.getWindow().getGuiScaledWidth() - outerWidth()) / 2;
            y = (mc.getWindow().getGuiScaledHeight() - outerHeight()) / 2;
        }
        clampToScreen(mc);
        initialized = true;
    }

    /**
     * Rounded to whole pixels: natural width 176 at scale 1.5 gives 264.
     */
    public int contentW() { return Math.round(naturalW() * scale); }
    public int contentH() { return Math.round(naturalH() * scale); }

    /**
     * The outer box equals the content box; space taken by the tab strip, nub and child widgets
     * beyond the content is added separately by the extraHit helpers.
     */
    public int outerWidth() { return contentW(); }
    public int outerHeight() { return contentH(); }

    public int contentX() { return x; }
    public int contentY() { return y; }

    /**
     * Distance the hit area reaches above the content: the larger of the nub's protrusion above
     * the top edge and the tab strip plus the child's top widget extent, then scaled. With two
     * tabs and the nub not on the tab row, nNubY is -14 - 15 = -29, so 29 wins over 14 and the
     * result is 29 times scale.
     */
    private int extraHitTop() {
        int tabH = hasMultipleTabs() ? TAB_STRIP_H : 0;
        int nubExtTop = Math.max(0, -nNubY());
        Tab t = activeTab();
        int widgetExt = (t != null && t.extentTop > 0) ? t.extentTop : 0;
        int total = Math.max(nubExtTop, tabH + widgetExt);
        return Math.round(total * scale);
    }
    /**
     * Below the content only the nub can protrude, when its offset pushes it past the bottom edge,
     * or a child widget extent.
     */
    private int extraHitBottom() {
        int nubExtBottom = Math.max(0, nNubY() + NUB_H - naturalH());
        Tab t = activeTab();
        int widgetExt = (t != null && t.extentBottom > 0) ? t.extentBottom : 0;
        return Math.round(Math.max(nubExtBottom, widgetExt) * scale);
    }
    /**
     * Left and right extents work like the top: the larger of the widget extent and the nub's
     * overhang past that side, converted to scaled pixels.
     */
    private int extraHitLeft() {
        Tab t = activeTab();
        int widgetExt = (t != null && t.extentLeft > 0) ? t.extentLeft : 0;
        int nubExtLeft = Math.max(0, -nNubX());
        return Math.round(Math.max(widgetExt, nubExtLeft) * scale);
    }
    private int extraHitRight() {
        Tab t = activeTab();
        int widgetExt = (t != null && t.extentRight > 0) ? t.extentRight : 0;
        int nubExtRight = Math.max(0, nNubX() + NUB_W - naturalW());
        return Math.round(Math.max(widgetExt, nubExtRight) * scale);
    }

    private static final int NUB_PAD = 3;
    /**
     * Works out to 3 + 27 + 4 + 3 = 37 units wide and 9 + 6 = 15 units tall.
     */
    private static final int NUB_W = BTN_MARGIN + 3 * BTN + 2 * BTN_GAP + NUB_PAD;
    private static final int NUB_H = BTN + 2 * BTN_MARGIN;
    private static final int TAB_STRIP_LEFT_PAD = 3;
    private static final int TAB_STRIP_RIGHT_PAD = 1;

    /**
     * With this on, the nub shares the tab row at its right end, and the strip's usable width
     * shrinks by NUB_W.
     */
    private boolean chromeOnTabRow() {
        return hasMultipleTabs() && WindowedGuisConfig.chromeOnTabRow;
    }

    /**
     * The y line the nub's bottom sits on: 0 (the content top) normally, or -14 when a separate
     * tab strip sits above the content, which pushes the nub above the strip.
     */
    private int chromeAttachY() {
        return -((hasMultipleTabs() && !chromeOnTabRow()) ? TAB_STRIP_H : 0);
    }

    private int nTabStripLeftEdge() {
        return TAB_STRIP_LEFT_PAD;
    }

    /**
     * For a 176-wide screen with the nub on the tab row, the strip ends at 176 - 1 - 37 = 138.
     */
    private int nTabStripRightEdge() {
        return naturalW() - TAB_STRIP_RIGHT_PAD - (chromeOnTabRow() ? NUB_W : 0);
    }

    /**
     * The default offset of -3 places the nub 3 units inside the right edge: for width 176, nNubX
     * is 176 - 37 - 3 = 136.
     */
    private int nNubX() {
        return naturalW() - NUB_W + nubOffX;
    }
    private int nNubY() {
        return chromeAttachY() - NUB_H + nubOffY;
    }

    /**
     * True only when the nub's bottom lies exactly on the attach line and it still overlaps the
     * content horizontally. Any vertical nudge via nubOffY breaks the merge, which selects the
     * floating texture row instead.
     */
    private boolean nubMergesDown() {
        if (nNubY() + NUB_H != chromeAttachY()) return false;
        int nL = nNubX();
        int nR = nNubX() + NUB_W;
        return nL < naturalW() && nR > 0;
    }

    /**
     * Options, minimize and close sit left to right inside the nub, each BTN + BTN_GAP = 11 units
     * after the previous one.
     */
    private int nOptionsBtnX() { return nNubX() + BTN_MARGIN; }
    private int nOptionsBtnY() { return nNubY() + BTN_MARGIN; }
    private int nMinBtnX() { return nNubX() + BTN_MARGIN + BTN + BTN_GAP; }
    private int nMinBtnY() { return nNubY() + BTN_MARGIN; }
    private int nCloseBtnX() { return nNubX() + BTN_MARGIN + 2 * (BTN + BTN_GAP); }
    private int nCloseBtnY() { return nNubY() + BTN_MARGIN; }

    /**
     * Screen-space position of the options button, used to anchor the dropdown when it opens.
     */
    private int optionsBtnX() { return x + Math.round(nOptionsBtnX() * scale); }
    private int optionsBtnY() { return y + Math.round(nOptionsBtnY() * scale); }

    /**
     * Hit tests use half-open ranges in doubles, so neighbouring buttons never both claim an edge
     * pixel. A button hidden by config is never hit.
     */
    public boolean hitMinimizeBtn(double mx, double my) {
        if (!WindowedGuisConfig.showMinimizeBtn) return false;
        double btnX = x + nMinBtnX() * scale, btnY = y + nMinBtnY() * scale;
        double s = BTN * scale;
        return mx >= btnX && mx < btnX + s && my >= btnY && my < btnY + s;
    }

    public boolean isMinimized() { return minimized; }
    public void setMinimized(boolean v) { this.minimized = v; }

    /**
     * Both taskbar helpers dereference the active tab and so need at least one tab.
     */
    public ItemStack getTaskbarIcon() { return activeTab().taskbarIcon(); }

    public void renderTaskbarIcon(GuiGraphics gg, int x, int y, int size) {
        activeTab().renderIcon(gg, x, y, size);
    }

    public boolean hitCloseBtn(double mx, double my) {
        if (!WindowedGuisConfig.showCloseBtn) return false;
        double cx = x + nCloseBtnX() * scale, cy = y + nCloseBtnY() * scale;
        double s = BTN * scale;
        return mx >= cx && mx < cx + s && my >= cy && my < cy + s;
    }

    public boolean hitOptionsBtn(double mx, double my) {
        if (!WindowedGuisConfig.showOptionsBtn) return false;
        double rx = x + nOptionsBtnX() * scale, ry = y + nOptionsBtnY() * scale;
        double s = BTN * scale;
        return mx >= rx && mx < rx + s && my >= ry && my < ry + s;
    }

    /**
     * The dropdown is drawn unscaled, so its geometry uses plain pixel offsets from x,y rather
     * than scale.
     */
    private int ddX() { return x + optionsMenuOffX; }
    private int ddY() { return y + optionsMenuOffY; }

    private int ddSliderX() { return ddX() + DD_PAD + DD_LABEL_W; }
    /**
     * Track width is 90 - 8 - 22 - 22 = 38 pixels, between the "Size" label and the value text.
     */
    private int ddSliderW() { return DD_W - 2 * DD_PAD - DD_LABEL_W - DD_VALUE_W; }
    private int ddSliderY() { return ddY() + DD_PAD + 5; }
    private int ddPinRowY() { return ddY() + DD_PAD + 1 * DD_ROW_H; }
    private int ddClearRowY() { return ddY() + DD_PAD + 2 * DD_ROW_H; }

    public boolean hitOptionsMenu(double mx, double my) {
        if (!optionsMenuOpen) return false;
        int dx = ddX(), dy = ddY();
        return mx >= dx && mx < dx + DD_W && my >= dy && my < dy + ddH();
    }

    private boolean hitDDSlider(double mx, double my) {
        if (!optionsMenuOpen) return false;
        int tx = ddSliderX(), tw = ddSliderW(), ty = ddSliderY();
        // Grabbing is easier with 2 extra pixels on each side and a band from 4 above to 6 below
        // the 2-pixel track.
        return mx >= tx - 2 && mx < tx + tw + 2 && my >= ty - 4 && my < ty + 6;
    }

    private boolean hitDDPin(double mx, double my) {
        if (!optionsMenuOpen) return false;
        int px = ddX() + DD_PAD, py = ddPinRowY() + 2;
        return mx >= px && mx < px + DD_W - 2 * DD_PAD && my >= py && my < py + 9;
    }

    private boolean hitDDClear(double mx, double my) {
        if (!optionsMenuOpen) return false;
        int cx = ddX() + DD_PAD, cy = ddClearRowY() + 1;
        return mx >= cx && mx < cx + DD_W - 2 * DD_PAD && my >= cy && my < cy + 10;
    }

    /**
     * The trash offset row appears only for the player inventory screen and only when the trash
     * slot compat reports itself present.
     */
    private boolean hasTrashRow() {
        return getChild() instanceof InventoryScreen
            && TrashSlotCompat.isPresent();
    }

    /**
     * 60 + 13 = 73 pixels, or 86 with the trash row.
     */
    private int ddH() {
        return DD_H_BASE + DD_ROW_H + (hasTrashRow() ? DD_ROW_H : 0);
    }

    /**
     * Dropdown rows run from ddY + DD_PAD in 13-pixel steps: 0 size, 1 lock, 2 clear, 3 chrome
     * offset, 4 tab color, 5 trash offset.
     */
    private int ddChromeRowY(int i) { return ddY() + DD_PAD + (3 + i) * DD_ROW_H; }

    private int ddTabColorRowY() { return ddY() + DD_PAD + (3 + 1) * DD_ROW_H; }

    private int ddTrashRowY() { return ddY() + DD_PAD + (3 + 2) * DD_ROW_H; }

    /**
     * Selection is shown by comparing a tab's tintColor to these entries exactly, so a tint
     * outside the palette shows no selected swatch. Entry 0 is drawn with a slash.
     */
    private static final int[] TAB_TINT_PALETTE = {
        0xFFFFFFFF, 0xFFFF6868, 0xFFFFA040, 0xFFFFE040,
        0xFF80E060, 0xFF40C0E0, 0xFF6580FF, 0xFFC066E0
    };
    private static final int SWATCH_W = 10;
    private static final int SWATCH_H = 11;
    private static final int SWATCH_COUNT = TAB_TINT_PALETTE.length;

    /**
     * Swatches are centered as a block: 8 × 10 = 80 pixels inside 90, so the first starts 5 pixels
     * in.
     */
    private int ddTabColorSwatchX(int i) {
        int totalW = SWATCH_COUNT * SWATCH_W;
        int startX = ddX() + (DD_W - totalW) / 2;
        return startX + i * SWATCH_W;
    }
    /**
     * Returns the swatch index under the cursor, or -1 when the menu is closed or the cursor is
     * outside the swatch band.
     */
    private int hitDDTabColorSwatch(double mx, double my) {
        if (!optionsMenuOpen) return -1;
        int rowY = ddTabColorRowY();
        int top = rowY + 1, bot = top + SWATCH_H;
        if (my < top || my >= bot) return -1;
        for (int i = 0; i < SWATCH_COUNT; i++) {
            int sx = ddTabColorSwatchX(i);
            if (mx >= sx && mx < sx + SWATCH_W) return i;
        }
        return -1;
    }

    /**
     * Margin around the window in which hitWindow still claims the cursor, but only over a child
     * widget that lies outside the regular hit box.
     */
    private static final int NEAR_ZONE_PX = 64;

    private int ddTrashArrowX(int a) { return ddX() + DD_PAD + CHROME_LABEL_W + a * CHROME_ARROW_W; }
    /**
     * Arrow indices are 0 left, 1 right, 2 up, 3 down; mouseClicked turns each index into a unit
     * step with the same order.
     */
    private int hitDDTrashArrow(double mx, double my) {
        if (!optionsMenuOpen || !hasTrashRow()) return -1;
        int rowY = ddTrashRowY();
        int top = rowY + 1, bot = top + CHROME_ARROW_H;
        if (my < top || my >= bot) return -1;
        for (int a = 0; a < 4; a++) {
            int ax = ddTrashArrowX(a);
            if (mx >= ax && mx < ax + CHROME_ARROW_W) return a;
        }
        return -1;
    }

    /**
     * Same column layout as the trash row, so both arrow groups line up under each other in the
     * dropdown.
     */
    private int ddChromeArrowX(int a) { return ddX() + DD_PAD + CHROME_LABEL_W + a * CHROME_ARROW_W; }

    private int hitDDChromeArrow(double mx, double my, int rowIdx) {
        if (!optionsMenuOpen) return -1;
        int rowY = ddChromeRowY(rowIdx);
        int top = rowY + 1, bot = top + CHROME_ARROW_H;
        if (my < top || my >= bot) return -1;
        for (int a = 0; a < 4; a++) {
            int ax = ddChromeArrowX(a);
            if (mx >= ax && mx < ax + CHROME_ARROW_W) return a;
        }
        return -1;
    }

    private boolean tabsOverflow() {
        return tabs.size() > maxVisibleTabs();
    }

    private int visibleTabCount() {
        return Math.min(tabs.size(), maxVisibleTabs());
    }

    private int nReservedArrowW() {
        return tabsOverflow() ? 2 * TAB_ARROW_W : 0;
    }

    /**
     * Keeps the first visible tab in a valid range. With 7 tabs and a limit of 5 the range is 0 to
     * 2; with fewer tabs than the limit it is 0.
     */
    private void clampTabScroll() {
        int max = Math.max(0, tabs.size() - maxVisibleTabs());
        if (tabScrollIndex > max) tabScrollIndex = max;
        if (tabScrollIndex < 0) tabScrollIndex = 0;
    }

    /**
     * The arrows sit at the right end of the strip, left arrow first, inside the width reserved by
     * nReservedArrowW.
     */
    private int nTabLeftArrowX() {
        return nTabStripRightEdge() - 2 * TAB_ARROW_W;
    }

    private int nTabRightArrowX() {
        return nTabStripRightEdge() - TAB_ARROW_W;
    }

    /**
     * Both arrow tests use the strip band above the content and report false when nothing
     * overflows, so arrows cannot be clicked while hidden.
     */
    private boolean hitTabLeftArrow(double mx, double my) {
        if (!tabsOverflow()) return false;
        double ax = x + nTabLeftArrowX() * scale;
        double ay = y - TAB_STRIP_H * scale;
        return mx >= ax && mx < ax + TAB_ARROW_W * scale
            && my >= ay && my < ay + TAB_STRIP_H * scale;
    }

    private boolean hitTabRightArrow(double mx, double my) {
        if (!tabsOverflow()) return false;
        double ax = x + nTabRightArrowX() * scale;
        double ay = y - TAB_STRIP_H * scale;
        return mx >= ax && mx < ax + TAB_ARROW_W * scale
            && my >= ay && my < ay + TAB_STRIP_H * scale;
    }

    /**
     * Uses the content box widened by the tab strip, nub and widget extents, so clicks there are
     * forwarded and can start moves.
     */
    public boolean hitContent(double mx, double my) {
        return mx >= contentX() - extraHitLeft() && mx < contentX() + contentW() + extraHitRight()
            && my >= contentY() - extraHitTop() && my < contentY() + contentH() + extraHitBottom();
    }

    /**
     * Unlike hitContent, this covers only the scaled screen area itself, with no extents.
     */
    public boolean hitNaturalContent(double mx, double my) {
        return mx >= contentX() && mx < contentX() + contentW()
            && my >= contentY() && my < contentY() + contentH();
    }

    /**
     * True over any chrome control: the three buttons, the open dropdown, a tab or a tab scroll
     * arrow.
     */
    public boolean hitChrome(double mx, double my) {
        if (hitCloseBtn(mx, my) || hitOptionsBtn(mx, my) || hitMinimizeBtn(mx, my)) return true;
        if (optionsMenuOpen && hitOptionsMenu(mx, my)) return true;
        if (hasMultipleTabs()) {
            if (hitTab(mx, my) >= 0) return true;
            if (hitTabLeftArrow(mx, my) || hitTabRightArrow(mx, my)) return true;
        }
        return false;
    }

    /**
     * Accepts the widened window box and the open dropdown. Within the near zone around the window
     * it also accepts positions over child widgets that reach past the regular bounds.
     */
    public boolean hitWindow(double mx, double my) {
        boolean base = mx >= x - extraHitLeft() && mx < x + outerWidth() + extraHitRight()
            && my >= y - extraHitTop() && my < y + outerHeight() + extraHitBottom();
        if (base) return true;
        if (hitOptionsMenu(mx, my)) return true;
        int near = NEAR_ZONE_PX;
        if (mx >= x - near && mx < x + outerWidth() + near
            && my >= y - near && my < y + outerHeight() + near) {
            return childWidgetUnderCursor(mx, my);
        }
        return false;
    }

    /**
     * Identity comparison with the player's current container menu; getChild must not be null
     * here.
     */
    public boolean isActive() {
        LocalPlayer p = Minecraft.getInstance().player;
        return p != null && p.containerMenu == getChild().getMenu();
    }

    private int tabStripY() { return y - Math.round(TAB_STRIP_H * scale); }

    /**
     * Splits the available width evenly as a double. nTabStart rounds the running position, so
     * widths differ by at most one and add up exactly. For 130 units and 3 tabs, starts are 3, 46,
     * 90, 133, giving widths 43, 44, 43.
     */
    private double nTabSpan() {
        int avail = nTabStripRightEdge() - nTabStripLeftEdge() - nReservedArrowW();
        return (double) avail / Math.max(1, visibleTabCount());
    }
    private int nTabStart(int v) { return nTabStripLeftEdge() + (int) Math.round(v * nTabSpan()); }
    private int nTabWidthAt(int v) { return nTabStart(v + 1) - nTabStart(v); }

    private int tabX(int i) {
        int viz = i - tabScrollIndex;
        if (viz < 0 || viz >= visibleTabCount()) return Integer.MIN_VALUE / 2;
        return x + Math.round(nTabStart(viz) * scale);
    }

    private int tabWidthAt(int i) {
        int viz = i - tabScrollIndex;
        if (viz < 0 || viz >= visibleTabCount()) return 0;
        return Math.max(1, Math.round(nTabWidthAt(viz) * scale));
    }

    /**
     * Returns an absolute tab index, adding the scroll offset to the visible slot. The scroll is
     * clamped first so a stale offset cannot point past the list, and the reserved arrow area
     * never counts as a tab.
     */
    public int hitTab(double mx, double my) {
        if (!hasMultipleTabs()) return -1;
        double sy = y - TAB_STRIP_H * scale, sh = TAB_STRIP_H * scale;
        if (my < sy || my >= sy + sh) return -1;
        double xStart = x + nTabStripLeftEdge() * scale;
        double xEnd = x + (nTabStripRightEdge() - nReservedArrowW()) * scale;
        if (mx < xStart || mx >= xEnd) return -1;
        clampTabScroll();
        int count = visibleTabCount();
        for (int v = 0; v < count; v++) {
            double tx0 = x + nTabStart(v) * scale;
            double tx1 = x + nTabStart(v + 1) * scale;
            if (mx >= tx0 && mx < tx1) return tabScrollIndex + v;
        }
        return -1;
    }

    /**
     * A click counts as a child interaction when it lands on a slot or widget, or when an item is
     * held on the cursor, since placing it needs the click.
     */
    private boolean wouldChildInteract(double mx, double my) {
        if (childWidgetUnderCursor(mx, my)) return true;
        if (!getChild().getMenu().getCarried().isEmpty()) return true;
        return false;
    }

    /**
     * Maps the screen point into child coordinates, asks the child for a slot there through the
     * accessor, and then searches its widget tree. A throwing slot lookup counts as no slot.
     */
    public boolean childWidgetUnderCursor(double mx, double my) {
        double cmx = (mx - contentX()) / scale, cmy = (my - contentY()) / scale;
        AbstractContainerScreen<?> child = getChild();
        AbstractContainerScreenAccessor acc = (AbstractContainerScreenAccessor) child;
        try {
            Slot s = acc.windowedguis$findSlot(cmx, cmy);
            if (s != null) return true;
        } catch (Throwable ignored) {}
        if (windowedguis$widgetUnderRecursive(child.children(), cmx, cmy, 0)) return true;
        return false;
    }

    /**
     * Walks nested containers at most five levels deep (0 through 4) and does not descend into
     * nested Screens. A listener whose hover check throws is skipped, not treated as a hit.
     */
    private boolean windowedguis$widgetUnderRecursive(
            List<? extends GuiEventListener> listeners,
            double cmx, double cmy, int depth) {
        if (depth > 4 || listeners == null) return false;
        for (GuiEventListener l : listeners) {
            try {
                if (l.isMouseOver(cmx, cmy)) return true;
            } catch (Throwable ignored) {}
            if (l instanceof ContainerEventHandler ceh
                    && !(l instanceof Screen)) {
                try {
                    if (windowedguis$widgetUnderRecursive(ceh.children(), cmx, cmy, depth + 1)) return true;
                } catch (Throwable ignored) {}
            }
        }
        return false;
    }

    public boolean isClosed() { return closed; }

    /**
     * Order matters here. Extents are refreshed first because the highlight and hit boxes use
     * them. The tab strip is drawn before the child, and the child draws under a translated and
     * scaled model view with the mouse mapped into its space. The finally block undoes the
     * scissor, trash hook, render bracket, dimming and matrix even if the child throws. The nub
     * and dropdown come last so they sit on top.
     */
    public void render(GuiGraphics gg, int mouseX, int mouseY, float partial) {
        if (!initialized || closed) return;
        Tab atRef = activeTab();
        if (atRef != null) atRef.recomputeExtents();

        boolean dimAsSource = WindowManager.isDragSource(this);
        boolean highlightAsTarget = WindowManager.isDragTarget(this);
        if (highlightAsTarget) {
            gg.fill(x - extraHitLeft() - 2, y - extraHitTop() - 2,
                    x + outerWidth() + extraHitRight() + 2, y + outerHeight() + extraHitBottom() + 2,
                    0x60_33_CC_FF);
        }

        if (hasMultipleTabs()) renderTabStrip(gg, mouseX, mouseY);

        Matrix4fStack modelView = RenderSystem.getModelViewStack();
        modelView.pushMatrix();
        modelView.translate(contentX(), contentY(), 0);
        modelView.scale(scale, scale, 1.0f);
        RenderSystem.applyModelViewMatrix();

        // Example: mouse x 200, contentX 100, scale 2 gives child x 50.
        int cmx = Math.round((mouseX - contentX()) / scale);
        int cmy = Math.round((mouseY - contentY()) / scale);

        if (dimAsSource) {
            // A window that is the source of a drag onto another is drawn at half alpha; the
            // shader color is reset in the finally block.
            RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 0.5f);
        }
        WindowManager.beginRender(contentX(), contentY(), scale);
        TrashSlotCompat.Token trashTok = TrashSlotCompat.beforeChildRender(getChild());
        boolean usedScissor = windowedguis$enableContentScissor();
        try {
            getChild().render(gg, cmx, cmy, partial);
        } finally {
            if (usedScissor) GlStateManager._disableScissorTest();
            TrashSlotCompat.afterChildRender(trashTok);
            WindowManager.endRender();
            if (dimAsSource) RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
            // Batched draws are flushed while the scaled matrix is still applied; popping first
            // would draw them with the wrong transform.
            gg.flush();
            modelView.popMatrix();
            RenderSystem.applyModelViewMatrix();
        }

        // The decrement happens only while the counter is positive, so the capture runs once, on
        // the fourth rendered frame, and never again for this window.
        if (previewFramesUntilCapture > 0 && --previewFramesUntilCapture == 0) {
            Tab at = activeTab();
            if (at != null && at.child != null) {
                PreviewSnapshot.captureIfMissing(
                    at.child.getClass(), contentX(), contentY(), contentW(), contentH());
            }
        }

        renderChromeNub(gg, mouseX, mouseY);
        if (optionsMenuOpen) renderOptionsMenu(gg, mouseX, mouseY);
    }

    /**
     * The nub is drawn in natural units under its own translate-and-scale, so it uses the same
     * coordinates as the hit tests before they are scaled.
     */
    private void renderChromeNub(GuiGraphics gg, int mouseX, int mouseY) {
        int nx = nNubX(), ny = nNubY();
        boolean merge = nubMergesDown();
        boolean optionsHover = hitOptionsBtn(mouseX, mouseY) || optionsMenuOpen;
        boolean minHover = hitMinimizeBtn(mouseX, mouseY);
        boolean closeHover = hitCloseBtn(mouseX, mouseY);

        Matrix4fStack chromeMv = RenderSystem.getModelViewStack();
        chromeMv.pushMatrix();
        chromeMv.translate(x, y, 0);
        chromeMv.scale(scale, scale, 1.0f);
        RenderSystem.applyModelViewMatrix();

        // The background is skipped when transparent chrome is configured. The merged or floating
        // texture row is chosen by nubMergesDown, so the nub looks joined to the content only when
        // it sits flush on it.
        if (!WindowedGuisConfig.transparentChromeBg) {
            RenderSystem.setShaderColor(1, 1, 1, 1);
            RenderSystem.enableBlend();
            float v = merge ? WindowIcons.CHROME_NUB_MERGED_V : WindowIcons.CHROME_NUB_FLOATING_V;
            gg.blit(WindowIcons.CHROME_NUB, nx, ny, NUB_W, NUB_H, 0.0f, v, NUB_W, NUB_H,
                    WindowIcons.CHROME_NUB_TEX_W, WindowIcons.CHROME_NUB_TEX_H);
            RenderSystem.disableBlend();
        }

        if (WindowedGuisConfig.showOptionsBtn)
            WindowIcons.draw(gg, WindowIcons.OPTIONS, nOptionsBtnX(), nOptionsBtnY(), BTN, BTN, optionsHover);
        if (WindowedGuisConfig.showMinimizeBtn)
            WindowIcons.draw(gg, WindowIcons.MINIMIZE, nMinBtnX(), nMinBtnY(), BTN, BTN, minHover);
        if (WindowedGuisConfig.showCloseBtn)
            WindowIcons.draw(gg, WindowIcons.CLOSE, nCloseBtnX(), nCloseBtnY(), BTN, BTN, closeHover);

        chromeMv.popMatrix();
        RenderSystem.applyModelViewMatrix();
    }

    /**
     * Lifts the dropdown to z 400 so it draws above the child's content and items, and restores
     * the pose even if drawing throws.
     */
    private void renderOptionsMenu(GuiGraphics gg, int mouseX, int mouseY) {
        gg.pose().pushPose();
        gg.pose().translate(0, 0, 400);
        try {
            windowedguis$renderOptionsMenuBody(gg, mouseX, mouseY);
        } finally {
            gg.pose().popPose();
        }
    }

    /**
     * Rows are drawn at the same ddY offsets the hit tests use; moving a row here means changing
     * its hit test as well.
     */
    private void windowedguis$renderOptionsMenuBody(GuiGraphics gg, int mouseX, int mouseY) {
        int dx = ddX(), dy = ddY();
        gg.fill(dx, dy, dx + DD_W, dy + ddH(), 0xE8_20_20_28);
        gg.fill(dx, dy, dx + DD_W, dy + 1, 0xFF_70_70_80);

        Font font = Minecraft.getInstance().font;
        int sry = dy + DD_PAD;
        gg.drawString(font, "Size", dx + DD_PAD, sry + 3, 0xFFCC_CC_CC, false);

        int tx = ddSliderX(), tw = ddSliderW(), ty = ddSliderY();
        gg.fill(tx, ty, tx + tw, ty + 2, 0xFF55_55_60);
        // The center tick marks t = 0.5, which is scale 1.0 under the split slider mapping.
        int midX = tx + (tw - 1) / 2;
        gg.fill(midX, ty - 2, midX + 1, ty + 4, 0xFF88_88_96);
        float t = scaleToSliderT(scale);
        // The thumb is 4 pixels wide, so it travels over tw - 4. At scale 1, t is 0.5 and with tw
        // 38 the thumb sits 17 pixels in.
        int thumbX = tx + Math.round(t * (tw - 4));
        boolean sliderHover = hitDDSlider(mouseX, mouseY) || sliderDragging;
        int thumbColor = sliderHover ? 0xFFFF_FF_FF : 0xFFE0_E0_E8;
        gg.fill(thumbX, ty - 2, thumbX + 4, ty + 5, thumbColor);

        String vs = String.format("%.1fx", scale);
        gg.drawString(font, vs, dx + DD_W - DD_PAD - font.width(vs), sry + 3, 0xFFAA_AA_AA, false);

        int pry = ddPinRowY();
        int piconX = dx + DD_PAD, piconY = pry + 2;
        boolean pinHover = hitDDPin(mouseX, mouseY);
        if (pinHover) gg.fill(dx + DD_PAD - 1, pry, dx + DD_W - DD_PAD + 1, pry + DD_ROW_H, 0x40_FF_FF_FF);
        WindowIcons.draw(gg, WindowIcons.PIN, piconX, piconY, BTN, BTN, pinHover || pinned);
        gg.drawString(font, pinned ? "Locked" : "Lock", piconX + BTN + 4, piconY + 1, 0xFFCC_CC_CC, false);

        int cry = ddClearRowY();
        boolean clearHover = hitDDClear(mouseX, mouseY);
        int clearBg = clearHover ? 0xFF60_60_70 : 0xFF38_38_48;
        gg.fill(dx + DD_PAD, cry + 1, dx + DD_W - DD_PAD, cry + 11, clearBg);
        String ctxt = "Clear";
        int ctw = font.width(ctxt);
        gg.drawString(font, ctxt, dx + (DD_W - ctw) / 2, cry + 3, 0xFFFF_FF_FF, false);

        int divY = ddChromeRowY(0) - 2;
        gg.fill(dx + DD_PAD, divY, dx + DD_W - DD_PAD, divY + 1, 0xFF45_45_4F);
        windowedguis$renderChromeRow(gg, font, 0, "Chrome", nubOffX, nubOffY, mouseX, mouseY);

        windowedguis$renderTabColorRow(gg, mouseX, mouseY);

        if (hasTrashRow()) windowedguis$renderTrashRow(gg, font, mouseX, mouseY);
    }

    /**
     * readSlotOffset can return null; the row then shows "(no inv)" in a dimmer color, and the
     * arrows still draw.
     */
    private void windowedguis$renderTrashRow(GuiGraphics gg, Font font, int mouseX, int mouseY) {
        int dx = ddX();
        int rowY = ddTrashRowY();
        int textY = rowY + 2 + 1;
        gg.drawString(font, "Trash", dx + DD_PAD, textY, 0xFFCC_CC_CC, false);
        int[] off = TrashSlotCompat.readSlotOffset();
        int ox = (off == null) ? 0 : off[0], oy = (off == null) ? 0 : off[1];
        int hovered = hitDDTrashArrow(mouseX, mouseY);
        WindowIcons.Arrow[] arrows = {
            WindowIcons.Arrow.LEFT, WindowIcons.Arrow.RIGHT, WindowIcons.Arrow.UP, WindowIcons.Arrow.DOWN };
        for (int a = 0; a < 4; a++) {
            int ax = ddTrashArrowX(a);
            int ay = rowY + 1;
            int bg = (a == hovered) ? 0xFF60_60_70 : 0xFF38_38_48;
            gg.fill(ax, ay, ax + CHROME_ARROW_W, ay + CHROME_ARROW_H, bg);
            WindowIcons.drawCoordArrow(gg, arrows[a], ax, ay, a == hovered);
        }
        String summary = (off == null) ? "(no inv)" : ("(" + ox + "," + oy + ")");
        gg.drawString(font, summary, ddTrashArrowX(4) + 2, textY, (off == null) ? 0xFF66_66_66 : 0xFFAA_AA_AA, false);

    }

    /**
     * A swatch gets the highlight border when its color equals the active tab's tint exactly, or a
     * white one when hovered. Without an active tab, the first palette entry's value is treated as
     * current.
     */
    private void windowedguis$renderTabColorRow(GuiGraphics gg, int mouseX, int mouseY) {
        int rowY = ddTabColorRowY();
        int swatchTop = rowY + 1;
        int hovered = hitDDTabColorSwatch(mouseX, mouseY);
        Tab active = activeTab();
        int currentColor = (active == null) ? 0xFFFFFFFF : active.tintColor;
        for (int i = 0; i < SWATCH_COUNT; i++) {
            int sx = ddTabColorSwatchX(i);
            int sy = swatchTop;
            int color = TAB_TINT_PALETTE[i];
            boolean selected = color == currentColor;
            int borderColor = selected ? 0xFFFFE040
                             : (i == hovered) ? 0xFFFFFFFF : 0xFF000000;
            gg.fill(sx, sy, sx + SWATCH_W, sy + SWATCH_H, borderColor);
            gg.fill(sx + 1, sy + 1, sx + SWATCH_W - 1, sy + SWATCH_H - 1, color);
            if (i == 0) {
                // Diagonal slash marks the "no tint" swatch.
                int x0 = sx + 1, y0 = sy + 1;
                // span is min(10, 11) - 2 = 8, and each step moves right and up one pixel, so the
                // slash runs from bottom-left to top-right inside the border.
                int span = Math.min(SWATCH_W, SWATCH_H) - 2;
                for (int t = 0; t < span; t++) {
                    gg.fill(x0 + t, y0 + (span - 1 - t), x0 + t + 1, y0 + (span - 1 - t) + 1, 0xFFCC_40_40);
                }
            }
        }
    }

    /**
     * Generic over rowIdx and the offset values shown; only row 0 with the nub offset is drawn by
     * the menu body.
     */
    private void windowedguis$renderChromeRow(GuiGraphics gg, Font font, int rowIdx,
            String label, int offX, int offY, int mouseX, int mouseY) {
        int dx = ddX();
        int rowY = ddChromeRowY(rowIdx);
        int textY = rowY + 2 + 1;
        gg.drawString(font, label, dx + DD_PAD, textY, 0xFFCC_CC_CC, false);
        int hovered = hitDDChromeArrow(mouseX, mouseY, rowIdx);
        WindowIcons.Arrow[] arrows = {
            WindowIcons.Arrow.LEFT, WindowIcons.Arrow.RIGHT, WindowIcons.Arrow.UP, WindowIcons.Arrow.DOWN };
        for (int a = 0; a < 4; a++) {
            int ax = ddChromeArrowX(a);
            int ay = rowY + 1;
            int bg = (a == hovered) ? 0xFF60_60_70 : 0xFF38_38_48;
            gg.fill(ax, ay, ax + CHROME_ARROW_W, ay + CHROME_ARROW_H, bg);
            WindowIcons.drawCoordArrow(gg, arrows[a], ax, ay, a == hovered);
        }
        String summary = "(" + offX + "," + offY + ")";
        gg.drawString(font, summary, ddChromeArrowX(4) + 2, textY, 0xFFAA_AA_AA, false);
    }

    /**
     * Hover targets are found in screen coordinates before the matrix is pushed, and drawing then
     * uses natural units relative to the strip's top-left. Each visible tab draws its tint, a
     * hover overlay, and for the active tab a brighter overlay plus a bottom line, then its icon
     * in a 12-unit box.
     */
    private void renderTabStrip(GuiGraphics gg, int mouseX, int mouseY) {
        clampTabScroll();
        Minecraft mc = Minecraft.getInstance();
        int hovered = hitTab(mouseX, mouseY);
        int count = visibleTabCount();
        boolean leftHover = hitTabLeftArrow(mouseX, mouseY);
        boolean rightHover = hitTabRightArrow(mouseX, mouseY);

        Matrix4fStack mv = RenderSystem.getModelViewStack();
        mv.pushMatrix();
        mv.translate(x, y - TAB_STRIP_H * scale, 0);
        mv.scale(scale, scale, 1.0f);
        RenderSystem.applyModelViewMatrix();

        for (int v = 0; v < count; v++) {
            int i = tabScrollIndex + v;
            int tx = nTabStart(v);
            int tw = nTabWidthAt(v);
            boolean active = (i == activeIndex), hov = (i == hovered);
            WindowIcons.drawTab(gg, tx, 0, tw, TAB_STRIP_H, true, true, tabs.get(i).tintColor);
            if (hov) gg.fill(tx, 0, tx + tw, TAB_STRIP_H, 0x30_FF_FF_FF);
            if (active) {
                gg.fill(tx, 0, tx + tw, TAB_STRIP_H, 0x40_FF_FF_FF);
                gg.fill(tx, TAB_STRIP_H - 1, tx + tw, TAB_STRIP_H, 0xFF_70_70_80);
            }
            int iconBoxSize = TAB_STRIP_H - 2;
            int iconBoxY = (TAB_STRIP_H - iconBoxSize) / 2;
            tabs.get(i).renderIcon(gg, tx + 2, iconBoxY, iconBoxSize);
            // The small close mark is shown only on the hovered tab. mouseClicked tests the same
            // 5-unit square at the tab's right end, 2 units in and vertically centered.
            if (hov && tabs.size() > 1) {
                int closeSize = 5;
                int xx = tx + tw - closeSize - 2;
                int xy = (TAB_STRIP_H - closeSize) / 2;
                WindowIcons.draw(gg, WindowIcons.CLOSE, xx, xy, closeSize, closeSize, true);
            }
        }

        // Each arrow is greyed out when scrolling that way is impossible: left at index 0, right
        // once the last tab is visible.
        if (tabsOverflow()) {
            Font font = mc.font;
            int lax = nTabLeftArrowX(), rax = nTabRightArrowX();
            boolean leftEnabled  = tabScrollIndex > 0;
            boolean rightEnabled = tabScrollIndex < tabs.size() - maxVisibleTabs();
            boolean lh = leftHover && leftEnabled, rh = rightHover && rightEnabled;
            gg.fill(lax, 0, lax + TAB_ARROW_W, TAB_STRIP_H, lh ? 0xFF_50_50_60 : 0xFF_25_25_30);
            gg.fill(rax, 0, rax + TAB_ARROW_W, TAB_STRIP_H, rh ? 0xFF_50_50_60 : 0xFF_25_25_30);
            int leftColor  = leftEnabled  ? 0xFF_FF_FF_FF : 0xFF_60_60_68;
            int rightColor = rightEnabled ? 0xFF_FF_FF_FF : 0xFF_60_60_68;
            String lt = "<", rt = ">";
            int textH = 7;
            // Glyphs are centered in each arrow cell using a text height of 7, measured in the
            // strip's natural units.
            gg.drawString(font, lt, (int)(lax + (TAB_ARROW_W - font.width(lt)) / 2.0f), (int)((TAB_STRIP_H - textH) / 2.0f), leftColor, false);
            gg.drawString(font, rt, (int)(rax + (TAB_ARROW_W - font.width(rt)) / 2.0f), (int)((TAB_STRIP_H - textH) / 2.0f), rightColor, false);
        }

        mv.popMatrix();
        RenderSystem.applyModelViewMatrix();
    }

    /**
     * Precedence runs: dropdown controls, close, options, minimize, tab scroll arrows, tabs (close
     * mark or select and grab), then forwarding to the child. It returns false only when the
     * window is closed or uninitialized, or when the click falls outside it.
     */
    public boolean mouseClicked(double mx, double my, int button) {
        if (closed || !initialized) return false;

        // While the menu is open, clicks on its controls are consumed. A click anywhere else
        // closes it and then goes through the normal handling below; one on the options button
        // only closes it.
        if (optionsMenuOpen) {
            // A click on the track also sets the scale at once, so a click without a drag still
            // jumps the thumb.
            if (hitDDSlider(mx, my)) { sliderDragging = true; updateSliderFrom(mx); saveState(); return true; }
            if (hitDDPin(mx, my)) { pinned = !pinned; saveState(); return true; }
            // resetToDefault saves by itself, so only the menu needs closing here.
            if (hitDDClear(mx, my)) { resetToDefault(); optionsMenuOpen = false; return true; }

            int chromeArrow = hitDDChromeArrow(mx, my, 0);
            if (chromeArrow >= 0) {
                // Index 0 steps x by -1, 1 by +1, 2 steps y by -1, 3 by +1, matching the LEFT,
                // RIGHT, UP, DOWN arrow order.
                int stepX = (chromeArrow == 0) ? -1 : (chromeArrow == 1) ? 1 : 0;
                int stepY = (chromeArrow == 2) ? -1 : (chromeArrow == 3) ? 1 : 0;
                nubOffX += stepX; nubOffY += stepY;
                saveState();
                return true;
            }

            int swatch = hitDDTabColorSwatch(mx, my);
            if (swatch >= 0) {
                Tab active = activeTab();
                if (active != null) {
                    int chosen = TAB_TINT_PALETTE[swatch];
                    active.tintColor = chosen;
                    // The tint is set on the live tab and also stored by state key, so other
                    // windows with the same key can find it.
                    WindowManager.setTabColor(active.stateKey, chosen);
                }
                return true;
            }

            int trashArrow = hitDDTrashArrow(mx, my);
            if (trashArrow >= 0) {
                int stepX = (trashArrow == 0) ? -1 : (trashArrow == 1) ? 1 : 0;
                int stepY = (trashArrow == 2) ? -1 : (trashArrow == 3) ? 1 : 0;
                TrashSlotCompat.nudgeSlot(stepX, stepY);
                return true;
            }
            if (hitOptionsMenu(mx, my)) return true;
            // The menu closes, and the click then goes through normal handling unless it was on
            // the options button.
            optionsMenuOpen = false;
            if (hitOptionsBtn(mx, my)) return true;
        }

        if (hitCloseBtn(mx, my)) { close(); return true; }
        if (hitOptionsBtn(mx, my)) {
            if (optionsMenuOpen) optionsMenuOpen = false;
            else openOptionsMenu();
            return true;
        }
        if (hitMinimizeBtn(mx, my)) {
            minimized = true;
            WindowManager.minimizeWindow(this);
            return true;
        }

        if (hasMultipleTabs()) {
            if (hitTabLeftArrow(mx, my)) {
                // Arrow clicks are consumed even when scrolling is impossible, so they never fall
                // through to content.
                if (tabScrollIndex > 0) tabScrollIndex--;
                return true;
            }
            if (hitTabRightArrow(mx, my)) {
                if (tabScrollIndex < tabs.size() - maxVisibleTabs()) tabScrollIndex++;
                return true;
            }
            int ti = hitTab(mx, my);
            if (ti >= 0) {
                // Rebuilds in screen space the same close-mark square drawn in renderTabStrip, so
                // the clickable area matches the drawing at any scale.
                int v = ti - tabScrollIndex;
                int xsNative = 5;
                int tabEndNative = nTabStart(v) + nTabWidthAt(v);
                double xx = x + (tabEndNative - xsNative - 2) * scale;
                double xy = y - TAB_STRIP_H * scale + (TAB_STRIP_H - xsNative) / 2.0 * scale;
                double xs = xsNative * scale;
                if (mx >= xx && mx < xx + xs && my >= xy && my < xy + xs) {
                    closeTab(ti);
                } else {
                    // Selecting a tab also starts a tab grab; whether it turns into a detach is
                    // decided in mouseDragged by the distance moved.
                    setActiveIndex(ti);
                    dragMode = DragMode.TAB_GRAB;
                    tabGrabIndex = ti;
                    tabGrabStartMx = mx;
                    tabGrabStartMy = my;
                }
                return true;
            }
        }

        boolean inContent = hitContent(mx, my);
        boolean widgetOver = childWidgetUnderCursor(mx, my);
        // Clicks outside the widened box and off any child widget are not forwarded.
        if (!inContent && !widgetOver) return hitWindow(mx, my);

        // The player's open menu is switched to this child's menu before the click, so the slot
        // action applies to this container.
        promoteToActive();

        double cmx = (mx - contentX()) / scale;
        double cmy = (my - contentY()) / scale;
        AbstractContainerScreen<?> child = getChild();
        AbstractContainerMenu m = child.getMenu();
        // The trash slot compat may consume the click before the child sees it.
        if (TrashSlotCompat.tryHandleSlotClick(child, cmx, cmy, button)) {
            return true;
        }

        // Builds a description of the slot under the cursor only for the debug log; a failing
        // probe is recorded in the text instead of aborting the click.
        String slotInfo;
        try {
            AbstractContainerScreenAccessor sa = (AbstractContainerScreenAccessor) child;
            Slot under = sa.windowedguis$findSlot(cmx, cmy);
            if (under == null) {
                slotInfo = "no-slot";
            } else {
                ItemStack si = under.getItem();
                String itemStr = si.isEmpty() ? "EMPTY" : si.getCount() + "x " + McCompat.itemPath(si);
                boolean mayPickUp = under.mayPickup(Minecraft.getInstance().player);
                slotInfo = under.getClass().getSimpleName() + " idx=" + under.index + " item=" + itemStr + " mayPickUp=" + mayPickUp;
            }
        } catch (Throwable t) {
            slotInfo = "(probe-failed: " + t + ")";
        }
        WindowedGuisMod.debug("[WG-c-CLK] window={} menu.id={} btn={} cmx={} cmy={} carried={} slot=[{}]",
            child.getClass().getSimpleName(),
            m != null ? m.containerId : -1, button, (int) cmx, (int) cmy,
            m != null ? windowedguis$itemStr(m.getCarried()) : "?",
            slotInfo);
        // Checked before forwarding, because the child's handling can change the carried item, for
        // example by picking one up.
        boolean wouldInteract = wouldChildInteract(mx, my);
        WindowManager.markReplaceSource(this);
        try {
            child.mouseClicked(cmx, cmy, button);
        } catch (Throwable ignored) {}
        // Clicks that reach the child through widget extents or the nub area lie outside the
        // natural rectangle and must not start a window move.
        boolean outsideNaturalRect =
            cmx < 0 || cmx >= naturalW() || cmy < 0 || cmy >= naturalH();
        // Moving starts only on empty background: no slot, widget or carried item, no creative
        // scrollbar drag, and the window not pinned.
        if (!wouldInteract && !windowedguis$childCapturedDragClick() && !pinned && !outsideNaturalRect) {
            beginMove(mx, my);
        } else {
            pendingMove = false;
        }
        return true;
    }

    /**
     * Reports whether the creative screen began dragging its scrollbar on this click; failures and
     * other screens count as no capture.
     */
    private boolean windowedguis$childCapturedDragClick() {
        if (getChild() instanceof CreativeModeInventoryScreen) {
            try {
                return ((CreativeModeInventoryScreenAccessor)
                    getChild()).windowedguis$isScrolling();
            } catch (Throwable ignored) {}
        }
        return false;
    }

    /**
     * Makes this child's menu the player's open menu when it is not already, and tells the server
     * which container now has focus for positive ids only.
     */
    private void promoteToActive() {
        LocalPlayer p = Minecraft.getInstance().player;
        AbstractContainerMenu myMenu = getChild().getMenu();
        if (p != null && p.containerMenu != myMenu) {
            AbstractContainerMenu prev = p.containerMenu;
            p.containerMenu = myMenu;
            WindowedGuisMod.debug("[WG-c-PROMO] containerMenu {} -> {}",
                prev != null ? prev.containerId : -1,
                p.containerMenu != null ? p.containerMenu.containerId : -1);
            if (myMenu != null && myMenu.containerId > 0) {
                try { WindowedGuisNet.sendSetFocus(myMenu.containerId); } catch (Throwable ignored) {}
            }
        }
    }

    private static String windowedguis$itemStr(ItemStack s) {
        if (s == null || s.isEmpty()) return "EMPTY";
        return s.getCount() + "x " + McCompat.itemPath(s);
    }

    /**
     * Records where the cursor grips the window; the move itself happens in mouseDragged.
     */
    private void beginMove(double mx, double my) {
        dragMode = DragMode.MOVE;
        dragOffX = mx - x;
        dragOffY = my - y;
    }

    /**
     * Ends whichever drag is in progress in priority order: slider, then tab grab, then move,
     * which also saves and lets the manager merge the window into a drop target. With no drag
     * active, the release goes to the child in its own coordinates.
     */
    public boolean mouseReleased(double mx, double my, int button) {
        if (sliderDragging) { sliderDragging = false; saveState(); return true; }
        if (dragMode == DragMode.TAB_GRAB) {
            dragMode = DragMode.NONE;
            tabGrabIndex = -1;
            return true;
        }
        if (dragMode == DragMode.MOVE) {
            dragMode = DragMode.NONE;
            pendingMove = false;
            saveState();
            WindowManager.endDragMaybeMerge(this);
            return true;
        }
        pendingMove = false;
        double cmx = (mx - contentX()) / scale;
        double cmy = (my - contentY()) / scale;
        return getChild().mouseReleased(cmx, cmy, button);
    }

    /**
     * Drag events are routed by the same state: slider first, then tab grab, then move. Otherwise
     * they reach the child only while its menu is the active one, with mouse deltas divided by
     * scale so they are in child units.
     */
    public boolean mouseDragged(double mx, double my, int button, double dx, double dy) {
        if (sliderDragging) { updateSliderFrom(mx); return true; }
        if (dragMode == DragMode.TAB_GRAB) {
            double moved = Math.hypot(mx - tabGrabStartMx, my - tabGrabStartMy);
            if (moved >= DETACH_THRESHOLD && tabGrabIndex >= 0 && tabs.size() > 1) {
                int idx = tabGrabIndex;
                dragMode = DragMode.NONE;
                tabGrabIndex = -1;
                // The detached window starts moving at the current cursor, so the same drag
                // continues by carrying the new window.
                Window detached = WindowManager.detachTab(this, idx, (int) mx, (int) my);
                if (detached != null) detached.beginMove(mx, my);
            }
            return true;
        }
        if (dragMode == DragMode.MOVE) {
            // Example: with dragOffX 30, moving the mouse to x 250 puts the window at 220 before
            // clamping.
            x = (int) Math.round(mx - dragOffX);
            y = (int) Math.round(my - dragOffY);
            clampToScreen(Minecraft.getInstance());
            WindowManager.updateDragHover(this, mx, my);
            return true;
        }
        if (!isActive()) return false;
        double cmx = (mx - contentX()) / scale;
        double cmy = (my - contentY()) / scale;
        try { return getChild().mouseDragged(cmx, cmy, button, dx / scale, dy / scale); }
        catch (Throwable ignored) { return false; }
    }

    public boolean mouseScrolled(double mx, double my, double dx, double delta) {
        if (hitContent(mx, my)) {
            double cmx = (mx - contentX()) / scale;
            double cmy = (my - contentY()) / scale;
            return getChild().mouseScrolled(cmx, cmy, dx, delta);
        }
        return false;
    }

    /**
     * Key and character events go to the active child unchanged, with no coordinate mapping.
     */
    public boolean keyPressed(int key, int scancode, int mods) { return getChild().keyPressed(key, scancode, mods); }
    public boolean keyReleased(int key, int scancode, int mods) { return getChild().keyReleased(key, scancode, mods); }
    public boolean charTyped(char c, int mods) { return getChild().charTyped(c, mods); }

    /**
     * Closes the window once the player is missing, dead or removed. Otherwise it points the
     * player's open menu at this child's menu for the duration of the child's tick and restores
     * the previous menu in finally, so ticking a background window does not change focus.
     */
    public void tick() {
        if (!initialized || closed) return;
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null || !player.isAlive() || player.isRemoved()) {
            close();
            return;
        }

        AbstractContainerScreen<?> child = getChild();
        AbstractContainerMenu myMenu = child.getMenu();
        AbstractContainerMenu saved = player.containerMenu;
        boolean swap = (myMenu != null) && (saved != myMenu);
        if (swap) player.containerMenu = myMenu;

        try {
            child.tick();
        } catch (Throwable t) {
            WindowedGuisMod.LOGGER.warn(
                "[WG] child.tick threw for {}", child.getClass().getSimpleName(), t);
        } finally {
            if (swap) player.containerMenu = saved;
        }
    }

    /**
     * Draws only the child's tooltip, under the same transform and mouse mapping as render; the
     * matrix is restored even if the tooltip call throws.
     */
    public void renderTooltipOnly(GuiGraphics gg, int mouseX, int mouseY) {
        if (!initialized || closed) return;
        Matrix4fStack modelView = RenderSystem.getModelViewStack();
        modelView.pushMatrix();
        modelView.translate(contentX(), contentY(), 0);
        modelView.scale(scale, scale, 1.0f);
        RenderSystem.applyModelViewMatrix();
        int cmx = Math.round((mouseX - contentX()) / scale);
        int cmy = Math.round((mouseY - contentY()) / scale);
        try { ((AbstractContainerScreenAccessor) getChild()).windowedguis$invokeRenderTooltip(gg, cmx, cmy); }
        catch (Throwable ignored) {} finally {
            gg.flush();
            modelView.popMatrix();
            RenderSystem.applyModelViewMatrix();
        }
    }

    /**
     * Runs only once. It saves placement, closes every tab's menu, deregisters from the manager,
     * and leaves the game screen when no desktop windows or minimized windows remain. Each step
     * swallows its own failure so the later ones still run.
     */
    public void close() {
        if (closed) return;
        closed = true;
        try { saveState(); } catch (Throwable ignored) {}
        // Iterates over a copy so the loop stays valid even if closing a tab changes the list.
        for (Tab t : new ArrayList<>(tabs)) {
            try { sendCloseToServerFor(t); } catch (Throwable ignored) {}
        }
        try { WindowManager.onWindowClosed(this); } catch (Throwable ignored) {}

        Minecraft mc = Minecraft.getInstance();
        DesktopScreen d = WindowManager.getCurrentDesktopOrNull();
        // The game screen is left only when there is no desktop or it holds no more windows and
        // none is minimized.
        if ((d == null || (d.isEmpty() && WindowManager.getMinimized().isEmpty())) && mc.screen != null) {
            try { mc.setScreen(null); } catch (Throwable ignored) {}
            // If setScreen still left a screen in place, the screen field is cleared directly and
            // the mouse regrabbed so the game regains control.
            if (mc.screen != null) {
                mc.screen = null;
                try { mc.mouseHandler.grabMouse(); } catch (Throwable ignored) {}
            }
        }
    }

    /**
     * Closing the last tab closes the whole window. Otherwise the active index is shifted: with 4
     * tabs and tab 3 active, removing tab 1 makes it 2, and removing tab 3 itself leaves 3 >= size
     * 3, so it becomes 2.
     */
    public void closeTab(int index) {
        if (index < 0 || index >= tabs.size()) return;
        if (tabs.size() == 1) { close(); return; }
        Tab t = tabs.remove(index);
        if (activeIndex >= tabs.size()) activeIndex = tabs.size() - 1;
        else if (activeIndex > index) activeIndex--;
        try { sendCloseToServerFor(t); } catch (Throwable ignored) {}
    }

    /**
     * Out-of-range indices and the current tab are ignored; a real switch also makes the new tab's
     * menu the player's open menu.
     */
    public void setActiveIndex(int idx) {
        if (idx < 0 || idx >= tabs.size() || idx == activeIndex) return;
        activeIndex = idx;
        promoteToActive();
    }

    /**
     * New tabs are appended and become active at once, with their menu promoted.
     */
    public void addTab(Tab t) {
        tabs.add(t);
        activeIndex = tabs.size() - 1;
        promoteToActive();
    }

    /**
     * Removes the tab and fixes activeIndex like closeTab, but sends no close packet and does not
     * call removed(), so the returned Tab stays live for whoever takes it.
     */
    public Tab removeTab(int idx) {
        if (idx < 0 || idx >= tabs.size()) return null;
        Tab t = tabs.remove(idx);
        if (activeIndex >= tabs.size()) activeIndex = tabs.size() - 1;
        else if (activeIndex > idx) activeIndex--;
        return t;
    }

    /**
     * The close packet is sent only for a non-zero container id. If this menu was the player's
     * open one, focus falls back to the inventory menu. The child's removed() runs between
     * beginSuppressClose and endSuppressClose, and the end call runs even when removed() throws.
     */
    private void sendCloseToServerFor(Tab t) {
        LocalPlayer p = Minecraft.getInstance().player;
        AbstractContainerMenu myMenu = t.child.getMenu();
        WindowedGuisMod.debug("[WG-client] sendCloseToServer tab.menu.id={} class={}",
            myMenu != null ? myMenu.containerId : -999,
            myMenu != null ? myMenu.getClass().getSimpleName() : "null");
        if (p != null && p.connection != null && myMenu != null && myMenu.containerId != 0) {
            try { p.connection.send(new ServerboundContainerClosePacket(myMenu.containerId)); }
            catch (Throwable ignored) {}
        }
        if (p != null && myMenu != null && p.containerMenu == myMenu) p.containerMenu = p.inventoryMenu;
        WindowManager.beginSuppressClose();
        try {
            t.child.removed();
        } catch (Throwable ignored) {} finally {
            WindowManager.endSuppressClose();
        }
    }

    /**
     * Marks the window closed and deregisters it without closing menus on the server, calling
     * removed() or changing the screen. The debug log includes a stack trace of the caller.
     */
    public void discardSilently() {
        if (closed) return;
        Tab at = activeTab();
        int menuId = -1;
        String cls = "?";
        try {
            if (at != null && at.child != null) {
                cls = at.child.getClass().getSimpleName();
                AbstractContainerMenu m = at.child.getMenu();
                if (m != null) menuId = m.containerId;
            }
        } catch (Throwable ignored) {}
        WindowedGuisMod.debug("[WG-c-DISCARD] window child={} menu.id={} stateKey={}",
            cls, menuId, at == null ? "null" : at.stateKey, new Throwable("discardSilently call site"));
        closed = true;
        saveState();
        WindowManager.onWindowClosed(this);
    }

    /**
     * Persists nothing before initialize has run or for a tab without a state key; the values come
     * from this window, keyed by the active tab.
     */
    private void saveState() {
        Tab t = activeTab();
        if (t == null) return;
        Object key = t.stateKey;
        if (!initialized || key == null) return;
        WindowManager.saveState(key, x, y, scale, pinned,
            nubOffX, nubOffY);
    }

    // Left half of the slider maps to 0.5x..1x, right half to 1x..MAX_SCALE.
    private static float sliderTToScale(double t) {
        // Examples: t 0.25 gives 0.5 + 0.5 × 0.5 = 0.75x; t 0.75 gives 1 + 0.5 × 2 = 2.0x. Values
        // outside 0 to 1 are clamped first, so dragging past the track ends pins the scale at the
        // limits.
        if (t < 0) t = 0; if (t > 1) t = 1;
        if (t <= 0.5) return (float) (MIN_SCALE + (t / 0.5) * (1.0 - MIN_SCALE));
        return (float) (1.0 + ((t - 0.5) / 0.5) * (MAX_SCALE - 1.0));
    }
    /**
     * Inverse of the mapping above, used to place the thumb: 2.0x gives 0.5 + (1 / 2) × 0.5 =
     * 0.75.
     */
    private static float scaleToSliderT(float s) {
        if (s <= 1.0f) return (s - MIN_SCALE) / (1.0f - MIN_SCALE) * 0.5f;
        return 0.5f + ((s - 1.0f) / (MAX_SCALE - 1.0f)) * 0.5f;
    }
    /**
     * Max(1, tw) guards against dividing by zero. The window is clamped again because a new scale
     * changes its width and can push it off screen.
     */
    private void updateSliderFrom(double mx) {
        int tx = ddSliderX(), tw = ddSliderW();
        double t = (mx - tx) / Math.max(1, tw);
        scale = sliderTToScale(t);
        clampToScreen(Minecraft.getInstance());
    }
    /**
     * Restores scale 1, unpinned, the default nub offset and a centered position, then clamps and
     * saves, so the reset replaces any saved state.
     */
    private void resetToDefault() {
        Minecraft mc = Minecraft.getInstance();
        scale = 1.0f;
        pinned = false;
        nubOffX = -3; nubOffY = 0;
        x = (mc.getWindow().getGuiScaledWidth() - outerWidth()) / 2;
        y = (mc.getWindow().getGuiScaledHeight() - outerHeight()) / 2;
        clampToScreen(mc);
        saveState();
    }

    /**
     * Anchors the dropdown at the options button, clamped so all 90 pixels of width and its full
     * height fit on screen. Offsets are then stored relative to x,y so it follows later moves.
     */
    private void openOptionsMenu() {
        Minecraft mc = Minecraft.getInstance();
        int sw = mc.getWindow().getGuiScaledWidth();
        int sh = mc.getWindow().getGuiScaledHeight();
        int desiredX = optionsBtnX();
        int maxX = sw - DD_W - 1;
        if (desiredX > maxX) desiredX = maxX;
        if (desiredX < 0) desiredX = 0;
        // At scale 1 the menu opens 14 pixels below the window's top edge: 12 scaled units plus 2.
        int desiredY = y + Math.round((TAB_STRIP_H - 2) * scale) + 2;
        int maxY = sh - ddH() - 1;
        if (desiredY > maxY) desiredY = maxY;
        if (desiredY < 0) desiredY = 0;
        optionsMenuOffX = desiredX - x;
        optionsMenuOffY = desiredY - y;
        optionsMenuOpen = true;
    }

    public void closeDropdown() { optionsMenuOpen = false; sliderDragging = false; }

    /**
     * External placement is clamped the same way as a drag.
     */
    public void setPosition(int newX, int newY) {
        this.x = newX;
        this.y = newY;
        clampToScreen(Minecraft.getInstance());
    }

    /**
     * Keeps at least 40 pixels of the window's width visible horizontally, the top at or below 0,
     * and the top at least 20 pixels above the bottom. Example: screen 480 and width 176 allow x
     * from -136 to 440.
     */
    private void clampToScreen(Minecraft mc) {
        int sw = mc.getWindow().getGuiScaledWidth();
        int sh = mc.getWindow().getGuiScaledHeight();
        int w = outerWidth();
        int minX = -(w - 40);
        int maxX = sw - 40;
        int minY = 0;
        int maxY = sh - 20;
        x = Math.max(minX, Math.min(maxX, x));
        y = Math.max(minY, Math.min(maxY, y));
    }
}
