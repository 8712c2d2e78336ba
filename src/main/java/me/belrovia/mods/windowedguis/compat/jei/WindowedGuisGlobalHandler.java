/*
 * Tells JEI which parts of a desktop screen are covered so its overlays keep clear of them. These
 * are a full-width strip for a visible taskbar, and a block from the left edge to the centred
 * panel reaching down to the bottom of the sidebar widget. Every other screen gets an empty list.
 */
package me.belrovia.mods.windowedguis.compat.jei;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import me.belrovia.mods.windowedguis.client.window.DesktopScreen;
import me.belrovia.mods.windowedguis.client.window.Taskbar;
import me.belrovia.mods.windowedguis.compat.ftblib.FtbLibSidebarCompat;
import me.belrovia.mods.windowedguis.config.WindowedGuisConfig;

import mezz.jei.api.gui.handlers.IGlobalGuiHandler;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.Rect2i;

public final class WindowedGuisGlobalHandler implements IGlobalGuiHandler {

    @Override
    public Collection<Rect2i> getGuiExtraAreas() {
        if (!(Minecraft.getInstance().screen instanceof DesktopScreen)) {
            return Collections.emptyList();
        }
        Collection<Rect2i> rects = new ArrayList<>();
        int screenW = Minecraft.getInstance().getWindow().getGuiScaledWidth();

        boolean taskbarVisible = !WindowedGuisConfig.hideTaskbar && !Taskbar.isHidden();
        int taskbarH = taskbarVisible ? Taskbar.HEIGHT : 0;

        if (taskbarVisible) {
            rects.add(new Rect2i(0, 0, screenW, taskbarH));
        }

        int obstructionBottom = FtbLibSidebarCompat.topObstructionBottom();
        // Adds the sidebar area only when the widget has been drawn and so reaches below the
        // taskbar.
        if (obstructionBottom > taskbarH) {
            // Uses the same centring as DesktopGuiProperties. For example, width 427 and an
            // obstruction bottom of 60 give a 125 by 60 area, while a screen narrower than 176
            // adds none.
            int guiLeft = (screenW - DesktopGuiProperties.GUI_W) / 2;
            if (guiLeft < 0) guiLeft = 0;
            if (guiLeft > 0) {
                rects.add(new Rect2i(0, 0, guiLeft, obstructionBottom));
            }
        }
        return rects;
    }
}
