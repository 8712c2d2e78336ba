// Stand-in for JEI's GuiEventHandler: draws JEI's overlay from the NeoForge screen events JEI listens to.
package mezz.jei.gui.events;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ContainerScreenEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;

public class GuiEventHandler {
    /** The overlay passes that ran, as "pass:ScreenClass", in order. */
    public final List<String> passes = new ArrayList<>();

    @SubscribeEvent
    public void onBackgroundRendered(ScreenEvent.BackgroundRendered event) {
        drawForScreenBackground(event.getScreen(), event.getGuiGraphics());
    }

    @SubscribeEvent
    public void onContainerBackground(ContainerScreenEvent.Render.Background event) {
        drawForContainerScreen(event.getContainerScreen(), event.getGuiGraphics());
    }

    @SubscribeEvent
    public void onContainerForeground(ContainerScreenEvent.Render.Foreground event) {
        drawForScreenForeground(event.getContainerScreen(), event.getGuiGraphics());
    }

    @SubscribeEvent
    public void onRenderPost(ScreenEvent.Render.Post event) {
        updateForScreenRender(event.getScreen(), event.getMouseX(), event.getMouseY());
        drawForScreen(event.getScreen(), event.getGuiGraphics(), event.getMouseX(), event.getMouseY());
    }

    public void drawForScreenBackground(Screen screen, GuiGraphics graphics) { draw("drawForScreenBackground", screen, graphics); }

    public void drawForContainerScreen(AbstractContainerScreen<?> screen, GuiGraphics graphics) { draw("drawForContainerScreen", screen, graphics); }

    public void drawForScreenForeground(AbstractContainerScreen<?> screen, GuiGraphics graphics) { draw("drawForScreenForeground", screen, graphics); }

    public void updateForScreenRender(Screen screen, int mouseX, int mouseY) {
        passes.add("updateForScreenRender:" + screen.getClass().getSimpleName());
    }

    public void drawForScreen(Screen screen, GuiGraphics graphics, int mouseX, int mouseY) { draw("drawForScreen", screen, graphics); }

    /** The overlay: a small marker in the screen's top-right corner. */
    private void draw(String pass, Screen screen, GuiGraphics graphics) {
        passes.add(pass + ":" + screen.getClass().getSimpleName());
        // Every pass paints only this 4-pixel green square where JEI draws its ingredient overlay,
        // so only the passes list shows which pass ran.
        graphics.fill(screen.width - 4, 0, screen.width, 4, 0xFF00FF00);
    }
}
