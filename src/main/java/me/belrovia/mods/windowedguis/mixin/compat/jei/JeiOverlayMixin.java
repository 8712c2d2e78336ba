package me.belrovia.mods.windowedguis.mixin.compat.jei;

import me.belrovia.mods.windowedguis.client.window.WindowManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Compat JEI overlay dans windowedguis.
 *
 * <p>Injecte dans les méthodes de {@code GuiEventHandler} et wrappe les passes
 * "screen rendering" : si une fenêtre est en cours de draw, skip la pass.
 *
 * <p>Compat optionnelle : {@code @Pseudo} et {@code require = 0} pour ne pas
 * crash si JEI est absent.
 */
@Pseudo
@Mixin(targets = "mezz/jei/gui/events/GuiEventHandler", remap = false)
public class JeiOverlayMixin {

    /**
     * require = 0 means a missing method only loses this one hook instead of failing the mixin, so
     * each pass is guarded independently.
     */
    @Inject(method = "drawForScreen",
            at = @At("HEAD"), cancellable = true,
            remap = false, require = 0)
    private void windowedguis$skipScreenPassInWindow(CallbackInfo ci) {
        // Cancelling at HEAD skips the whole JEI pass while a window is being drawn; outside a
        // window the pass runs unchanged.
        if (WindowManager.isRenderingInWindow()) ci.cancel();
    }

    @Inject(method = "drawForContainerScreen",
            at = @At("HEAD"), cancellable = true,
            remap = false, require = 0)
    private void windowedguis$skipContainerPassInWindow(CallbackInfo ci) {
        if (WindowManager.isRenderingInWindow()) ci.cancel();
    }

    @Inject(method = "drawForScreenBackground",
            at = @At("HEAD"), cancellable = true,
            remap = false, require = 0)
    private void windowedguis$skipScreenBackgroundInWindow(CallbackInfo ci) {
        if (WindowManager.isRenderingInWindow()) ci.cancel();
    }

    @Inject(method = "drawForScreenForeground",
            at = @At("HEAD"), cancellable = true,
            remap = false, require = 0)
    private void windowedguis$skipScreenForegroundInWindow(CallbackInfo ci) {
        if (WindowManager.isRenderingInWindow()) ci.cancel();
    }

    /**
     * The update step is skipped as well, not only the draw passes.
     */
    @Inject(method = "updateForScreenRender",
            at = @At("HEAD"), cancellable = true,
            remap = false, require = 0)
    private void windowedguis$skipScreenUpdateInWindow(CallbackInfo ci) {
        if (WindowManager.isRenderingInWindow()) ci.cancel();
    }
}
