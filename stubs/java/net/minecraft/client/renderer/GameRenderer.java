// Stand-in for Minecraft 1.21.1's GameRenderer: a frame clears the main render target, renders the
// current screen, then posts NeoForge's ScreenEvent.Render.Post. The world is not drawn.
package net.minecraft.client.renderer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

public class GameRenderer {
    private final Minecraft minecraft;

    public GameRenderer(Minecraft minecraft) { this.minecraft = minecraft; }

    public void render(float partialTick) {
        minecraft.getMainRenderTarget().clear(0xFF2F4F6F);
        Screen screen = minecraft.screen;
        if (screen == null) return;
        var window = minecraft.getWindow();
        int mx = (int) (minecraft.mouseHandler.xpos() * window.getGuiScaledWidth() / window.getScreenWidth());
        int my = (int) (minecraft.mouseHandler.ypos() * window.getGuiScaledHeight() / window.getScreenHeight());
        GuiGraphics graphics = new GuiGraphics(minecraft);
        screen.render(graphics, mx, my, partialTick);
        NeoForge.EVENT_BUS.post(new ScreenEvent.Render.Post(screen, graphics, mx, my, partialTick));
        graphics.flush();
    }
}
