/*
 * Found by JEI through its plugin annotation; it adds a screen handler for DesktopScreen and a
 * global handler that reports the covered desktop areas.
 */
package me.belrovia.mods.windowedguis.compat.jei;

import me.belrovia.mods.windowedguis.client.window.DesktopScreen;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.registration.IGuiHandlerRegistration;

import net.minecraft.resources.ResourceLocation;

@JeiPlugin
public final class WindowedGuisJeiPlugin implements IModPlugin {
    /**
     * Identifier JEI uses to tell this plugin apart from others.
     */
    private static final ResourceLocation UID =
            ResourceLocation.fromNamespaceAndPath("windowedguis", "jei_plugin");

    @Override
    public ResourceLocation getPluginUid() {
        return UID;
    }

    @Override
    public void registerGuiHandlers(IGuiHandlerRegistration r) {
        r.addGuiScreenHandler(DesktopScreen.class, new DesktopScreenHandler());
        r.addGlobalGuiHandler(new WindowedGuisGlobalHandler());
    }
}
