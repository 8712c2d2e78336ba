/*
 * Makes RecipeBookComponent.isVisible report false whenever the client's current screen is a
 * DesktopScreen, by injecting at the head of the method. For any other screen the injection does
 * nothing and the vanilla visibility check runs as usual.
 */
package me.belrovia.mods.windowedguis.mixin;

import me.belrovia.mods.windowedguis.client.window.DesktopScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.recipebook.RecipeBookComponent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Reports the vanilla recipe book as hidden while the windowed desktop screen is open.
 */
@Mixin(RecipeBookComponent.class)
public abstract class RecipeBookComponentMixin {

    @Inject(method = "isVisible", at = @At("HEAD"), cancellable = true)
    private void windowedguis$hideInWindow(CallbackInfoReturnable<Boolean> cir) {
        if (Minecraft.getInstance().screen instanceof DesktopScreen) {
            // Setting a return value on a cancellable injection ends isVisible at this point, so
            // the component's own visibility state is never read while the desktop is open.
            cir.setReturnValue(false);
        }
    }
}
