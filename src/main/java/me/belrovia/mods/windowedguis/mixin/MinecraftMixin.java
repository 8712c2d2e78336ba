package me.belrovia.mods.windowedguis.mixin;

import me.belrovia.mods.windowedguis.client.window.WindowManager;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hands every container screen being opened to {@link WindowManager#interceptOpen}, which shows it
 * as a window on the desktop instead.
 */
@Mixin(Minecraft.class)
public abstract class MinecraftMixin {

    /**
     * Runs at HEAD, before the current screen is removed. The desktop and the swapped player
     * inventory that interceptOpen sets come through here again.
     */
    @Inject(method = "setScreen", at = @At("HEAD"), cancellable = true)
    private void windowedguis$interceptOpen(Screen screen, CallbackInfo ci) {
        if (screen instanceof AbstractContainerScreen<?> containerScreen
                && WindowManager.interceptOpen(containerScreen)) {
            ci.cancel();
        }
    }
}
