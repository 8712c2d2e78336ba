package me.belrovia.mods.windowedguis.client.window;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import me.belrovia.mods.windowedguis.WindowedGuisMod;
import me.belrovia.mods.windowedguis.compat.McCompat;
import me.belrovia.mods.windowedguis.config.ScreenBlacklist;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ServerboundContainerClosePacket;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Tracks desktop, minimized and hidden windows, saved window state and tab colors,
 * render routing, drag-merge hover and close suppression.
 */
public final class WindowManager {

    /**
     * Null until getOrCreateDesktop runs; set back to null by onDesktopRemoved.
     */
    private static DesktopScreen desktop;

    /** True between {@link #beginRender} and {@link #endRender}. */
    private static boolean renderingInWindow = false;

    /** True while {@link #interceptOpen} is creating a new window. */
    private static boolean opening = false;

    /** Saved positions/scale/nub per state key. */
    private static final Map<Object, WindowState> SAVED_STATES = new HashMap<>();

    /** Windows stashed by {@link #hideAll} while the desktop is dismissed. */
    private static final List<Window> HIDDEN = new ArrayList<>();

    /** Windows collapsed to the dock bar; restored on dock click. */
    private static final List<Window> MINIMIZED = new ArrayList<>();

    public static List<Window> getMinimized() { return MINIMIZED; }

    /** Every open window (desktop + minimized). */
    public static List<Window> getAllOpenWindows() {
        List<Window> all = new ArrayList<>();
        if (desktop != null) all.addAll(desktop.getWindows());
        all.addAll(MINIMIZED);
        return all;
    }

    public static void minimizeWindow(Window w) {
        // A window is moved, never copied: it leaves the desktop first and is added to MINIMIZED
        // at most once.
        if (desktop != null) desktop.getWindows().remove(w);
        if (!MINIMIZED.contains(w)) MINIMIZED.add(w);
    }

    /** Clicking a dock button focuses that window, restoring it first if minimized. */
    public static void focusOrRestore(Window w) {
        // remove returns true only if the window was minimized. A window that is neither minimized
        // nor on the desktop is left alone.
        if (MINIMIZED.remove(w)) {
            w.setMinimized(false);
            DesktopScreen d = getOrCreateDesktop();
            d.addWindow(w);
            net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
            // setScreen runs only when the desktop is not already current.
            if (mc.screen != d) mc.setScreen(d);
        } else if (desktop != null && desktop.getWindows().contains(w)) {
            desktop.focusWindow(w);
        }
    }

    /**
     * Window whose active tab the next {@link #interceptOpen} replaces in place.
     * Cleared on use, and only consumed if it's still open on the desktop.
     */
    private static Window replaceSource;

    /**
     * Wall-clock ms of the last {@link #markReplaceSource}. {@link #takeReplaceSource}
     * ignores anything older than {@link #REPLACE_FRESH_MS} - the same stale-guard
     * idea as {@link #isInteractionFresh} for {@link #lastInteractionKey}.
     */
    private static long replaceSourceAtMs;
    private static final long REPLACE_FRESH_MS = 750;

    /**
     * Flags the source for update-in-place instead of the usual same-type-reuse /
     * new-window fallthrough when the next {@code interceptOpen} fires.
     */
    public static void markReplaceSource(Window w) {
        replaceSource = w;
        replaceSourceAtMs = System.currentTimeMillis();
    }

    /** Consumes {@link #markReplaceSource}'s request: nulls it out, and returns it only if the source is still live and hasn't gone stale. */
    public static Window takeReplaceSource() {
        Window w = replaceSource;
        long t = replaceSourceAtMs;
        replaceSource = null;
        replaceSourceAtMs = 0;
        if (w == null) return null;
        // Example: marked at 1000 ms and taken at 1800 ms gives an age of 800 > 750, so null. The
        // request has already been cleared above either way, so a stale or invalid source is never
        // retried.
        if (System.currentTimeMillis() - t > REPLACE_FRESH_MS) return null;
        // A source that was closed, minimized or hidden since it was marked is dropped.
        if (desktop == null || !desktop.getWindows().contains(w)) return null;
        return w;
    }

