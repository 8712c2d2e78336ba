package me.belrovia.mods.windowedguis.compat.jei;

import me.belrovia.mods.windowedguis.client.window.DesktopScreen;

import mezz.jei.api.gui.handlers.IGuiProperties;
import mezz.jei.api.gui.handlers.IScreenHandler;

/**
 * Hands JEI the centred 176x166 area of {@link DesktopGuiProperties} as a DesktopScreen's GUI bounds.
 */
public final class DesktopScreenHandler implements IScreenHandler<DesktopScreen> {

    @Override
    public IGuiProperties apply(DesktopScreen screen) {
        return new DesktopGuiProperties(screen.getClass(), screen.width, screen.height);
    }
}
