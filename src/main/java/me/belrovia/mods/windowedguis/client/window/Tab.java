package me.belrovia.mods.windowedguis.client.window;

import java.util.List;
import java.util.UUID;

import me.belrovia.mods.windowedguis.compat.darkmode.DarkModeEverywhereCompat;
import me.belrovia.mods.windowedguis.compat.ftblib.FtbLibSidebarCompat;
import me.belrovia.mods.windowedguis.mixin.accessor.AbstractContainerScreenAccessor;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.gui.screens.inventory.MerchantScreen;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;

/** One tab/window. Holds the captured child screen, its natural size, taskbar identity and outward extents. */
public final class Tab {
    public final AbstractContainerScreen<?> child;
    public Object stateKey;             // BlockPos / UUID / Item / Class<?>; set to the child's class in initOnce when null
    public int naturalW, naturalH;
    public boolean initialized;

    // Outward extents derived from LOCAL (tab-origin-relative) bounds of widgets, slots and JEI panels.
    // Only what sticks OUT past the GUI body counts. Per side, in px; 0 = nothing.
    // Populated by recomputeExtents().
    public int extentTop, extentBottom, extentLeft, extentRight;

    /**
     * Computed once from the constructor's stateKey; the class fallback that initOnce assigns
     * later does not change it.
     */
    public int tintColor;               // color from WindowManager.getTabColor(stateKey)

    private String lastDetached;        // last out-of-reach bound we logged, so [WG] lines don't repeat

    public Tab(final AbstractContainerScreen<?> child, final Object stateKey) {
        this.child = child;
        this.stateKey = stateKey;
        this.tintColor = WindowManager.getTabColor(stateKey);
    }

    public void initOnce(final Minecraft mc) {
        // Repeat calls do nothing, so init runs once per tab.
        if (this.initialized) {
            return;
        }
        final AbstractContainerScreenAccessor acc = (AbstractContainerScreenAccessor) this.child;
        this.naturalW = acc.windowedguis$getImageWidth();
        this.naturalH = acc.windowedguis$getImageHeight();
        // naturalW and naturalH are read before init and serve as the child's screen size;
        // recomputeExtents depends on them for both the limit and the overshoot.
        this.child.init(mc, this.naturalW, this.naturalH);
        // Stripping runs after init, which is when the child has created its widgets.
        FtbLibSidebarCompat.stripFromChild(this.child);
        DarkModeEverywhereCompat.stripFromChild(this.child);
        if (this.stateKey == null) {
            // No block/item/entity state given: fall back to the child's class.
            this.stateKey = this.child.getClass();
        }
        this.initialized = true;
        this.recomputeExtents();
    }

    /**
     * Upper bound, in tab-local px, on how far any one widget/slot bound may extend past the card
     * before we treat it as "detached" rather than "outward". Also caps each side's extent.
     */
    private int windowedguis$extentLimit() {
        // Example: a 176x166 card gives a limit of 176, and a 20x10 card gives 64, so small GUIs
        // still allow some overhang.
        return Math.max(64, Math.max(this.naturalW, this.naturalH));
    }

    /**
     * Whether a tab-local bound is close enough to the card to count as backing its frame at all.
     */
    private boolean windowedguis$withinReach(final int rx, final int ry, final int rw, final int rh) {
        // A zero or negative width or height never counts, whatever its position.
        if (rw <= 0 || rh <= 0) {
            return false;
        }
        final int limit = this.windowedguis$extentLimit();
        // True when the bound overlaps the card grown by limit on every side. Example: naturalW
        // 176 gives limit 176, so a bound starting at rx 400 is past 352 and counts as detached.
        return rx + rw >= -limit && rx <= this.naturalW + limit
            && ry + rh >= -limit && ry <= this.naturalH + limit;
    }