    private WindowManager() {}

    /** Saved position, scale, pin flag and nub offset of one window. */
    public static final class WindowState {
        public final int x;
        public final int y;
        public final float scale;
        public final boolean pinned;
        public final int nubOffX;
        public final int nubOffY;

        public WindowState(int x, int y, float scale, boolean pinned, int nubOffX, int nubOffY) {
            this.x = x;
            this.y = y;
            this.scale = scale;
            this.pinned = pinned;
            this.nubOffX = nubOffX;
            this.nubOffY = nubOffY;
        }
    }

    /**
     * Tab-strip color per tab, ARGB. Key is the tab's {@code stateKey}; tabs sharing
     * a key share a color. {@code 0xFFFFFFFF} means no custom color.
     */
    private static final Map<Object, Integer> TAB_COLORS = new HashMap<>();

    public static int getTabColor(Object stateKey) {
        if (stateKey == null) return 0xFFFFFFFF;
        Integer c = TAB_COLORS.get(stateKey);
        return c == null ? 0xFFFFFFFF : c;
    }

    public static void setTabColor(Object stateKey, int argb) {
        if (stateKey == null) return;
        // Setting white removes the entry, so the map holds only custom colors and white is never
        // persisted. A null key is ignored here and reads back as white.
        if (argb == 0xFFFFFFFF) TAB_COLORS.remove(stateKey);
        else TAB_COLORS.put(stateKey, argb);
        WindowStatePersistence.scheduleSave();
    }

    /** Backing saved-state map, for {@link WindowStatePersistence} in the same package. */
    static java.util.Map<Object, WindowState> rawStates() {
        return SAVED_STATES;
    }

    /** Same as {@link #rawStates} but for the tab-color map. */
    static java.util.Map<Object, Integer> rawTabColors() {
        return TAB_COLORS;
    }

    public static boolean isRenderingInWindow() {
        return renderingInWindow;
    }

    /** Scale and screen offset of the window currently rendering. */
    private static float renderScale = 1f;
    private static int renderOffsetX = 0;
    private static int renderOffsetY = 0;

    /** True while the final tooltip pass runs. */
    private static boolean finalTooltipPass = false;

    /**
     * Desktop-scoped hover: which window the drag started from, which window is
     * hovered, and a ~400 ms dwell before it is armed (so a brief pass-over is not a merge).
     */
    private static Window dragSource = null;
    private static Window dragHoverTarget = null;
    private static long dragHoverStartMs = 0;
    private static boolean dragHoverArmed = false;
    private static final long HOVER_ARM_MS = 400;

    /** Set while tab mutations must not close the local player's menu. */
    private static boolean suppressLocalPlayerClose = false;

    // region render routing
    static void beginRender(int offsetX, int offsetY, float scale) {
        renderingInWindow = true;
        renderOffsetX = offsetX;
        renderOffsetY = offsetY;
        renderScale = scale;
    }

    /** Resets the state set by {@link #beginRender}. */
    static void endRender() {
        renderingInWindow = false;
        renderOffsetX = 0;
        renderOffsetY = 0;
        renderScale = 1f;
    }

    /**
     * Maps a scissor rect from the window's own coordinates to screen coordinates
     * using the current render offset and scale. Returns the rect unchanged outside
     * a window render.
     */
    public static ScreenRectangle mapScissorToScreen(ScreenRectangle rect) {
        if (rect == null) return null;
        if (!renderingInWindow) return rect;
        // Example: offset (100,50), scale 0.5 and rect (20,40,200,100) give (110,70,100,50). Each
        // value is rounded separately, so edges can shift by a pixel. Width and height are clamped
        // to be non-negative.
        int x = renderOffsetX + Math.round(rect.left() * renderScale);
        int y = renderOffsetY + Math.round(rect.top() * renderScale);
        int w = Math.max(0, Math.round(rect.width() * renderScale));
        int h = Math.max(0, Math.round(rect.height() * renderScale));
        return new ScreenRectangle(x, y, w, h);
    }

