/*
 * Exposes a container screen's image size and top-left position, with setters for leftPos and
 * topPos so the screen can be moved, and invokers for its findSlot hit test and renderTooltip.
 */
package me.belrovia.mods.windowedguis.mixin.accessor;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.world.inventory.Slot;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(AbstractContainerScreen.class)
public interface AbstractContainerScreenAccessor {
    @Accessor("imageWidth")
    int windowedguis$getImageWidth();

    @Accessor("imageHeight")
    int windowedguis$getImageHeight();

    @Accessor("leftPos")
    int windowedguis$getLeftPos();

    /**
     * Writes the field directly, bypassing any layout the screen does in init.
     */
    @Accessor("leftPos")
    void windowedguis$setLeftPos(int leftPos);

    @Accessor("topPos")
    int windowedguis$getTopPos();

    @Accessor("topPos")
    void windowedguis$setTopPos(int topPos);

    /**
     * Returns null when no slot lies under the given screen coordinates.
     */
    @Invoker("findSlot")
    @Nullable
    Slot windowedguis$findSlot(double mouseX, double mouseY);

    @Invoker(value = "renderTooltip")
    void windowedguis$invokeRenderTooltip(GuiGraphics guiGraphics, int mouseX, int mouseY);
}
