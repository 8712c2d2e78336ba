// Stand-in for Minecraft 1.21.1's RecipeBookComponent: whether the book is open, and where that puts
// the inventory (shifted right while the book is shown).
package net.minecraft.client.gui.screens.recipebook;

import net.minecraft.client.Minecraft;

public class RecipeBookComponent {
    private boolean visible;
    private boolean widthTooNarrow;

    public void init(int width, int height, Minecraft minecraft, boolean widthTooNarrow) { this.widthTooNarrow = widthTooNarrow; }

    public boolean isVisible() { return visible; }

    public void toggleVisibility() { visible = !visible; }

    public int updateScreenPosition(int width, int imageWidth) {
        return isVisible() && !widthTooNarrow ? 177 + (width - imageWidth - 200) / 2 : (width - imageWidth) / 2;
    }
}
