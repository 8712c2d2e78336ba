/*
 * Intercepts the single-slot sync payload's handler and, when WindowManager tracks a menu under
 * the payload's window id, writes the slot there and skips the original handler. The window id,
 * state id, slot number and stack are read through reflected fields. These fields are resolved
 * once, on the first payload's runtime class, and cached. A null message, failed reflection, no
 * client player, no tracked menu or any thrown error all return without cancelling.
 */
package me.belrovia.mods.windowedguis.mixin.compat.sophisticatedcore;

import java.lang.reflect.Field;

import me.belrovia.mods.windowedguis.WindowedGuisMod;
import me.belrovia.mods.windowedguis.client.window.WindowManager;

import net.minecraft.client.Minecraft;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Compat Sophisticated Core — bypass de leur network handler pour router les
 * sync slot vers le menu tracké via containerId.
 *
 * <p>Aucune dépendance aux sources de Sophisticated Core : les champs du payload
 * sont lus par réflexion et la classe est ciblée par son nom. Si la réflexion
 * échoue ou qu'aucun menu tracké ne correspond, le handler d'origine s'exécute.
 */
@Pseudo
@Mixin(targets = "net/p3pp3rf1y/sophisticatedcore/network/SyncSlotStackPayload", remap = false)
public class SyncSlotStackPayloadMixin {

    @Unique private static Field windowedguis$WINDOW_ID;
    @Unique private static Field windowedguis$STATE_ID;
    @Unique private static Field windowedguis$SLOT_NUMBER;
    @Unique private static Field windowedguis$STACK;
    /**
     * Either flag being set stops initReflection from running again; inited is only set after all
     * four handles are resolved and made accessible.
     */
    @Unique private static boolean windowedguis$reflectInited;
    @Unique private static boolean windowedguis$reflectFailed;

    @Unique
    private static void windowedguis$initReflection(Class<?> cls) {
        if (windowedguis$reflectInited || windowedguis$reflectFailed) return;
        try {
            // Each name must be declared on the payload class itself, or the lookup throws and the
            // failure flag is set.
            windowedguis$WINDOW_ID = cls.getDeclaredField("windowId");
            windowedguis$STATE_ID = cls.getDeclaredField("stateId");
            windowedguis$SLOT_NUMBER = cls.getDeclaredField("slotNumber");
            windowedguis$STACK = cls.getDeclaredField("stack");
            windowedguis$WINDOW_ID.setAccessible(true);
            windowedguis$STATE_ID.setAccessible(true);
            windowedguis$SLOT_NUMBER.setAccessible(true);
            windowedguis$STACK.setAccessible(true);
            windowedguis$reflectInited = true;
        } catch (Throwable t) {
            WindowedGuisMod.LOGGER.warn(
                "[WG-compat-SB] reflection setup failed for SyncSlotStackPayload - falling back to SB default", t);
            windowedguis$reflectFailed = true;
        }
    }

    @Inject(method = "handlePayload", at = @At("HEAD"), cancellable = true, remap = false)
    private static void windowedguis$rerouteToTrackedMenu(@Coerce Object msg, @Coerce Object context, CallbackInfo ci) {
        try {
            if (msg == null) return;
            windowedguis$initReflection(msg.getClass());
            if (!windowedguis$reflectInited) return;
            int windowId = windowedguis$WINDOW_ID.getInt(msg);
            int stateId = windowedguis$STATE_ID.getInt(msg);
            int slot = windowedguis$SLOT_NUMBER.getInt(msg);
            ItemStack stack = (ItemStack) windowedguis$STACK.get(msg);

            // Without a client player there is no menu to update, so the original handler is left
            // to deal with it.
            if (Minecraft.getInstance().player == null) return;

            AbstractContainerMenu target = WindowManager.findMenuByContainerId(windowId);
            if (target == null) return;

            // An out-of-range slot number makes setItem throw, which the catch below turns into a
            // fallback to the original handler.
            target.setItem(slot, stateId, stack);
            // Reached only after setItem succeeds, so the original handler is skipped only when
            // the slot was written.
            ci.cancel();
        } catch (Throwable t) {
            WindowedGuisMod.LOGGER.warn(
                "[WG-compat-SB] rerouteToTrackedMenu failed - falling back to SB default", t);
        }
    }
}