    public static boolean isFinalTooltipPass() {
        return finalTooltipPass;
    }

    public static void beginFinalTooltipPass() { finalTooltipPass = true; }

    public static void endFinalTooltipPass() { finalTooltipPass = false; }
    // endregion

    // region desktop hover
    /** Whether {@code w} is the source being dragged. */
    public static boolean isDragSource(Window w) { return w == dragSource; }

    /** Whether {@code w} is a fully-armed drop target (hovered past the dwell). */
    public static boolean isDragTarget(Window w) {
        return dragHoverArmed && w == dragHoverTarget;
    }

    /**
     * Resolves what is under the cursor (skipping creative source or target) and
     * manages the hovered-for window.
     */
    public static void updateDragHover(Window moving, double mx, double my) {
        dragSource = moving;
        if (desktop == null) { dragHoverTarget = null; dragHoverArmed = false; return; }
        // Creative is not merge-capable; skip merge-hover entirely.
        if (moving.isCreativeWindow()) { dragHoverTarget = null; dragHoverArmed = false; return; }
        Window under = null;
        for (int i = desktop.getWindows().size() - 1; i >= 0; i--) {
            Window w = desktop.getWindows().get(i);
            // The topmost hit wins (the list's end is the top). The moving window and creative
            // windows are never candidates.
            if (w != moving && !w.isCreativeWindow() && w.hitWindow(mx, my)) { under = w; break; }
        }
        if (under == null) { dragHoverTarget = null; dragHoverArmed = false; return; }
        // A change of target restarts the dwell timer and disarms. Arming is checked only when
        // this is called again on the same target. Example: entered at 0 ms, still unarmed at 399
        // ms, armed on the first call at or after 400 ms.
        if (under != dragHoverTarget) {
            dragHoverTarget = under;
            dragHoverStartMs = System.currentTimeMillis();
            dragHoverArmed = false;
        } else if (!dragHoverArmed
                && System.currentTimeMillis() - dragHoverStartMs >= HOVER_ARM_MS) {
            dragHoverArmed = true;
        }
    }

    /**
     * Drop: if a fully-armed target is under the cursor, steal {@code moving}'s tabs
     * into it and retire the empty source window; otherwise keep the window in place.
     */
    public static void endDragMaybeMerge(Window moving) {
        if (dragHoverArmed && dragHoverTarget != null && dragHoverTarget != moving
                && !moving.isCreativeWindow() && !dragHoverTarget.isCreativeWindow()) {
            Window target = dragHoverTarget;
            // Snapshot taken so the loop is independent of the source list, which is cleared right
            // after.
            java.util.List<Tab> stolen = new ArrayList<>(moving.getTabs());
            for (Tab t : stolen) target.addTab(t);
            // The source is emptied before removal, so no tab is left in two windows.
            moving.getTabs().clear();
            if (desktop != null) desktop.removeWindow(moving);
            if (desktop != null) desktop.focusWindow(target);
        }
        // Reset the drag state.
        dragSource = null;
        dragHoverTarget = null;
        dragHoverArmed = false;
    }

    /**
     * Detach the tab in slot {@code idx} of {@code from} into a brand-new window
     * placed near {@code (mx,my)}. Returns the new window, or null.
     */
    public static Window detachTab(Window from, int idx, int mx, int my) {
        Tab t = from.removeTab(idx);
        if (t == null) return null;
        Window detached = new Window(t);
        // With no desktop, the new window is returned unattached, uninitialized and unpositioned.
        if (desktop == null) return detached;
        desktop.addWindow(detached);
        Minecraft mc = Minecraft.getInstance();
        detached.initialize(mc);
        // Placed 20 px left of and 8 px below the cursor.
        detached.setPosition(mx - 20, my + 8);
        desktop.focusWindow(detached);
        return detached;
    }
    // endregion

