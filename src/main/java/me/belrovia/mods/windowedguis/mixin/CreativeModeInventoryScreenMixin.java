package me.belrovia.mods.windowedguis.mixin;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;

/**
 * Creative inventory sync.
 *
 * <p>After every slot-click in the creative screen, reads the carried stack of the
 * creative menu, mirrors it to all tracked windows and sends it to the server.
 */
@Mixin(value = net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen.class)
public abstract class CreativeModeInventoryScreenMixin {

    /**
     * Runs at RETURN so the creative menu's carried stack already reflects the click.
     */
    @Inject(method = "slotClicked", at = @At("RETURN"))
    private void windowedguis$syncAfterCreativeClick(net.minecraft.world.inventory.Slot slot,
                                                      int slotId, int button,
                                                      net.minecraft.world.inventory.ClickType type,
                                                      org.spongepowered.asm.mixin.injection.callback.CallbackInfo ci) {
        try {
            net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
            if (mc.player == null) return;
            // Only relevant in creative.
            if (!mc.player.getAbilities().instabuild) return;

            net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen self =
                (net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen) (Object) this;
            net.minecraft.world.inventory.AbstractContainerMenu menu =
                self.getMenu(); // ItemPickerMenu - its cursor holds the picked stack
            // Read from this screen's menu, not player.containerMenu.
            net.minecraft.world.item.ItemStack carried = menu.getCarried();
            // Mirrors locally first, then sends with container id 0. If mirroring throws, the send
            // is skipped and the catch swallows the error, so a click is never interrupted.
            me.belrovia.mods.windowedguis.client.window.WindowManager.broadcastCarriedToAll(carried);
            // broadcastCarriedToAll only mirrors to LOCAL tracked menus; also send it to the server.
            me.belrovia.mods.windowedguis.net.WindowedGuisNet.sendSetCarried(0, carried);
            me.belrovia.mods.windowedguis.WindowedGuisMod.debug(
                "[WG-c-CREATIVE] slotClicked broadcast carried={}",
                carried == null || carried.isEmpty() ? "EMPTY" : carried.getCount() + "x " + me.belrovia.mods.windowedguis.compat.McCompat.itemPath(carried));
        } catch (Throwable ignored) {}
    }
}