    /**
     * Fold one within-reach bound's outward overshoot into {@code e} = {L,R,T,B}, capped per side
     * at {@link #windowedguis$extentLimit()} so one runaway bound can't zoom the whole card into the
     * noise. Only overshoot past a side's own edge counts — a bound fully inside the card has zero.
     */
    private void windowedguis$accumulate(final int[] e, final int rx, final int ry, final int rw, final int rh) {
        final int limit = this.windowedguis$extentLimit();
        // Example: a slot at x -30 raises the left extent to 30, but never above limit.
        if (rx < 0) {
            e[0] = Math.max(e[0], Math.min(limit, -rx));
        }
        // Example: a slot at x 170 with width 18 on a 176-wide card overshoots the right edge by
        // 12.
        final int rightOver = rx + rw - this.naturalW;
        if (rightOver > 0) {
            e[1] = Math.max(e[1], Math.min(limit, rightOver));
        }
        if (ry < 0) {
            e[2] = Math.max(e[2], Math.min(limit, -ry));
        }
        final int bottomOver = ry + rh - this.naturalH;
        if (bottomOver > 0) {
            e[3] = Math.max(e[3], Math.min(limit, bottomOver));
        }
    }

    /**
     * Log, once per distinct bounds reading, a bound {@link #windowedguis$withinReach} refused —
     * i.e. something attached to the GUI but parked absurdly far away.
     */
    private void windowedguis$noteDetached(final String what, final int rx, final int ry, final int rw, final int rh) {
        // Only an immediately repeated reading is suppressed; two detached bounds that alternate
        // are both logged every pass.
        final String key = what + "@" + rx + "," + ry + "," + rw + "," + rh;
        if (key.equals(this.lastDetached)) {
            return;
        }
        this.lastDetached = key;
        me.belrovia.mods.windowedguis.WindowedGuisMod.debug("[WG] {} ignored for {} bounds {} outside {}x{}", what,
            this.child.getClass().getName(), key, this.naturalW, this.naturalH);
    }

    /**
     * Measure how much each side's content extends past the card, from the current bounds of child
     * widgets (recursing into nested containers), every slot in the menu, a few known fixed overhangs
     * and JEI-style panel bounds reported by the child.
     */
    public void recomputeExtents() {
        // Index order is L, R, T, B, which differs from the field order of the extent
        // declarations; index 2 is the top.
        final int[] e = new int[]{0, 0, 0, 0}; // L, R, T, B, tab-local px of outward overshoot
        this.windowedguis$walk(this.child.children(), e, 0);
        // Menu slots: a Slot stores no size, so treat each as 18x18 like a vanilla slot.
        final AbstractContainerMenu menu = this.child.getMenu();
        if (menu != null) {
            for (final Slot slot : menu.slots) {
                if (!this.windowedguis$withinReach(slot.x, slot.y, 18, 18)) {
                    this.windowedguis$noteDetached("slot", slot.x, slot.y, 18, 18);
                    continue; // see windowedguis$withinReach — don't zoom the frame to chase it
                }
                this.windowedguis$accumulate(e, slot.x, slot.y, 18, 18);
            }
        }
        // The creative tab row sits above the card without a widget or slot backing it.
        if (this.child instanceof CreativeModeInventoryScreen) {
            e[2] = Math.max(e[2], 28); // room for the tab row
        }
        // Trash slot mod on the player inventory: reserve room for it on the right and bottom.
        if (this.child instanceof InventoryScreen && me.belrovia.mods.windowedguis.compat.trashslot.TrashSlotCompat.isPresent()) {
            // Fixed reservations use only Math.max, so they are not capped by the extent limit.
            e[1] = Math.max(e[1], me.belrovia.mods.windowedguis.compat.trashslot.TrashSlotCompat.WORKSPACE_PAD_RIGHT);
            e[3] = Math.max(e[3], me.belrovia.mods.windowedguis.compat.trashslot.TrashSlotCompat.WORKSPACE_PAD_BOTTOM);
        }
        // Panel bounds come in screen coords — shift them into this tab's coords using its own
        // leftPos/topPos, then fold them in like any other bound, skipping detached ones.
        final List<Rect2i> extra = this.windowedguis$collectJeiCompatBounds();
        if (extra != null && !extra.isEmpty()) {
            final AbstractContainerScreenAccessor acc = (AbstractContainerScreenAccessor) this.child;
            final int leftPos = acc.windowedguis$getLeftPos();
            final int topPos = acc.windowedguis$getTopPos();
            for (final Rect2i r : extra) {
                // Example: a panel at screen x 300 with leftPos 250 sits at tab-local x 50.
                final int rx = r.getX() - leftPos;
                final int ry = r.getY() - topPos;
                final int rw = r.getWidth();
                final int rh = r.getHeight();
                if (!this.windowedguis$withinReach(rx, ry, rw, rh)) {
                    this.windowedguis$noteDetached("panel", rx, ry, rw, rh);
                    continue; // see windowedguis$withinReach — don't zoom the frame to chase it
                }
                this.windowedguis$accumulate(e, rx, ry, rw, rh);
            }
        }
        // Compared before the fields are overwritten, so the line is logged only when some side
        // actually changes.
        if (this.extentLeft != e[0] || this.extentRight != e[1] || this.extentTop != e[2] || this.extentBottom != e[3]) {
            me.belrovia.mods.windowedguis.WindowedGuisMod.debug("[WG] extents for {} now l={} r={} t={} b={} (gui {}x{})", this.child.getClass().getName(), e[0], e[1], e[2], e[3], this.naturalW, this.naturalH);
        }
        // Each pass replaces the extents instead of merging them, so a bound that disappears
        // shrinks its side again.
        this.extentLeft = e[0];
        this.extentRight = e[1];
        this.extentTop = e[2];
        this.extentBottom = e[3];
    }