    // region close suppression
    public static boolean isSuppressingClose() {
        return suppressLocalPlayerClose;
    }

    public static void beginSuppressClose() { suppressLocalPlayerClose = true; }

    public static void endSuppressClose() { suppressLocalPlayerClose = false; }
    // endregion

    // region state identity
    /**
     * Target of the last interaction (block position, entity id or item), used as a
     * window state key. Cleared once read, and aged out after
     * {@link #INTERACTION_FRESH_MS}, so it can't outlive its interaction if the next
     * screen open never arrives.
     */
    private static Object lastInteractionKey;
    private static long lastInteractionMs;
    private static final long INTERACTION_FRESH_MS = 1500;

    public static void captureInteractionPos(BlockPos pos) {
        // Stored as an immutable copy, so a mutable position reused by the caller cannot change
        // the key afterwards.
        lastInteractionKey = pos.immutable();
        lastInteractionMs = System.currentTimeMillis();
    }

    public static void captureInteractionEntity(UUID uuid) {
        if (uuid == null) return;
        lastInteractionKey = uuid;
        lastInteractionMs = System.currentTimeMillis();
    }

    /** Records the used item as the interaction key and logs it. */
    public static void captureInteractionItem(Item item) {
        if (item == null) return;
        lastInteractionKey = item;
        lastInteractionMs = System.currentTimeMillis();
        WindowedGuisMod.debug("[WG-cap] item={}", McCompat.itemKey(item));
    }

    private static boolean isInteractionFresh() {
        // Strict limit: a key exactly 1500 ms old is already stale.
        return lastInteractionKey != null
                && System.currentTimeMillis() - lastInteractionMs < INTERACTION_FRESH_MS;
    }

    public static Object stateKeyFor(Screen child) {
        // Target-based keys (BlockPos/UUID/Item) are consumed once read.
        if (isInteractionFresh()) {
            // The key is consumed on read. A stale or absent key falls back to the screen class,
            // so every screen of that class shares one saved state.
            Object key = lastInteractionKey;
            lastInteractionKey = null;
            return key;
        }
        return child.getClass();
    }
    // endregion

    public static WindowState getSavedState(Object stateKey) {
        return SAVED_STATES.get(stateKey);
    }

    public static void saveState(Object stateKey, int x, int y, float scale, boolean pinned,
                                 int nubOffX, int nubOffY) {
        SAVED_STATES.put(stateKey, new WindowState(x, y, scale, pinned, nubOffX, nubOffY));
        WindowStatePersistence.scheduleSave();
    }

    public static DesktopScreen getOrCreateDesktop() {
        if (desktop == null) desktop = new DesktopScreen();
        return desktop;
    }

    public static DesktopScreen getCurrentDesktopOrNull() {
        return desktop;
    }

