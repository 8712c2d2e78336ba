/*
 * Hooks the start of LocalPlayer.closeContainer so that, while WindowManager reports it is
 * suppressing closes, the vanilla close does not run.
 */
package me.belrovia.mods.windowedguis.mixin;

import net.minecraft.client.player.LocalPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;

@Mixin(LocalPlayer.class)
public abstract class LocalPlayerMixin {

    /** Cancels LocalPlayer.closeContainer while the window manager is suppressing
     *  closes, and logs every entry for diagnostics. */
    @Inject(method = "closeContainer", at = @At("HEAD"), cancellable = true)
    private void windowedguis$onCloseContainer(org.spongepowered.asm.mixin.injection.callback.CallbackInfo ci) {
        // Any exception from the check or the logging is swallowed, so a failure lets the vanilla
        // close go ahead.
        try {
            LocalPlayer self = (LocalPlayer) (Object) this;
            boolean suppress = me.belrovia.mods.windowedguis.client.window.WindowManager.isSuppressingClose();
            me.belrovia.mods.windowedguis.WindowedGuisMod.debug(
                "[WG-client] LocalPlayer.closeContainer ENTRY containerMenu.id={} connection={} suppress={}",
                self.containerMenu != null ? self.containerMenu.containerId : -1,
                self.connection != null ? "OK" : "null",
                suppress);
            // Cancelling at HEAD skips the entire vanilla method body.
            if (suppress) {
                ci.cancel();
            }
        } catch (Throwable ignored) {}
    }
}
