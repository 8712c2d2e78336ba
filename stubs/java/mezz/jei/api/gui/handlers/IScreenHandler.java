// Stand-in for JEI's IScreenHandler: turns a screen into the GUI bounds JEI lays out around.
package mezz.jei.api.gui.handlers;

import net.minecraft.client.gui.screens.Screen;

@FunctionalInterface
public interface IScreenHandler<T extends Screen> {
    IGuiProperties apply(T guiScreen);
}