    /**
     * Intercept a vanilla {@link AbstractContainerScreen}'s construction: reuse the
     * matching desktop tab, or wrap it into a fresh window.
     *
     * @return {@code true} if the vanilla screen should be skipped.
     */
    public static boolean interceptOpen(AbstractContainerScreen<?> containerScreen) {
        Minecraft mc = Minecraft.getInstance();

        ScreenBlacklist.markSeen(containerScreen.getClass());
        // markSeen runs first, so blacklisted classes are recorded too. Open windows go to HIDDEN
        // and the desktop reference is cleared. The next non-blacklisted open builds a new desktop
        // and re-attaches them at the !HIDDEN.isEmpty() step. Returning false lets vanilla show
        // the screen.
        if (ScreenBlacklist.isBlacklisted(containerScreen.getClass())) {
            // Route blacklisted screen directly to vanilla and stash any desktop windows already open.
            DesktopScreen blockedDesktop = getCurrentDesktopOrNull();
            if (blockedDesktop != null) {
                for (Window w : new ArrayList<>(blockedDesktop.getWindows())) HIDDEN.add(w);
                blockedDesktop.detachWindows();
                onDesktopRemoved(blockedDesktop);
            }
            return false;
        }
        DesktopScreen d = getOrCreateDesktop();
        // Diagnostic: record every vanilla container screen open so blacklist misses surface in the log.
        {
            net.minecraft.world.inventory.AbstractContainerMenu dbgMenu = containerScreen.getMenu();
            // -1 in the log stands for a missing menu or slot list.
            int slotCount = (dbgMenu != null && dbgMenu.slots != null) ? dbgMenu.slots.size() : -1;
            WindowedGuisMod.debug(
                    "[WG] interceptOpen {} menu={} id={} slots={} (hidden={}, existing-windows={})",
                    containerScreen.getClass().getSimpleName(),
                    dbgMenu == null ? "null" : dbgMenu.getClass().getSimpleName(),
                    dbgMenu == null ? -1 : dbgMenu.containerId,
                    slotCount,
                    HIDDEN.size(),
                    d.getWindows().size());
            // Dump the contents of the first slots.
            if (dbgMenu != null && dbgMenu.slots != null) {
                StringBuilder sb = new StringBuilder();
                // The log sample is capped at the first 10 slots.
                int n = Math.min(dbgMenu.slots.size(), 10);
                for (int i = 0; i < n; i++) {
                    ItemStack s = dbgMenu.slots.get(i).getItem();
                    sb.append(i).append(':');
                    if (s.isEmpty()) sb.append("EMPTY");
                    else sb.append(s.getCount()).append('x')
                      .append(McCompat.itemPath(s));
                    sb.append(' ');
                }
                WindowedGuisMod.debug("[WG] interceptOpen id={} slot-sample: {}",
                        dbgMenu == null ? -1 : dbgMenu.containerId, sb);
            }
        }

        // Decide by the player's abilities rather than by the screen class.
        boolean playerCreative = mc.player != null && mc.player.getAbilities().instabuild;

        // Swap to the player inventory screen that matches the current game mode.
        if (containerScreen instanceof InventoryScreen
                && !(containerScreen instanceof CreativeModeInventoryScreen)
                && playerCreative) {
            // The other-mode inventory tabs are dropped before the replacement screen opens.
            // Returning true keeps the wrong-mode screen from being shown.
            dropTabsOfClass(InventoryScreen.class);
            mc.setScreen(new CreativeModeInventoryScreen(
                    mc.player,
                    mc.player.connection.enabledFeatures(),
                    mc.options.operatorItemsTab().get()));
            return true;
        }
        if (containerScreen instanceof CreativeModeInventoryScreen && !playerCreative) {
            dropTabsOfClass(CreativeModeInventoryScreen.class);
            mc.setScreen(new InventoryScreen(mc.player));
            return true;
        }
        // Normalize mixed pairs: drop the other kind of player inventory tab.
        if (containerScreen instanceof CreativeModeInventoryScreen) {
            dropTabsOfClass(InventoryScreen.class);
        } else if (containerScreen instanceof InventoryScreen) {
            dropTabsOfClass(CreativeModeInventoryScreen.class);
        }

        // Hidden windows are re-attached before any match lookup, so their tabs can be reused
        // rather than duplicated.
        if (!HIDDEN.isEmpty()) {
            for (Window w : HIDDEN) d.addWindow(w);
            HIDDEN.clear();
        }

        // Reuse an existing tab for the menu already in flight.
        Window alreadyWrapped = d.findWindowFor(containerScreen);
        if (alreadyWrapped == null) {
            for (Window w : d.getWindows()) {
                for (Tab t : w.getTabs()) {
                    if (t.child == containerScreen) { alreadyWrapped = w; break; }
                }
                if (alreadyWrapped != null) break;
            }
        }
        if (alreadyWrapped != null) {
            d.focusWindow(alreadyWrapped);
            if (mc.screen != d) mc.setScreen(d);
            return true; // skip vanilla
        }

        // Update a "change type" source's active tab in place, before the same-type/new-window fallthrough.
        Window repl = takeReplaceSource();
        if (repl != null) {
            WindowedGuisMod.debug(
                    "[WG] interceptOpen -> replacing source window's active tab with {} (in-place update)",
                    containerScreen.getClass().getSimpleName());
            repl.replaceActiveTab(containerScreen, mc);
            d.focusWindow(repl);
            if (mc.screen != d) mc.setScreen(d);
            return true;
        }

        // The previous flag is restored in finally rather than cleared, so a nested interceptOpen
        // does not end an outer one's guard early. onWindowClosed reads this flag, and while it is
        // set the desktop is not dismissed when it briefly holds no windows.
        boolean wasOpening = opening;
        opening = true;
        try {
            // Menus without an id (or the player inventory, id 0) are keyed by screen class.
            final boolean menuIsClassKeyed = (containerScreen.getMenu() == null)
                    || (containerScreen.getMenu().containerId == 0);
            boolean fresh = isInteractionFresh();
            // -1 in the log means no interaction key is pending. Otherwise it is the key's age in
            // ms, which may be beyond the fresh window.
            long ageMs = lastInteractionKey == null ? -1 : System.currentTimeMillis() - lastInteractionMs;
            boolean targetBased = fresh && !menuIsClassKeyed;
            Object newKey;
            if (targetBased) {
                newKey = lastInteractionKey;
                lastInteractionKey = null; // consume
            } else {
                newKey = containerScreen.getClass();
            }
            WindowedGuisMod.debug(
                    "[WG-key] target-based={} key={} (lastKey={} ageMs={} classKeyed={})",
                    targetBased,
                    newKey instanceof Class<?> cls ? cls.getSimpleName() : String.valueOf(newKey),
                    lastInteractionKey, ageMs, menuIsClassKeyed);

            if (newKey != null) {
                // Search desktop windows first, then minimized ones.
                Window match = null;
                int matchIdx = -1;
                boolean fromMinimized = false;
                outer:
                for (Window w : d.getWindows()) {
                    for (int i = 0; i < w.getTabs().size(); i++) {
                        if (newKey.equals(w.getTabs().get(i).stateKey)) {
                            match = w; matchIdx = i; break outer;
                        }
                    }
                }
                // A desktop match always wins. A minimized window is searched only when no desktop
                // tab has the key, and it is restored onto the desktop below.
                if (match == null) {
                    // Lower priority than any desktop match; restored below.
                    outer2:
                    for (Window w : MINIMIZED) {
                        for (int i = 0; i < w.getTabs().size(); i++) {
                            if (newKey.equals(w.getTabs().get(i).stateKey)) {
                                match = w; matchIdx = i; fromMinimized = true; break outer2;
                            }
                        }
                    }
                }
                if (match != null) {
                    if (fromMinimized) {
                        MINIMIZED.remove(match);
                        match.setMinimized(false);
                        d.addWindow(match);
                    }
                    match.setActiveIndex(matchIdx);
                    d.focusWindow(match);

                    // Close the duplicate server menu.
                    var newMenu = containerScreen.getMenu();
                    var existingMenu = match.getTabs().get(matchIdx).child.getMenu();
                    if (newMenu != null && newMenu != existingMenu
                            && newMenu.containerId != 0  // skip player inventory menu
                            && mc.player != null && mc.player.connection != null) {
                        try {
                            mc.player.connection.send(
                                    new ServerboundContainerClosePacket(
                                            newMenu.containerId));
                        } catch (Throwable ignored) {}
                    }
                    // Re-point containerMenu at the kept menu.
                    if (mc.player != null && mc.player.containerMenu == newMenu) {
                        mc.player.containerMenu = existingMenu;
                    }

                    if (mc.screen != d) mc.setScreen(d);
                    return true; // skip the vanilla screen
                }
            }

            Window window = new Window(containerScreen, newKey);
            d.addWindow(window);
            if (mc.screen != d) mc.setScreen(d);
            window.initialize(mc);
        } finally {
            opening = wasOpening;
        }
        return true;
    }

