// Stand-in for JEI's IGuiHandlerRegistration: where a plugin registers its GUI handlers.
package mezz.jei.api.registration;

import mezz.jei.api.gui.handlers.IGlobalGuiHandler;
import mezz.jei.api.gui.handlers.IScreenHandler;

import net.minecraft.client.gui.screens.Screen;

public interface IGuiHandlerRegistration {
    <T extends Screen> void addGuiScreenHandler(Class<T> guiClass, IScreenHandler<T> handler);

    void addGlobalGuiHandler(IGlobalGuiHandler globalGuiHandler);
}
