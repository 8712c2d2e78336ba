/*
 * Builds a scrollable settings screen whose rows are two sliders, seven on/off toggles and a
 * button that opens the screen blacklist, each writing straight into static config fields as it
 * changes. The rows live in one list, and a single scroll index picks which of them are placed in
 * the viewport. layoutRows recomputes that placement every frame and after each wheel or scrollbar
 * move; rows outside the viewport are hidden, deactivated and moved off-screen. Done saves both
 * configs and returns to the parent screen, while Reset Defaults rebuilds every widget by clearing
 * and running init again.
 */
package me.belrovia.mods.windowedguis.client.window;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.DoubleConsumer;
import java.util.function.IntConsumer;

import me.belrovia.mods.windowedguis.compat.McCompat;
import me.belrovia.mods.windowedguis.config.WindowedGuisConfig;
import me.belrovia.mods.windowedguis.config.WindowedGuisServerConfig;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

/**
 * Simple in-game config UI.
 *
 * <p>All values update the in-memory config and persist to disk on Done.
 */
public class ConfigScreen extends Screen {

    private static final int ROW_W = 220;
    /**
     * Slot pitch: a 20-pixel-high widget plus a 2-pixel gap.
     */
    private static final int ROW_H = 22;
    /**
     * Leaves room above the rows for the title, which is drawn at y=12.
     */
    private static final int VIEWPORT_TOP = 30;

    /** Every row (slider + toggles + navigation). All are added as renderable widgets. */
    private final List<AbstractWidget> scrollRows = new ArrayList<>();
    /** Index of the first fully-visible scrolled row. */
    private int scrollRow = 0;
    /**
     * Largest scrollRow that still fills the viewport; 0 means every row fits, so the wheel,
     * dragging and the scrollbar are all disabled.
     */
    private int maxScrollRow = 0;
    /** How many rows fit in the viewport at once. */
    private int visibleRows = 0;
    /** Bottom edge of the scrolled viewport. */
    private int viewportBottom = 0;
    /**
     * Set by a left click on the scrollbar track and cleared on left release, so dragging keeps
     * working when the cursor leaves the track.
     */
    private boolean draggingScrollbar = false;
    /**
     * Screen to return to in onClose.
     */
    private final Screen parent;