    /**
     * Resolves a {@code containerId} to the matching {@link AbstractContainerMenu}
     * across desktop + minimized + hidden windows.
     */
    public static AbstractContainerMenu findMenuByContainerId(int containerId) {
        for (Window w : allWindowsIncludingHidden()) {
            for (Tab t : w.getTabs()) {
                try {
                    AbstractContainerMenu m = t.child.getMenu();
                    // The first tab whose menu has this id wins. Tabs whose getMenu throws are
                    // skipped.
                    if (m.containerId == containerId) return m;
                } catch (Throwable ignored) { /* screen without a menu */ }
            }
        }
        return null;
    }

    private static void dropTabsOfClass(Class<? extends AbstractContainerScreen> cls) {
        // Same-family swap (InventoryScreen <-> CreativeModeInventoryScreen):
        // carry the saved open-state entry across under the new class.
        Class<?> twin = null;
        if (cls == InventoryScreen.class) twin = CreativeModeInventoryScreen.class;
        else if (cls == CreativeModeInventoryScreen.class) twin = InventoryScreen.class;
        for (Window w : allWindowsIncludingHidden()) {
            // Walks backwards so removeTab(i) shifts only indices already visited. The outer loop
            // runs over a fresh list, so removing windows from the real lists is fine.
            for (int i = w.getTabs().size() - 1; i >= 0; i--) {
                if (cls.isInstance(w.getTabs().get(i).child)) {
                    if (twin != null) {
                        // The saved state keyed by the dropped class is copied to its twin class,
                        // so the replacement inventory opens where the old one was.
                        WindowState s = SAVED_STATES.get(cls);
                        if (s != null) SAVED_STATES.put(twin, s);
                    }
                    // A window's only tab takes the whole window out of every list instead of
                    // leaving an empty window.
                    if (w.getTabs().size() == 1) {
                        if (desktop != null) desktop.removeWindow(w);
                        MINIMIZED.remove(w);
                        HIDDEN.remove(w);
                        w.getTabs().clear();
                    } else {
                        w.removeTab(i);
                    }
                }
            }
        }
    }

