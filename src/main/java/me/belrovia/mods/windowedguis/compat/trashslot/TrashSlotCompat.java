package me.belrovia.mods.windowedguis.compat.trashslot;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import me.belrovia.mods.windowedguis.WindowedGuisMod;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * Trash Slot compatibility, done entirely by reflection.
 *
 * <ul>
 *   <li><b>Cache the InventoryScreen's TrashSlotComponent when seen</b>, so the draw decision for the
 *       inventory child does not depend on which screen Trash Slot's static component is bound to in
 *       a given frame.</li>
 *   <li><b>Per child render, swap {@code TrashSlotGuiHandler.trashSlotComponent} and
 *       {@code currentContainerSettings}</b>, restoring them afterwards: the inventory child gets the
 *       matching component, every other child gets {@code null} so nothing is drawn.</li>
 *   <li><b>Temporarily enlarge the InventoryScreen's {@code width}/{@code height}</b> while it
 *       renders, then restore them.</li>
 * </ul>
 *
 * <p>Clicks go through {@link #tryHandleSlotClick}, which hit-tests the trash slot and calls Trash
 * Slot's {@code DeletionProvider} directly.
 *
 * <p>All reflective entry points degrade gracefully when Trash Slot is absent.
 */
public final class TrashSlotCompat {

    // -----------------------------------------------------------------------
    // Reflective handles.
    // -----------------------------------------------------------------------
    private static final Field HANDLER_COMPONENT_FIELD;
    private static final Field HANDLER_SETTINGS_FIELD;
    private static final Field HANDLER_TRASH_SLOT_FIELD;
    private static final Field COMPONENT_SCREEN_FIELD;
    private static final Field COMPONENT_SETTINGS_FIELD;
    private static final Field SETTINGS_SLOT_X_FIELD;
    private static final Field SETTINGS_SLOT_Y_FIELD;
    private static final Method SAVE_STATE_METHOD;

    // Click-routing reflection (used in tryHandleSlotClick).
    private static final Method CONFIG_GET_DELETION_PROVIDER;
    private static final Method PROVIDER_DELETE_MOUSE;
    private static final Method PROVIDER_UNDELETE_LAST;

    private static final boolean PRESENT;

    /**
     * Extra width/height added to the InventoryScreen while it renders in
     * {@link #beforeChildRender}; restored in {@link #afterChildRender}.
     */
    public static final int WORKSPACE_PAD_RIGHT = 80;
    public static final int WORKSPACE_PAD_BOTTOM = 40;

    static {
        Field handlerComponentField = null;
        Field handlerSettingsField = null;
        Field handlerTrashSlotField = null;
        Field componentScreenField = null;
        Field componentSettingsField = null;
        Field settingsSlotXField = null;
        Field settingsSlotYField = null;
        Method saveStateMethod = null;
        Method configGetDeletionProvider = null;
        Method providerDeleteMouse = null;
        Method providerUndeleteLast = null;
        try {
            Class<?> handler = Class.forName("net.blay09.mods.trashslot.client.TrashSlotGuiHandler");
            handlerComponentField = handler.getDeclaredField("trashSlotComponent");
            handlerComponentField.setAccessible(true);
            handlerSettingsField = handler.getDeclaredField("currentContainerSettings");
            handlerSettingsField.setAccessible(true);
            handlerTrashSlotField = handler.getDeclaredField("trashSlot");
            handlerTrashSlotField.setAccessible(true);

            Class<?> component = Class.forName("net.blay09.mods.trashslot.client.gui.TrashSlotComponent");
            componentScreenField = component.getDeclaredField("screen");
            componentScreenField.setAccessible(true);
            componentSettingsField = component.getDeclaredField("settings");
            componentSettingsField.setAccessible(true);

            Class<?> settings = Class.forName("net.blay09.mods.trashslot.client.ContainerSettings");
            settingsSlotXField = settings.getDeclaredField("slotX");
            settingsSlotXField.setAccessible(true);
            settingsSlotYField = settings.getDeclaredField("slotY");
            settingsSlotYField.setAccessible(true);

            Class<?> saveState = Class.forName("net.blay09.mods.trashslot.TrashSlotSaveState");
            saveStateMethod = saveState.getMethod("save");
            // getMethod finds only public members, so setAccessible here does not widen what can
            // be found.
            saveStateMethod.setAccessible(true);

            Class<?> config = Class.forName("net.blay09.mods.trashslot.config.TrashSlotConfig");
            configGetDeletionProvider = config.getMethod("getDeletionProvider");
            configGetDeletionProvider.setAccessible(true);

            Class<?> provider = Class.forName("net.blay09.mods.trashslot.client.deletion.DeletionProvider");
            Class<?> trashSlotClass = Class.forName("net.blay09.mods.trashslot.client.TrashSlotSlot");
            providerDeleteMouse = provider.getMethod("deleteMouseItem",
                    Player.class,
                    ItemStack.class,
                    trashSlotClass, boolean.class);
            providerUndeleteLast = provider.getMethod("undeleteLast",
                    Player.class, trashSlotClass, boolean.class);
        } catch (Throwable ignored) {
            handlerComponentField = null;
            handlerSettingsField = null;
            handlerTrashSlotField = null;
            componentScreenField = null;
            componentSettingsField = null;
            settingsSlotXField = null;
            settingsSlotYField = null;
            saveStateMethod = null;
            configGetDeletionProvider = null;
            providerDeleteMouse = null;
            providerUndeleteLast = null;
        }
        HANDLER_COMPONENT_FIELD = handlerComponentField;
        HANDLER_SETTINGS_FIELD = handlerSettingsField;
        HANDLER_TRASH_SLOT_FIELD = handlerTrashSlotField;
        COMPONENT_SCREEN_FIELD = componentScreenField;
        COMPONENT_SETTINGS_FIELD = componentSettingsField;
        SETTINGS_SLOT_X_FIELD = settingsSlotXField;
        SETTINGS_SLOT_Y_FIELD = settingsSlotYField;
        SAVE_STATE_METHOD = saveStateMethod;
        CONFIG_GET_DELETION_PROVIDER = configGetDeletionProvider;
        PROVIDER_DELETE_MOUSE = providerDeleteMouse;
        PROVIDER_UNDELETE_LAST = providerUndeleteLast;
        // Every handle must resolve for PRESENT to be true, so one renamed member disables the
        // whole compat, and code after a PRESENT check never has to null-check individual handles.
        PRESENT = handlerComponentField != null && handlerSettingsField != null
                && handlerTrashSlotField != null && componentScreenField != null
                && componentSettingsField != null && settingsSlotXField != null && settingsSlotYField != null
                && saveStateMethod != null && configGetDeletionProvider != null
                && providerDeleteMouse != null && providerUndeleteLast != null;
    }

    private TrashSlotCompat() {}

    public static boolean isPresent() {
        return PRESENT;
    }

    /** The InventoryScreen's TrashSlotComponent, cached whenever it is seen. */
    private static Object cachedInventoryComponent = null;
    /** Throttle for debug logs so we don't spam every frame. */
    private static long lastLogMs = 0L;

    public static boolean hasInventoryComponent() {
        // True only after a render has seen the handler's component bound to an InventoryScreen.
        return PRESENT && cachedInventoryComponent != null;
    }

    /**
     * Reads {@code ContainerSettings.slotX}/{@code slotY} of the cached inventory component.
     * Pure read.
     *
     * @return {@code {slotX, slotY}} or {@code null} if unavailable
     */
    public static int[] readSlotOffset() {
        if (!hasInventoryComponent()) return null;
        try {
            Object settings = COMPONENT_SETTINGS_FIELD.get(cachedInventoryComponent);
            if (settings == null) return null;
            return new int[] {SETTINGS_SLOT_X_FIELD.getInt(settings), SETTINGS_SLOT_Y_FIELD.getInt(settings)};
        } catch (Throwable t) {
            return null;
        }
    }

    // -----------------------------------------------------------------------
    // Slot positioning / persistence.
    // -----------------------------------------------------------------------

    /**
     * Moves the inventory trash slot by {@code dx}/{@code dy} and saves Trash Slot's state.
     *
     * @return true if the settings were updated and saved
     */
    public static boolean nudgeSlot(int dx, int dy) {
        if (!hasInventoryComponent()) return false;
        try {
            Object settings = COMPONENT_SETTINGS_FIELD.get(cachedInventoryComponent);
            if (settings == null) return false;
            // Offsets are not clamped, so repeated nudges can move the slot by any amount in
            // either direction.
            int newX = SETTINGS_SLOT_X_FIELD.getInt(settings) + dx;
            int newY = SETTINGS_SLOT_Y_FIELD.getInt(settings) + dy;
            SETTINGS_SLOT_X_FIELD.setInt(settings, newX);
            SETTINGS_SLOT_Y_FIELD.setInt(settings, newY);
            // save() is static and is invoked with a null receiver. It runs on every successful
            // nudge, not batched.
            SAVE_STATE_METHOD.invoke(null);
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Resolves a click at child coords {@code (cmx, cmy)} against Trash Slot's trash slot. If the
     * click lands inside the slot's bounds (with a 1-px slot bg margin), routes it to Trash Slot's
     * {@code DeletionProvider} via reflection and returns true so the caller swallows the event.
     * Returns false for any miss to let the child-screen path handle the click.
     */
    public static boolean tryHandleSlotClick(AbstractContainerScreen<?> child, double cmx, double cmy, int button) {
        if (!PRESENT || child == null) return false;
        // Only left and right clicks are handled; other buttons are left for the child screen.
        if (button != 0 && button != 1) return false;
        try {
            // trashSlot is a static field, so it is read with a null receiver. A null or non-Slot
            // value counts as a miss.
            Object trashSlot = HANDLER_TRASH_SLOT_FIELD.get(null);
            if (!(trashSlot instanceof Slot slot)) return false;
            // Slot background covers (slot.x - 1, slot.y - 1) with size 18×18.
            if (cmx < slot.x - 1 || cmx >= slot.x + 17) return false;
            if (cmy < slot.y - 1 || cmy >= slot.y + 17) return false;

            Minecraft mc = Minecraft.getInstance();
            // Without a player or an open menu there is no carried stack to delete or restore
            // into.
            if (mc.player == null || mc.player.containerMenu == null) return false;

            Object provider = CONFIG_GET_DELETION_PROVIDER.invoke(null);
            if (provider == null) return false;

            ItemStack carried = mc.player.containerMenu.getCarried();
            boolean isRightClick = (button == 1);
            if (carried.isEmpty()) {
                // Empty cursor: undelete the last deleted item; right click is passed as the bulk flag.
                PROVIDER_UNDELETE_LAST.invoke(provider, mc.player, trashSlot, isRightClick);
            } else {
                // We have a carried stack — send it to trash with the right bulk flag.
                PROVIDER_DELETE_MOUSE.invoke(provider, mc.player, carried, trashSlot, isRightClick);
            }
            // Once the provider has been invoked, the click is reported as handled whatever the
            // provider did, so the child screen never sees it.
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Called on each child GUI render. For the main inventory, binds Trash Slot's static component
     * and settings to the component belonging to that screen (or nulls the component if none
     * matches) and enlarges the screen's width/height. For other child GUIs the static component is
     * nulled so Trash Slot draws nothing. The returned token restores everything in
     * {@link #afterChildRender}.
     */
    public static Token beforeChildRender(AbstractContainerScreen<?> child) {
        if (!PRESENT || child == null) return null;
        try {
            Object current = HANDLER_COMPONENT_FIELD.get(null);
            // Cache the inventory component whenever we see it; survives subsequent screen flips.
            if (current != null && COMPONENT_SCREEN_FIELD.get(current) instanceof InventoryScreen) {
                cachedInventoryComponent = current;
            }
            if (child instanceof InventoryScreen inv) {
                // Prefer the cached component so the draw decision doesn't depend on which screen the
                // static component is bound to in this frame.
                Object useComponent = null;
                String why = "";
                // The match is by identity against this exact screen instance. A cached component
                // left over from an earlier InventoryScreen instance does not match, so the code
                // falls through to the current static.
                if (cachedInventoryComponent != null
                        && COMPONENT_SCREEN_FIELD.get(cachedInventoryComponent) == inv) {
                    useComponent = cachedInventoryComponent;
                    why = "cache-match";
                } else if (current != null && COMPONENT_SCREEN_FIELD.get(current) == inv) {
                    // Static also matches (e.g. before first cache populates).
                    useComponent = current;
                    why = "current-match";
                }

                // Logging happens at most once per second, and only from the inventory branch.
                long now = System.currentTimeMillis();
                if (now - lastLogMs > 1000L) {
                    lastLogMs = now;
                    Object cachedScreen = cachedInventoryComponent == null
                            ? null : COMPONENT_SCREEN_FIELD.get(cachedInventoryComponent);
                    Object currentScreen = current == null
                            ? null : COMPONENT_SCREEN_FIELD.get(current);
                    WindowedGuisMod.debug(
                            "[WG-trash] child={}@{} cached.screen={}@{} current.screen={}@{} -> {}",
                            child.getClass().getSimpleName(), System.identityHashCode(child),
                            cachedScreen == null ? "null" : cachedScreen.getClass().getSimpleName(),
                            System.identityHashCode(cachedScreen),
                            currentScreen == null ? "null" : currentScreen.getClass().getSimpleName(),
                            System.identityHashCode(currentScreen),
                            useComponent == null ? "SUPPRESS" : "DRAW (" + why + ")");
                }

                // Snapshot settings and screen size BEFORE mutating so they can be restored afterwards.
                Object originalSettings = HANDLER_SETTINGS_FIELD.get(null);
                int savedWidth = inv.width;
                int savedHeight = inv.height;

                if (useComponent == null) {
                    // Suppress: null static so Trash Slot draws nothing for this frame.
                    HANDLER_COMPONENT_FIELD.set(null, null);
                    // The suppress path still records inv and its size. Restoring then writes back
                    // the unchanged width and height, which has no effect.
                    return new Token(current, originalSettings, inv, savedWidth, savedHeight);
                }

                HANDLER_COMPONENT_FIELD.set(null, useComponent);
                // Use the settings belonging to the chosen component, if it has any.
                Object useSettings = COMPONENT_SETTINGS_FIELD.get(useComponent);
                // If the chosen component has no settings, the handler's current settings are left
                // in place for this render. The token still restores the original settings
                // afterwards.
                if (useSettings != null) {
                    HANDLER_SETTINGS_FIELD.set(null, useSettings);
                }

                // Enlarge the screen size for the duration of this render.
                int padX = TrashSlotCompat.WORKSPACE_PAD_RIGHT;
                int padY = TrashSlotCompat.WORKSPACE_PAD_BOTTOM;
                // The enlargement is applied to the screen's own width/height fields, not a copy.
                // For example, 320x240 becomes 400x280 for this render only.
                inv.width = savedWidth + padX;
                inv.height = savedHeight + padY;

                return new Token(current, originalSettings, inv, savedWidth, savedHeight);
            }
            // Non-Inventory screen: null the static component so Trash Slot draws nothing.
            Object originalSettings = HANDLER_SETTINGS_FIELD.get(null);
            HANDLER_COMPONENT_FIELD.set(null, null);
            // inv is null here, so afterChildRender restores only the two statics and leaves
            // screen size alone.
            return new Token(current, originalSettings, null, 0, 0);
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Takes the token returned by beforeChildRender for the same child render. A null token, from
     * absence or an earlier failure, does nothing.
     */
    public static void afterChildRender(Token tok) {
        if (tok == null || !PRESENT) return;
        try {
            // Both statics are restored unconditionally, even when only the component was
            // replaced.
            HANDLER_COMPONENT_FIELD.set(null, tok.originalComponent);
            HANDLER_SETTINGS_FIELD.set(null, tok.originalSettings);
            if (tok.inv != null) {
                tok.inv.width = tok.savedWidth;
                tok.inv.height = tok.savedHeight;
            }
        } catch (Throwable ignored) {
            // swallow — never crash the render loop
        }
    }

    /**
     * Holds the values to write back after one child render. inv is null for non-inventory
     * children.
     */
    public static final class Token {
        final Object originalComponent;
        final Object originalSettings;
        final InventoryScreen inv;
        final int savedWidth;
        final int savedHeight;

        Token(Object originalComponent, Object originalSettings, InventoryScreen inv, int savedWidth, int savedHeight) {
            this.originalComponent = originalComponent;
            this.originalSettings = originalSettings;
            this.inv = inv;
            this.savedWidth = savedWidth;
            this.savedHeight = savedHeight;
        }
    }
}
