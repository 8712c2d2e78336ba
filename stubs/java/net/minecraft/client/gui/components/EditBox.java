// Stand-in for Minecraft 1.21.1's EditBox: a single-line text field. The mod only asks whether the
// focused widget is one and is visible; nothing here creates one.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public abstract class EditBox extends AbstractWidget {
    protected EditBox(int x, int y, int width, int height, Component message) { super(x, y, width, height, message); }

    public boolean isVisible() { return visible; }
}