    private static java.util.List<Window> allWindowsIncludingHidden() {
        // A new list each call, so callers may remove windows from the real lists while iterating
        // it.
        java.util.List<Window> all = new java.util.ArrayList<>();
        if (desktop != null) all.addAll(desktop.getWindows());
        all.addAll(MINIMIZED);
        all.addAll(HIDDEN);
        return all;
    }

    public static void broadcastCarriedToAll(ItemStack stack) {
        StringBuilder ids = new StringBuilder();
        for (Window w : allWindowsIncludingHidden()) {
            for (Tab t : w.getTabs()) {
                try {
                    AbstractContainerMenu menu = t.child.getMenu();
                    // Every tab's menu gets the same carried stack, keeping the cursor item
                    // consistent across windows. Tabs whose screen throws on getMenu or setCarried
                    // are skipped. The id list in the log keeps a trailing comma.
                    menu.setCarried(stack);
                    ids.append(menu.containerId).append(',');
                } catch (Throwable ignored) {}
            }
        }
        WindowedGuisMod.debug(
                "[WG-c-CARRY-SYNC] menus=[{}] item={}", ids,
                (stack == null || stack.isEmpty())
                        ? "EMPTY"
                        : stack.getCount() + "x " + McCompat.itemPath(stack));
    }

    /** Drops a closed window from every list; closes the desktop once nothing is left. */
    static void onWindowClosed(Window window) {
        if (desktop != null) desktop.removeWindow(window);
        MINIMIZED.remove(window);
        HIDDEN.remove(window);
        // HIDDEN is not counted here. The desktop closes once it and MINIMIZED are empty, unless
        // interceptOpen is mid-creation.
        if (desktop != null && desktop.isEmpty() && MINIMIZED.isEmpty() && !opening) {
            Minecraft.getInstance().setScreen(null);
        }
    }

