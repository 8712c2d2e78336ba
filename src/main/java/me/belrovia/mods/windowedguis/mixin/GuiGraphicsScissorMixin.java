package me.belrovia.mods.windowedguis.mixin;

import me.belrovia.mods.windowedguis.client.window.WindowManager;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.navigation.ScreenRectangle;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Scissor translation: every rectangle passed to {@code applyScissor} is mapped through
 * {@link WindowManager#mapScissorToScreen} so widgets rendered inside a window clip in
 * screen space.
 */
@Mixin(GuiGraphics.class)
public abstract class GuiGraphicsScissorMixin {

    /**
     * Rewrites the argument before vanilla applies the scissor, so every rectangle is mapped once
     * on its way in.
     */
    @ModifyVariable(
        method = "applyScissor",
        at = @At("HEAD"),
        argsOnly = true
    )
    private ScreenRectangle windowedguis$mapScissorToWindow(ScreenRectangle rect) {
        return WindowManager.mapScissorToScreen(rect);
    }
}
