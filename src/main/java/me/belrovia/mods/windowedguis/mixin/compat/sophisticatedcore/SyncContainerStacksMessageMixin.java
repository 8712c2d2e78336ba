/*
 * Intercepts the client handling of a Sophisticated Core full-container sync message at the head
 * of its static handleMessage. The first message makes the injector resolve four private fields of
 * the message class and cache them in static state that every later call shares. Each message then
 * yields a window id, state id, stack list and carried stack, which are written into the menu
 * WindowManager finds for that window id. Only a completed write cancels the original handler;
 * every other path returns or logs and lets it run.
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
 * Reroutes {@code SyncContainerStacksMessage} to the menu returned by
 * {@code WindowManager.findMenuByContainerId(windowId)} instead of the default
 * handler. The message fields are read via reflection; if reflection setup
 * fails or no tracked menu matches, the default handler runs.
 */
@Pseudo
@Mixin(targets = "net.p3pp3rf1y.sophisticatedcore.network.SyncContainerStacksMessage", remap = false)
public class SyncContainerStacksMessageMixin {

    /**
     * Cached reflective handles to the message's windowId, stateId, itemStacks and carriedStack
     * fields; set by initReflection and read only after windowedguis$reflectInited is true.
     */
    @Unique
    private static Field windowedguis$WINDOW_ID;
    @Unique
    private static Field windowedguis$STATE_ID;
    @Unique
    private static Field windowedguis$ITEM_STACKS;
    @Unique
    private static Field windowedguis$CARRIED_STACK;
    /**
     * Two latches: reflectInited marks a complete lookup, and reflectFailed marks a failed one so
     * later messages skip the lookup and never retry it.
     */
    @Unique
    private static boolean windowedguis$reflectInited;
    @Unique
    private static boolean windowedguis$reflectFailed;

    /**
     * Looks up the four fields on the given class and makes them accessible. If any lookup throws,
     * the handles already set stay in place but reflectInited stays false, so the injector never
     * reads them.
     */
    @Unique
    private static void windowedguis$initReflection(Class<?> cls) {
        if (windowedguis$reflectInited || windowedguis$reflectFailed) return;
        try {
            windowedguis$WINDOW_ID = cls.getDeclaredField("windowId");
            windowedguis$STATE_ID = cls.getDeclaredField("stateId");
            windowedguis$ITEM_STACKS = cls.getDeclaredField("itemStacks");
            windowedguis$CARRIED_STACK = cls.getDeclaredField("carriedStack");
            windowedguis$WINDOW_ID.setAccessible(true);
            windowedguis$STATE_ID.setAccessible(true);
            windowedguis$ITEM_STACKS.setAccessible(true);
            windowedguis$CARRIED_STACK.setAccessible(true);
            windowedguis$reflectInited = true;
        } catch (Throwable t) {
            WindowedGuisMod.LOGGER.warn(
                    "[WG-compat-SB] reflection setup failed for SyncContainerStacksMessage — falling back to SB default",
                    t);
            windowedguis$reflectFailed = true;
        }
    }

    @Inject(method = "handleMessage", at = @At("HEAD"), cancellable = true, remap = false)
    private static void windowedguis$rerouteToTrackedMenu(
            @Coerce Object msg,
            CallbackInfo ci) {
        try {
            if (msg == null) return;
            windowedguis$initReflection(msg.getClass());
            // Covers the failed-setup case: nothing is read, and the original handler runs.
            if (!windowedguis$reflectInited) return;
            int windowId = windowedguis$WINDOW_ID.getInt(msg);
            int stateId = windowedguis$STATE_ID.getInt(msg);
            @SuppressWarnings("unchecked")
            List<ItemStack> itemStacks = (List<ItemStack>) windowedguis$ITEM_STACKS.get(msg);
            ItemStack carriedStack = (ItemStack) windowedguis$CARRIED_STACK.get(msg);

            Minecraft mc = Minecraft.getInstance();
            // No player yet, so the message is left to the default handler.
            if (mc.player == null) return;

            // A null result means no tracked window owns this container id, so the message goes to
            // the original handler.
            AbstractContainerMenu target = WindowManager.findMenuByContainerId(windowId);
            if (target == null) return;

            target.initializeContents(stateId, itemStacks, carriedStack);

            // Reached only if initializeContents returned. If it throws, the catch below logs it and the
            // default handler runs.
            ci.cancel();
        } catch (Throwable t) {
            WindowedGuisMod.LOGGER.warn(
                    "[WG-compat-SB] rerouteToTrackedMenu failed — falling back to SB default",
                    t);
        }
    }
}