    /**
     * Adopts {@code instance} as the desktop if there is none, and re-attaches the
     * {@code HIDDEN} windows to it.
     */
    public static void restoreHidden(DesktopScreen instance) {
        // An existing desktop is kept. The instance is adopted only if there is none, and a null
        // instance leaves it null.
        if (desktop == null) desktop = instance;
        if (HIDDEN.isEmpty()) return;
        if (desktop == null) return;
        for (Window w : HIDDEN) desktop.addWindow(w);
        HIDDEN.clear();
    }

    /** Stashes a window in the hidden list. */
    public static void stashHidden(Window w) {
        HIDDEN.add(w);
    }

    /** Clear the desktop reference when the given {@link DesktopScreen} is removed. */
    static void onDesktopRemoved(DesktopScreen instance) {
        if (desktop == instance) desktop = null;
    }

    /**
     * Handles a server-side close: searches desktop, minimized, and hidden windows
     * for a tab whose menu matches {@code containerId} and removes it.
     */
    public static void handleServerClose(int containerId) {
        WindowedGuisMod.debug(
            "[WG-c-SRV-CLOSE] id={} (desktop-windows={} minimized={} hidden={})",
            containerId,
            desktop == null ? -1 : desktop.getWindows().size(),
            MINIMIZED.size(),
            HIDDEN.size());
        // Only the first matching tab is handled, then the method returns.
        for (Window w : allWindowsIncludingHidden()) {
            for (int i = 0; i < w.getTabs().size(); i++) {
                int menuId;
                try {
                    menuId = w.getTabs().get(i).child.getMenu().containerId;
                } catch (Throwable ignored) { continue; }
                if (menuId != containerId) continue;
                WindowedGuisMod.debug(
                    "[WG-c-SRV-CLOSE] match id={} child={} stateKey={} tabs={} - {}",
                    containerId,
                    w.getTabs().get(i).child.getClass().getSimpleName(),
                    w.getTabs().get(i).stateKey,
                    w.getTabs().size(),
                    w.getTabs().size() == 1
                        ? "discarding whole window"
                        : "removing tab only");
                // A window's only tab takes the whole window with it.
                if (w.getTabs().size() == 1) {
                    MINIMIZED.remove(w);
                    HIDDEN.remove(w);
                    w.discardSilently();
                } else {
                    w.removeTab(i);
                }
                return;
            }
        }
    }

    /**
     * Stash all open windows off-desktop and dismiss the desktop so the world shows
     * through; {@link #restoreHidden} brings them back.
     */
    public static void hideAll() {
        // A pending replace source must not survive hiding.
        replaceSource = null;
        replaceSourceAtMs = 0;
        if (desktop == null) return;
        DesktopScreen d = desktop;
        WindowedGuisMod.debug("[WG] hideAll start, windows={}", d.getWindows().size());
        // Copied before detachWindows empties the desktop's list.
        for (Window w : new ArrayList<>(d.getWindows())) {
            HIDDEN.add(w);
        }
        // Desktop stays alive (Window state kept) but has no windows in it and is not mc.screen.
        d.detachWindows();
        // If `mc.setScreen(null)` doesn't clear the screen, force it directly below.
        Minecraft mc = Minecraft.getInstance();
        try {
            mc.setScreen(null);
        } catch (Throwable ignored) {}
        if (mc.screen != null) {
            // Shouldn't happen under normal flow, but don't strand the cursor if it does.
            WindowedGuisMod.LOGGER.warn(
                "[WG] setScreen(null) didn't stick - mc.screen={} - forcing",
                mc.screen);
            // removed() gives the stuck screen its teardown. grabMouse re-captures the cursor for
            // gameplay, and failures in either are ignored.
            try { mc.screen.removed(); } catch (Throwable ignored) {}
            mc.screen = null;
            try { mc.mouseHandler.grabMouse(); } catch (Throwable ignored) {}
        }
        WindowedGuisMod.debug("[WG] hideAll done, mc.screen={}, hidden={}", mc.screen, HIDDEN.size());
    }

}