    public ConfigScreen(Screen parent) {
        super(Component.literal("WindowedGuis Config"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        // init can run more than once (Reset Defaults calls it again), so the row list is emptied
        // to avoid duplicates; scrollRow is kept and re-clamped in layoutRows.
        scrollRows.clear();
        int cx = width / 2;
        int w = ROW_W;
        // Centres the 220-pixel column; with width 400, cx=200 and x=90.
        int x = cx - w / 2;

        // Every row (sliders + toggles + nav) is registered via addRow(): it is added as a
        // renderable widget and tracked for the one scroll viewport below. Y is assigned in
        // layoutRows() once the scrollable region is known.
        addRow(new IntSlider(x, 0, w, 20, "Max Visible Tabs", WindowedGuisConfig.maxVisibleTabs,
            WindowedGuisConfig.MIN_MAX_VISIBLE_TABS, WindowedGuisConfig.MAX_MAX_VISIBLE_TABS,
            v -> WindowedGuisConfig.maxVisibleTabs = v));

        // Writes to the server-side config, in a range of 0 to 64.
        addRow(new DoubleSlider(x, 0, w, 20, "Auto-close Distance (0 = off)",
            WindowedGuisServerConfig.autoCloseDistance, 0.0, 64.0,
            v -> WindowedGuisServerConfig.autoCloseDistance = v));

        // Same pattern for every toggle — value on the label, click to flip, label rewritten inline.
        addRow(boolButton(x, 0, w, 20, "Hide Taskbar Entirely",
            () -> WindowedGuisConfig.hideTaskbar,
            v -> WindowedGuisConfig.hideTaskbar = v));

        addRow(boolButton(x, 0, w, 20, "Show Options Button",
            () -> WindowedGuisConfig.showOptionsBtn,
            v -> WindowedGuisConfig.showOptionsBtn = v));

        addRow(boolButton(x, 0, w, 20, "Show Minimize Button",
            () -> WindowedGuisConfig.showMinimizeBtn,
            v -> WindowedGuisConfig.showMinimizeBtn = v));

        addRow(boolButton(x, 0, w, 20, "Show Close Button",
            () -> WindowedGuisConfig.showCloseBtn,
            v -> WindowedGuisConfig.showCloseBtn = v));

        addRow(boolButton(x, 0, w, 20, "Chrome On Tab Row",
            () -> WindowedGuisConfig.chromeOnTabRow,
            v -> WindowedGuisConfig.chromeOnTabRow = v));

        addRow(boolButton(x, 0, w, 20, "Transparent Chrome Background",
            () -> WindowedGuisConfig.transparentChromeBg,
            v -> WindowedGuisConfig.transparentChromeBg = v));

        addRow(boolButton(x, 0, w, 20, "Hide Player Inv In Containers",
            () -> WindowedGuisConfig.hideInventoryInContainers,
            v -> WindowedGuisConfig.hideInventoryInContainers = v));

        // Passes this screen as the parent so the blacklist screen can come back here.
        addRow(McCompat.button(x, 0, w, 20, Component.literal("Manage Screen Blacklist..."), b -> {
            minecraft.setScreen(new ScreenBlacklistScreen(this));
        }));

        // Footer buttons stay fixed (not scrolled): Reset Defaults and Done.
        addRenderableWidget(McCompat.button(cx - 105, height - 30, 100, 20, Component.literal("Reset Defaults"), b -> {
            // Sliders and toggles read their starting values only when they are built, so all
            // widgets are cleared and rebuilt to show the reset values.
            WindowedGuisConfig.resetToDefaults();
            // Refresh widget text
            clearWidgets();
            init();
        }));

        // Goes through onClose so both configs are saved before leaving.
        addRenderableWidget(McCompat.button(cx + 5, height - 30, 100, 20, Component.literal("Done"), b -> onClose()));

        // Rows are created at y=0; this pass gives them their real positions.
        layoutRows();
    }

    /** Register a row widget into the scroll viewport. */
    private void addRow(AbstractWidget w) {
        // Registering makes the widget draw and take input, and its index in scrollRows decides
        // its slot.
        addRenderableWidget(w);
        scrollRows.add(w);
    }

    private void layoutRows() {
        // Keeps 36 pixels at the bottom for the footer buttons at height-30.
        viewportBottom = height - 36;
        int usable = Math.max(ROW_H, viewportBottom - VIEWPORT_TOP);
        // With height 240: viewportBottom=204, usable=174, visibleRows=7 (174/22), and with 10
        // rows maxScrollRow=3. On tiny windows usable is at least ROW_H, so at least one row
        // shows.
        visibleRows = Math.max(1, usable / ROW_H);
        maxScrollRow = Math.max(0, scrollRows.size() - visibleRows);
        // Re-clamps because a resize can shrink maxScrollRow below the current position.
        scrollRow = Mth.clamp(scrollRow, 0, maxScrollRow);
        for (int i = 0; i < scrollRows.size(); i++) {
            AbstractWidget w = scrollRows.get(i);
            int slot = i - scrollRow;
            boolean shown = slot >= 0 && slot < visibleRows;
            w.visible = shown;
            // Hidden rows are also made inactive so they cannot take clicks or focus.
            w.active = shown;
            if (shown) {
                McCompat.setWidgetY(w, VIEWPORT_TOP + slot * ROW_H);
            } else {
                McCompat.setWidgetY(w, -1000);
            }
        }
    }

    @Override
    public void onClose() {
        // Saves both the client and the server config files.
        WindowedGuisConfig.save();
        WindowedGuisServerConfig.save();
        minecraft.setScreen(parent);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double dx, double delta) {
        if (maxScrollRow > 0 && delta != 0) {
            // Moves one row per wheel event whatever its size; wheel up (positive delta) scrolls
            // toward the first row. When nothing overflows, the event falls through to super.
            scrollRow = Mth.clamp(scrollRow - (int) Math.signum(delta), 0, maxScrollRow);
            layoutRows();
            return true;
        }
        return super.mouseScrolled(mx, my, dx, delta);
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // A left click on the track jumps straight to that position and starts a drag.
        if (maxScrollRow > 0 && button == 0 && overScrollbar(mx, my)) {
            draggingScrollbar = true;
            scrollToMouse(my);
            return true;
        }
        return super.mouseClicked(mx, my, button);
    }

    @Override
    public boolean mouseDragged(double mx, double my, int button, double dx, double dy) {
        if (draggingScrollbar && button == 0) {
            scrollToMouse(my);
            return true;
        }
        return super.mouseDragged(mx, my, button, dx, dy);
    }

    @Override
    public boolean mouseReleased(double mx, double my, int button) {
        if (button == 0) draggingScrollbar = false;
        return super.mouseReleased(mx, my, button);
    }

    private int scrollbarX() {
        // Track sits 6 pixels right of the row column; with width 400 it is x=316, and it is 6
        // pixels wide.
        return width / 2 + ROW_W / 2 + 6;
    }

    private boolean overScrollbar(double mx, double my) {
        int sx = scrollbarX();
        return mx >= sx && mx <= sx + 6 && my >= VIEWPORT_TOP && my <= viewportBottom;
    }

    private void scrollToMouse(double my) {
        double frac = (my - VIEWPORT_TOP) / Math.max(1, viewportBottom - VIEWPORT_TOP);
        // Maps the cursor's fraction of the track to a row index; with the track 30..204 and
        // maxScrollRow 3, my=117 gives 0.5, round(1.5)=2. Points above or below the track clamp to
        // 0 or maxScrollRow.
        scrollRow = Mth.clamp((int) Math.round(frac * maxScrollRow), 0, maxScrollRow);
        layoutRows();
    }

    @Override
    public void render(GuiGraphics gg, int mouseX, int mouseY, float partial) {
        // Runs every frame so a resize is reflected before the widgets draw.
        layoutRows();
        renderBackground(gg, mouseX, mouseY, partial);
        super.render(gg, mouseX, mouseY, partial);
        // The title and the scrollbar are drawn after the widgets so they appear on top.
        gg.drawCenteredString(font, title, width / 2, 12, 0xFFFFFFFF);
        // Scrollbar (only when the content overflows).
        renderScrollbar(gg);
    }

    private void renderScrollbar(GuiGraphics gg) {
        if (maxScrollRow <= 0) return;
        int sx = scrollbarX();
        int trackTop = VIEWPORT_TOP;
        int trackBottom = viewportBottom;
        int trackH = Math.max(1, trackBottom - trackTop);
        gg.fill(sx, trackTop, sx + 6, trackBottom, 0x66000000);
        int total = scrollRows.size();
        // Thumb height is proportional to the visible share, with a minimum of 12; trackH 174 with
        // 7 of 10 rows gives 121. The long math avoids int overflow.
        int thumbH = Math.max(12, (int) ((long) trackH * visibleRows / total));
        int travel = trackH - thumbH;
        // With travel 53 and scrollRow 2 of 3, the offset is 35, so thumbY=65.
        int thumbY = trackTop + (maxScrollRow == 0 ? 0 : (int) ((long) travel * scrollRow / maxScrollRow));
        gg.fill(sx, thumbY, sx + 6, thumbY + thumbH, 0xFFAAAAAA);
        // One-pixel highlight along the thumb's top edge.
        gg.fill(sx, thumbY, sx + 6, thumbY + 1, 0xFFFFFFFF);
    }

    /**
     * Boolean-toggle button factory. The button's label is rewritten on each click so the
     * value is always visible.
     */
    private static Button boolButton(int x, int y, int w, int h, String label,
                                     BooleanSupplier get,
                                     Consumer<Boolean> set) {
        return McCompat.button(x, y, w, h, fmtBool(label, get.getAsBoolean()), b -> {
            // Reads the live value again instead of the label text, so the toggle follows the
            // config even if it was changed elsewhere.
            boolean newValue = !get.getAsBoolean();
            set.accept(newValue);
            b.setMessage(fmtBool(label, newValue));
        });
    }
    private static Component fmtBool(String label, boolean v) {
        // For example "Show Close Button: ON".
        return Component.literal(label + ": " + (v ? "ON" : "OFF"));
    }

    /** Continuous double slider with 0.5-step rounding. */
    private static final class DoubleSlider extends AbstractSliderButton {
        private final String label;
        private final double min;
        private final double max;
        private final DoubleConsumer onChange;

        DoubleSlider(int x, int y, int w, int h, String label, double initial,
                     double min, double max, DoubleConsumer onChange) {
            // Turns the initial value into the slider's 0..1 fraction; 16 in 0..64 gives 0.25. The
            // 0.0001 floor avoids dividing by zero when min equals max.
            super(x, y, w, h, Component.literal(""), (initial - min) / Math.max(0.0001, max - min));
            this.label = label;
            this.min = min;
            this.max = max;
            this.onChange = onChange;
            // The label fields are only set after the super constructor runs, so the real message
            // is built here.
            updateMessage();
        }

        private double current() {
            double raw = min + this.value * (max - min);
            // Rounds to the nearest 0.5; a raw value of 10.3 gives 20.6, which rounds to 21 and
            // then 10.5.
            return Math.round(raw * 2) / 2.0; // 0.5-block steps
        }

        @Override
        protected void updateMessage() {
            double v = current();
            // Exactly 0 is shown as "off", matching the row's "0 = off" label.
            String suffix = v == 0 ? "off" : String.format("%.1f blocks", v);
            setMessage(Component.literal(label + ": " + suffix));
        }

        @Override
        protected void applyValue() {
            // Pushes the rounded value, not the raw fraction, into the config.
            onChange.accept(current());
        }
    }

    /** Thin int-only wrapper that re-uses the AbstractSliderButton plumbing. */
    private static final class IntSlider extends AbstractSliderButton {
        private final String label;
        private final int min;
        private final int max;
        private final IntConsumer onChange;

        IntSlider(int x, int y, int w, int h, String label, int initial, int min, int max, IntConsumer onChange) {
            // The cast avoids integer division, and max(1, ...) guards a range with min equal to
            // max.
            super(x, y, w, h, Component.literal(""), (double) (initial - min) / Math.max(1, max - min));
            this.label = label;
            this.min = min;
            this.max = max;
            this.onChange = onChange;
            updateMessage();
        }

        private int current() {
            // Rounds to the nearest whole number; in a range of 1 to 10 a fraction of 0.5 gives
            // 5.5, which becomes 6.
            return (int) Math.round(min + this.value * (max - min));
        }

        @Override
        protected void updateMessage() {
            setMessage(Component.literal(label + ": " + current()));
        }

        @Override
        protected void applyValue() {
            onChange.accept(current());
        }
    }
}
