/*
 * Describes a fixed 176 by 166 panel centred on a screen of the given size, in the form JEI's gui
 * properties interface expects. The panel position is computed once in the constructor.
 */
package me.belrovia.mods.windowedguis.compat.jei;

import mezz.jei.api.gui.handlers.IGuiProperties;

import net.minecraft.client.gui.screens.Screen;

public final class DesktopGuiProperties implements IGuiProperties {
    public static final int GUI_W = 176;
    public static final int GUI_H = 166;

    private final Class<? extends Screen> screenClass;
    private final int screenW;
    private final int screenH;
    private final int guiLeft;
    private final int guiTop;

    public DesktopGuiProperties(Class<? extends Screen> screenClass, int screenW, int screenH) {
        this.screenClass = screenClass;
        this.screenW = screenW;
        this.screenH = screenH;
        // Integer division truncates odd gaps, and the result is clamped at zero for narrow
        // screens. For example, width 427 gives (427-176)/2 = 125, while width 150 gives -13 and
        // so 0.
        this.guiLeft = Math.max(0, (screenW - GUI_W) / 2);
        this.guiTop = Math.max(0, (screenH - GUI_H) / 2);
    }

    @Override public Class<? extends Screen> screenClass() { return screenClass; }
    @Override public int guiLeft() { return guiLeft; }
    @Override public int guiTop() { return guiTop; }
    @Override public int guiXSize() { return GUI_W; }
    @Override public int guiYSize() { return GUI_H; }
    @Override public int screenWidth() { return screenW; }
    @Override public int screenHeight() { return screenH; }
}
