package me.belrovia.mods.windowedguis.mixin;

import me.belrovia.mods.windowedguis.client.window.WindowManager;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * {@code Screen.renderTransparentBackground} paints a translucent wash behind a screen. While a
 * screen is being rendered inside a window we skip it, so the surroundings are not dimmed.
 */
@Mixin(Screen.class)
public abstract class ScreenTransparentBackgroundMixin {

    @Inject(method = "renderTransparentBackground", at = @At("HEAD"), cancellable = true)
    private void windowedguis$skipDimming(GuiGraphics gg, CallbackInfo ci) {
        // The flag is read on each call, so the same screen still gets its wash when it is
        // rendered normally, outside any window.
        if (WindowManager.isRenderingInWindow()) {
            ci.cancel();
        }
    }
}