    /** Per-class cache of the panel-bounds reporter; {@link #JEI_NO_METHOD} marks a class without one. */
    private static final java.util.Map<Class<?>, java.lang.reflect.Method> JEI_BOUNDS_METHOD_CACHE = new java.util.HashMap<>();
    private static final java.lang.reflect.Method JEI_NO_METHOD;
    static {
        try {
            // A sentinel Method stands for "no reporter" because computeIfAbsent stores no mapping
            // when the function returns null, so a null result would repeat the reflective lookup
            // on every call.
            JEI_NO_METHOD = Object.class.getMethod("hashCode");
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e); // can't happen — Object.hashCode always exists
        }
    }
    /**
     * Candidate names of a public no-arg method returning panel bounds as a {@code List} of
     * {@code Rect2i} in screen coords, tried in order.
     */
    private static final String[] JEI_BOUND_METHOD_NAMES = {"getPanelBounds", "getExtraWindowBounds"};

    /** Screen-space panel bounds the child reports through one of those methods, or null. */
    private java.util.List<net.minecraft.client.renderer.Rect2i> windowedguis$collectJeiCompatBounds() {
        final java.lang.reflect.Method m = JEI_BOUNDS_METHOD_CACHE.computeIfAbsent(this.child.getClass(), Tab::windowedguis$findJeiBoundsMethod);
        if (m == JEI_NO_METHOD) {
            return null;
        }
        try {
            final Object result = m.invoke(this.child);
            // A result that is not a List yields null; elements that are not Rect2i are dropped
            // silently.
            if (!(result instanceof java.util.List<?> raw)) {
                return null;
            }
            final java.util.List<net.minecraft.client.renderer.Rect2i> out = new java.util.ArrayList<>(raw.size());
            for (final Object o : raw) {
                if (o instanceof net.minecraft.client.renderer.Rect2i r) {
                    out.add(r);
                }
            }
            return out;
        } catch (final Throwable t) {
            // Any Throwable is caught here, including exceptions thrown by the reflected method
            // itself.
            return null; // never let a mod reflection break extent measurement (or rendering)
        }
    }

    private static java.lang.reflect.Method windowedguis$findJeiBoundsMethod(final Class<?> cls) {
        // Names are tried in order and the first public no-arg List-returning method wins; a name
        // with another return type falls through to the next.
        for (final String name : JEI_BOUND_METHOD_NAMES) {
            try {
                final java.lang.reflect.Method m = cls.getMethod(name);
                if (m.getParameterCount() == 0 && java.util.List.class.isAssignableFrom(m.getReturnType())) {
                    m.setAccessible(true);
                    return m;
                }
            } catch (final NoSuchMethodException ignored) {
                // try the next candidate
            }
        }
        return JEI_NO_METHOD;
    }

    /** Fold child widget bounds into {@code e}, descending into nested containers. Bounded depth. */
    private void windowedguis$walk(final java.util.List<? extends net.minecraft.client.gui.components.events.GuiEventListener> listeners,
                                   final int[] e, final int depth) {
        // Depths 0 through 4 are walked, five levels in all; anything deeper is ignored.
        if (depth > 4 || listeners == null) {
            return;
        }
        for (final net.minecraft.client.gui.components.events.GuiEventListener l : listeners) {
            final int[] b = windowedguis$readBounds(l);
            // Listeners with no readable bounds or zero size are skipped without logging, but
            // containers among them are still descended into.
            if (b != null && b[2] > 0 && b[3] > 0) {
                if (this.windowedguis$withinReach(b[0], b[1], b[2], b[3])) {
                    this.windowedguis$accumulate(e, b[0], b[1], b[2], b[3]);
                } else {
                    this.windowedguis$noteDetached(l.getClass().getName(), b[0], b[1], b[2], b[3]);
                }
            }
            // A Screen is also a container, but its children are never walked.
            if (l instanceof net.minecraft.client.gui.components.events.ContainerEventHandler ceh
                && !(l instanceof net.minecraft.client.gui.screens.Screen)) {
                try {
                    // A throw aborts only this branch; whatever it already folded into e stays.
                    this.windowedguis$walk(ceh.children(), e, depth + 1);
                } catch (final Throwable ignored) {
                    // never let extent math break anything
                }
            }
        }
    }

    /**
     * Per-class cache of the reflective {x, y, width, height} accessors; {@link #NO_METHODS} marks a
     * class that lacks them.
     */
    private static final java.util.Map<Class<?>, java.lang.reflect.Method[]> BOUND_METHODS_CACHE = new java.util.HashMap<>();
    /**
     * Empty-array sentinel for the same reason as JEI_NO_METHOD; callers test it by identity, so
     * it must be this exact instance.
     */
    private static final java.lang.reflect.Method[] NO_METHODS = new java.lang.reflect.Method[0];

    /** Read x/y/width/height. Vanilla AbstractWidget fast path; else reflective accessors (cached). */
    private static int[] windowedguis$readBounds(final net.minecraft.client.gui.components.events.GuiEventListener l) {
        if (l instanceof net.minecraft.client.gui.components.AbstractWidget aw) {
            return new int[]{me.belrovia.mods.windowedguis.compat.McCompat.widgetX(aw), me.belrovia.mods.windowedguis.compat.McCompat.widgetY(aw), aw.getWidth(), aw.getHeight()};
        }
        final java.lang.reflect.Method[] ms = BOUND_METHODS_CACHE.computeIfAbsent(l.getClass(), Tab::windowedguis$findBoundMethods);
        if (ms == NO_METHODS) {
            return null;
        }
        try {
            // Each call returns a boxed Integer, and findBoundMethods only accepts methods
            // returning int.
            return new int[]{(int) ms[0].invoke(l), (int) ms[1].invoke(l), (int) ms[2].invoke(l), (int) ms[3].invoke(l)};
        } catch (final Throwable t) {
            return null;
        }
    }

    private static java.lang.reflect.Method[] windowedguis$findBoundMethods(final Class<?> cls) {
        final String[] names = {"getX", "getY", "getWidth", "getHeight"};
        final java.lang.reflect.Method[] out = new java.lang.reflect.Method[4];
        for (int i = 0; i < 4; i++) {
            try {
                final java.lang.reflect.Method m = cls.getMethod(names[i]);
                // All four accessors must be public, no-arg and return int; if any one fails the
                // whole class is marked as having no bounds.
                if (m.getReturnType() != int.class || m.getParameterCount() != 0) {
                    return NO_METHODS;
                }
                m.setAccessible(true);
                out[i] = m;
            } catch (final NoSuchMethodException ex) {
                return NO_METHODS;
            }
        }
        return out;
    }

    /**
     * Loader-added {@code Block#getCloneItemStack(state, hit, level, pos, player)}, looked up
     * reflectively once; absent (vanilla) → {@code ItemStack.EMPTY}, never thrown from.
     */
    private static java.lang.reflect.Method windowedguis$forgeCloneStackMethod;
    private static boolean windowedguis$forgeCloneStackResolved;
    private static net.minecraft.world.item.ItemStack windowedguis$forgeCloneStack(final net.minecraft.world.level.block.state.BlockState bs, final net.minecraft.core.BlockPos pos, final net.minecraft.client.multiplayer.ClientLevel level) {
        // The flag is set even when the lookup fails, so the method is searched for at most once
        // across all tabs.
        if (!windowedguis$forgeCloneStackResolved) {
            try {
                windowedguis$forgeCloneStackMethod = net.minecraft.world.level.block.Block.class.getMethod(
                    "getCloneItemStack", net.minecraft.world.level.block.state.BlockState.class,
                    net.minecraft.world.phys.HitResult.class, net.minecraft.world.level.BlockGetter.class,
                    net.minecraft.core.BlockPos.class, net.minecraft.world.entity.player.Player.class);
            } catch (final NoSuchMethodException ignored) {
                // vanilla has no such override — the getCloneItemStack fallback chain handles it
            }
            windowedguis$forgeCloneStackResolved = true;
        }
        if (windowedguis$forgeCloneStackMethod == null) {
            return net.minecraft.world.item.ItemStack.EMPTY;
        }
        try {
            // This may be null when no player exists; it is passed through as is.
            final net.minecraft.client.player.LocalPlayer player = net.minecraft.client.Minecraft.getInstance().player;
            // The hit result is synthetic: it aims at the block centre from the UP face and is
            // marked as not inside.
            final net.minecraft.world.phys.BlockHitResult hit = new net.minecraft.world.phys.BlockHitResult(
                new net.minecraft.world.phys.Vec3(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5),
                net.minecraft.core.Direction.UP, pos, false);
            final Object r = windowedguis$forgeCloneStackMethod.invoke(bs.getBlock(), bs, hit, level, pos, player);
            return r instanceof net.minecraft.world.item.ItemStack stack ? stack : net.minecraft.world.item.ItemStack.EMPTY;
        } catch (final Throwable t) {
            return net.minecraft.world.item.ItemStack.EMPTY;
        }
    }

    /** Cached live LivingEntity for a mob tab (stateKey = UUID), resolved lazily, null if gone/not a
     *  LivingEntity. While missing, re-resolve is throttled to once per {@link #ENTITY_RESOLVE_RETRY_MS}
     *  so per-frame renders don't rescan the level. */
    private static final long ENTITY_RESOLVE_RETRY_MS = 1000L;
    private ItemStack cachedEntityIcon;
    private LivingEntity cachedLivingEntity;
    private long lastEntityResolveMs;

    private LivingEntity windowedguis$resolveLivingEntity() {
        if (!(this.stateKey instanceof UUID uuid)) {
            return null;
        }
        if (this.cachedLivingEntity != null && !this.cachedLivingEntity.isRemoved()) {
            return this.cachedLivingEntity;
        }
        final long now = System.currentTimeMillis();
        // Throttling applies only after a miss: a cached entity that was removed is rescanned at
        // once, then further misses wait ENTITY_RESOLVE_RETRY_MS (1000 ms) between scans.
        if (this.cachedLivingEntity == null && now - this.lastEntityResolveMs < ENTITY_RESOLVE_RETRY_MS) {
            return null; // not found last time — don't rescan the level every frame
        }
        this.lastEntityResolveMs = now;
        this.cachedLivingEntity = null;
        final Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            return null;
        }
        try {
            // Only entities from entitiesForRendering are searched.
            for (final net.minecraft.world.entity.Entity ent : mc.level.entitiesForRendering()) {
                if (uuid.equals(ent.getUUID())) {
                    if (ent instanceof LivingEntity le) {
                        this.cachedLivingEntity = le;
                        return le;
                    }
                    // A matching UUID on a non-living entity also yields null and is then
                    // throttled like a miss.
                    return null;
                }
            }
        } catch (final Throwable ignored) {
            // never let level iteration break icon rendering
        }
        return null;
    }

    /** Vanilla's item enchantment-glint texture, drawn over the creative tab's face icon. */
    private static final net.minecraft.resources.ResourceLocation GLINT_TEXTURE =
        net.minecraft.resources.ResourceLocation.withDefaultNamespace("textures/misc/enchanted_glint_item.png");
    private static final int GLINT_TEX_SIZE = 128;       // glint texture is 128x128
    private static final long GLINT_U_PERIOD_MS = 13750L; // u scroll period
    private static final long GLINT_V_PERIOD_MS = 3750L;  // v scroll period
    /** Render the player's face (skin head + hat) into (x,y) at {@code size}. If {@code enchantedGold},
     *  overlay a scrolling glint (see {@link #GLINT_TEXTURE}). Returns false if the player/skin
     *  isn't available so the caller can fall back to another icon. */
    private boolean windowedguis$renderPlayerFace(final net.minecraft.client.gui.GuiGraphics gg, final int x, final int y, final int size, final boolean enchantedGold) {
        final net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        if (mc.player == null) {
            return false;
        }
        final net.minecraft.resources.ResourceLocation skin;
        try {
            skin = mc.player.getSkin().texture();
        } catch (final Throwable t) {
            return false;
        }
        // base head face + hat overlay from the 64x64 skin: head at (8,8), hat at (40,8), 8x8 each
        com.mojang.blaze3d.systems.RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        // Draws the 8x8 face region from the 64x64 skin, stretched to size x size.
        gg.blit(skin, x, y, size, size, 8f, 8f, 8, 8, 64, 64);
        com.mojang.blaze3d.systems.RenderSystem.enableBlend();
        com.mojang.blaze3d.systems.RenderSystem.defaultBlendFunc();
        // The hat layer is blended so its transparent pixels leave the base face visible.
        gg.blit(skin, x, y, size, size, 40f, 8f, 8, 8, 64, 64);
        com.mojang.blaze3d.systems.RenderSystem.disableBlend();

        if (enchantedGold) {
            com.mojang.blaze3d.systems.RenderSystem.enableBlend();
            // Source colour is added on top of the destination colour, and destination alpha is
            // kept (ZERO, ONE).
            com.mojang.blaze3d.systems.RenderSystem.blendFuncSeparate(
                com.mojang.blaze3d.platform.GlStateManager.SourceFactor.SRC_COLOR,
                com.mojang.blaze3d.platform.GlStateManager.DestFactor.ONE,
                com.mojang.blaze3d.platform.GlStateManager.SourceFactor.ZERO,
                com.mojang.blaze3d.platform.GlStateManager.DestFactor.ONE);
            // mostly-blue tint for the glint
            com.mojang.blaze3d.systems.RenderSystem.setShaderColor(0.55f, 0.5f, 0.95f, 1f);
            final long now = System.currentTimeMillis();
            // Example: now % 13750 = 6875 is half a period, which gives a u offset of 64 of 128.
            final float uOff = (now % GLINT_U_PERIOD_MS) / (float) GLINT_U_PERIOD_MS * GLINT_TEX_SIZE;
            final float vOff = (now % GLINT_V_PERIOD_MS) / (float) GLINT_V_PERIOD_MS * GLINT_TEX_SIZE;
            // Example: size 16 gives a 32 px source window, size 3 is raised to 8, and size 100 is
            // capped at 128.
            final int window = Math.max(8, Math.min(GLINT_TEX_SIZE, size * 2)); // source window ~= 2x the face size, 8..128
            gg.blit(GLINT_TEXTURE, x, y, size, size, uOff, vOff, window, window, GLINT_TEX_SIZE, GLINT_TEX_SIZE);
            // Colour and blend are reset so later draws are not tinted or blended additively.
            com.mojang.blaze3d.systems.RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
            com.mojang.blaze3d.systems.RenderSystem.defaultBlendFunc();
            com.mojang.blaze3d.systems.RenderSystem.disableBlend();
        }
        return true;
    }

    /**
     * Paint this tab's icon at (x, y) with edge {@code size}: the player's face for the creative and
     * survival inventories, a live portrait for a mob tab, otherwise {@link #taskbarIcon()} drawn at
     * 16×16 and scaled up via the model-view matrix.
     */
    public void renderIcon(final net.minecraft.client.gui.GuiGraphics gg, final int x, final int y, final int size) {
        // Player inventories show the player's face; creative adds the glint.
        if (this.child instanceof CreativeModeInventoryScreen) {
            if (this.windowedguis$renderPlayerFace(gg, x, y, size, true)) {
                return;
            }
        } else if (this.child instanceof InventoryScreen) {
            if (this.windowedguis$renderPlayerFace(gg, x, y, size, false)) {
                return;
            }
        }
        // entity-screen portrait; modelScale fits the mob's full bbox into the icon.
        final LivingEntity le = this.windowedguis$resolveLivingEntity();
        if (le != null) {
            final float fit = Math.max(le.getBbHeight(), le.getBbWidth());
            // Example: a mob with 1.8 bbox height at size 24 gives 24*0.85/1.8 ≈ 11.3, rounded to
            // 11; fit is floored at 0.25 and the scale at 2.
            final int modelScale = Math.max(2, Math.round(size * 0.85f / Math.max(0.25f, fit)));
            if (me.belrovia.mods.windowedguis.compat.IconRenderCompat.renderEntity(gg, x, y, size, modelScale, le)) {
                return;
            }
        }
        final ItemStack icon = this.taskbarIcon();
        if (icon.isEmpty()) {
            return;
        }
        // At 16 px the item renders unscaled; other sizes scale it, for example 32 gives a scale
        // of 2.
        if (size == 16) {
            me.belrovia.mods.windowedguis.compat.IconRenderCompat.renderItem(gg, icon, x, y);
            return;
        }
        final float scale = size / 16.0F;
        final org.joml.Matrix4fStack mv = com.mojang.blaze3d.systems.RenderSystem.getModelViewStack();
        mv.pushMatrix();
        mv.translate(x, y, 0.0F);
        mv.scale(scale, scale, 1.0F);
        // Applied after the push and again after the pop, so the scaled matrix affects only this
        // item.
        com.mojang.blaze3d.systems.RenderSystem.applyModelViewMatrix();
        me.belrovia.mods.windowedguis.compat.IconRenderCompat.renderItem(gg, icon, 0, 0);
        mv.popMatrix();
        com.mojang.blaze3d.systems.RenderSystem.applyModelViewMatrix();
    }

    /**
     * Representative {@link ItemStack} for this tab — the block's clone stack for a {@link BlockPos}
     * state key, a spawn egg for a {@link UUID} (mob), the {@code Item} state key itself, otherwise a
     * stand-in item for the creative, survival and merchant screens, and paper as the last resort.
     */
    public ItemStack taskbarIcon() {
        final Minecraft mc = Minecraft.getInstance();
        // Fallback order is the loader's clone stack, then vanilla's clone stack, then asItem,
        // then a lookup by block id.
        if (this.stateKey instanceof BlockPos pos && mc.level != null) {
            try {
                final BlockState bs = mc.level.getBlockState(pos);
                // Loader's state-aware clone stack first (see windowedguis$forgeCloneStack), then vanilla's.
                net.minecraft.world.item.ItemStack forge = windowedguis$forgeCloneStack(bs, pos, mc.level);
                if (!forge.isEmpty()) {
                    return forge;
                }
                // Both null and empty are treated as no result.
                ItemStack picked = bs.getBlock().getCloneItemStack(mc.level, pos, bs);
                if (picked != null && !picked.isEmpty()) {
                    return picked;
                }
                final Item item = bs.getBlock().asItem();
                if (item != Items.AIR) {
                    return new ItemStack(item);
                }
                // asItem() can be AIR even when an item is registered under the block's id; look it up by id as a last resort.
                final net.minecraft.resources.ResourceLocation blockId = me.belrovia.mods.windowedguis.compat.McCompat.blockKey(bs.getBlock());
                if (blockId != null) {
                    final Item byId = me.belrovia.mods.windowedguis.compat.McCompat.itemFromKey(blockId);
                    if (byId != null && byId != Items.AIR) {
                        return new ItemStack(byId);
                    }
                }
            } catch (final Throwable ignored) {
                // fall through to a generic icon rather than crash the HUD every frame
            }
        }
        if (this.stateKey instanceof UUID uuid) {
            // Only a found spawn egg is cached, and it is never cleared; a missing entity or one
            // with no egg means a full level scan on every call, with no throttle.
            if (this.cachedEntityIcon != null) {
                return this.cachedEntityIcon;
            }
            if (mc.level != null) {
                try {
                    for (final net.minecraft.world.entity.Entity ent : mc.level.entitiesForRendering()) {
                        if (uuid.equals(ent.getUUID())) {
                            final net.minecraft.world.item.SpawnEggItem egg =
                                net.minecraft.world.item.SpawnEggItem.byId(ent.getType());
                            if (egg != null) {
                                this.cachedEntityIcon = new ItemStack(egg);
                                return this.cachedEntityIcon;
                            }
                            break; // entity present but no spawn egg — use a generic icon
                        }
                    }
                } catch (final Throwable ignored) {
                    // entity iteration can throw while the list changes — taskbar icons must not crash
                }
            }
        }
        // An Item state key is used directly as the icon.
        if (this.stateKey instanceof Item item) {
            return new ItemStack(item);
        }
        if (this.child instanceof CreativeModeInventoryScreen) {
            return new ItemStack(Items.GRASS_BLOCK);
        }
        if (this.child instanceof InventoryScreen) {
            return new ItemStack(Items.LEATHER_CHESTPLATE);
        }
        if (this.child instanceof MerchantScreen) {
            return new ItemStack(Items.EMERALD);
        }
        return new ItemStack(Items.PAPER);
    }
}
