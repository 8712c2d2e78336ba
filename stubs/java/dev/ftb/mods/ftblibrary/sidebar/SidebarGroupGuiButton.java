// Stand-in for FTB Library's SidebarGroupGuiButton: the sidebar of buttons FTB Library adds to inventory screens.
package dev.ftb.mods.ftblibrary.sidebar;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

public class SidebarGroupGuiButton extends AbstractWidget {
    public static final int COLOR = 0xFF3366CC;

    /** Times a sidebar button was pressed. */
    public int pressed;

    public SidebarGroupGuiButton() { super(0, 0, 20, 20, Component.empty()); }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(getX(), getY(), getX() + width, getY() + height, COLOR);
    }

    @Override
    public void onClick(double mouseX, double mouseY) { pressed++; }
}
