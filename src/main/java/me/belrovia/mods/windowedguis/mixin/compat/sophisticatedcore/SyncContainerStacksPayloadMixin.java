/*
 * Intercepts the full container sync payload's handler before it runs and sends its contents to a
 * menu that WindowManager tracks under the payload's window id, instead of letting the original
 * handler apply them. The payload's window id, state id, slot list and carried stack are read by
 * reflection. The field handles are looked up once and cached in static fields, and a failed
 * lookup is remembered so it is not retried. Every early return and every caught error leaves the
 * callback uncancelled, so the original handler still runs.
 */
package me.belrovia.mods.windowedguis.mixin.compat.sophisticatedcore;

import java.lang.reflect.Field;
import java.util.List;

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
 * Compat Sophisticated Core : bypass {@code SyncContainerStacksPayload.handlePayload}
 * pour router les slots/carried vers le menu tracké via containerId.
 *
 * <p>Reproduit la logique de {@link SyncSlotStackPayloadMixin} pour les payloads
 * de sync complète. Si la réflexion échoue ou qu'aucun menu tracké ne correspond,
 * le handler d'origine s'exécute.
 *
 * <p>Compat optionnelle via {@link Pseudo} : si Sophisticated Core est absent,
 * le Mixin ne s'applique pas.
 */
@Pseudo
@Mixin(targets = "net/p3pp3rf1y/sophisticatedcore/network/SyncContainerStacksPayload", remap = false)
public class SyncContainerStacksPayloadMixin {

    /**
     * Cached field handles filled by initReflection on the first payload; they are only read once
     * reflectInited is true.
     */
    @Unique private static Field windowedguis$WINDOW_ID;
    @Unique private static Field windowedguis$STATE_ID;
    @Unique private static Field windowedguis$ITEM_STACKS;
    @Unique private static Field windowedguis$CARRIED_STACK;
    /**
     * Exactly one of these two flags ends up set, and once either is set initReflection returns at
     * once, so the lookup runs at most once.
     */
    @Unique private static boolean windowedguis$reflectInited;
    @Unique private static boolean windowedguis$reflectFailed;

    @Unique
    private static void windowedguis$initReflection(Class<?> cls) {
        if (windowedguis$reflectInited || windowedguis$reflectFailed) return;
        try {
            // getDeclaredField sees only fields declared on the class itself, so a missing name
            // throws and lands in the catch.
            windowedguis$WINDOW_ID = cls.getDeclaredField("windowId");
            windowedguis$STATE_ID = cls.getDeclaredField("stateId");
            windowedguis$ITEM_STACKS = cls.getDeclaredField("itemStacks");
            windowedguis$CARRIED_STACK = cls.getDeclaredField("carriedStack");
            // Lets get and getInt read the fields whatever their access modifiers are.
            windowedguis$WINDOW_ID.setAccessible(true);
            windowedguis$STATE_ID.setAccessible(true);
            windowedguis$ITEM_STACKS.setAccessible(true);
            windowedguis$CARRIED_STACK.setAccessible(true);
            // Set last, so a setup that fails partway never counts as ready even if some handles
            // were assigned.
            windowedguis$reflectInited = true;
        } catch (Throwable t) {
            WindowedGuisMod.LOGGER.warn("[WG-compat-SB] reflection setup failed for SyncContainerStacksPayload - falling back to SB default", t);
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
            @SuppressWarnings("unchecked")
            List<ItemStack> itemStacks = (List<ItemStack>) windowedguis$ITEM_STACKS.get(msg);
            ItemStack carriedStack = (ItemStack) windowedguis$CARRIED_STACK.get(msg);

            if (Minecraft.getInstance().player == null) return;
            // For example, window id 5 with a tracked menu 5 routes there; a null result falls
            // through to the original handler.
            AbstractContainerMenu target = WindowManager.findMenuByContainerId(windowId);
            if (target == null) return;

            // Replaces every slot and the carried stack in one call, tagged with the payload's
            // state id.
            target.initializeContents(stateId, itemStacks, carriedStack);
            // Cancelled only after the contents are applied, so a throw above leaves the original
            // handler to run.
            ci.cancel();
        } catch (Throwable t) {
            WindowedGuisMod.LOGGER.warn("[WG-compat-SB] rerouteToTrackedMenu failed - falling back to SB default", t);
        }
    }
}
