/*
 * Tests how the windowed GUI desktop works alongside several other mods, all driven through a
 * `TestHost` that opens screens, places chests, renders frames and clicks at GUI coordinates. The
 * mods covered are Sophisticated Core sync messages, a storage lock on a slot, Trash Slot, the FTB
 * Library sidebar, a dark-mode button and other NeoForge event subscribers. The helpers turn a
 * slot position inside a window's child screen into a desktop GUI point, or scan the screen for
 * the first point some hit test accepts. Pixels are read back from the main render target, so the
 * assertions check what was actually drawn. Tests that add listeners to the global NeoForge bus
 * remove them again after their steps.
 */
package me.belrovia.mods.windowedguis.compat;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import dev.ftb.mods.ftblibrary.sidebar.SidebarGroupGuiButton;
import me.belrovia.mods.windowedguis.client.window.DesktopScreen;
import me.belrovia.mods.windowedguis.client.window.Taskbar;
import me.belrovia.mods.windowedguis.client.window.TestHost;
import me.belrovia.mods.windowedguis.client.window.Window;
import me.belrovia.mods.windowedguis.compat.jei.WindowedGuisGlobalHandler;
import net.blay09.mods.trashslot.TrashSlotSaveState;
import net.blay09.mods.trashslot.client.ContainerSettings;
import net.blay09.mods.trashslot.client.TrashSlotGuiHandler;
import net.blay09.mods.trashslot.client.gui.TrashSlotComponent;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.network.chat.Component;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.p3pp3rf1y.sophisticatedcore.common.gui.StorageContainerMenuBase;
import net.p3pp3rf1y.sophisticatedcore.network.SyncContainerStacksMessage;
import net.p3pp3rf1y.sophisticatedcore.network.SyncContainerStacksPayload;
import net.p3pp3rf1y.sophisticatedcore.network.SyncSlotStackMessage;
import net.p3pp3rf1y.sophisticatedcore.network.SyncSlotStackPayload;
import org.junit.jupiter.api.Test;

class CompatTest {
    /**
     * A hit test at a GUI point; it may throw, so a reflective `invoke` can be used in a lambda
     * directly.
     */
    private interface Hit { boolean at(double x, double y) throws Exception; }

    /** The first GUI point (pixel centre) the test hits. */
    private static double[] find(Hit hit) throws Exception {
        // Scans the whole GUI-scaled grid by rows from the top, left to right within a row, trying
        // each pixel centre (x + .5). It returns the first match, so the topmost and then leftmost
        // point wins. The integer division drops any part of a GUI pixel left over at the right or
        // bottom edge.
        for (int y = 0; y < TestHost.HEIGHT / TestHost.GUI_SCALE; y++) for (int x = 0; x < TestHost.WIDTH / TestHost.GUI_SCALE; x++) if (hit.at(x + .5, y + .5)) return new double[] {x + .5, y + .5};
        throw new AssertionError("nothing there");
    }

    /** The GUI point of the centre of a slot at (x, y) in the window's child screen. */
    private static double[] at(Window w, int x, int y) {
        // `k` scales the child screen's natural width (from the active tab) to the window's
        // content width. For example, content 264 wide with a natural width of 176 gives k = 1.5.
        double k = w.contentW() / (double) w.getTabs().get(w.getActiveIndex()).naturalW;
        // Adding 8 moves from a slot's corner to the centre of its 16-pixel cell before scaling.
        // Worked example with k = 1.5 and content at (100, 50): the slot at (10, 20) maps to (100
        // + 18 * 1.5, 50 + 28 * 1.5) = (127, 92).
        return new double[] {w.contentX() + (x + 8) * k, w.contentY() + (y + 8) * k};
    }

    private static void clickSlot(TestHost h, Window w, Slot s) {
        // Slot coordinates are relative to the container GUI, so they are shifted by the child
        // screen's `guiLeft`/`guiTop` before they are mapped.
        double[] p = at(w, w.getChild().getGuiLeft() + s.x, w.getChild().getGuiTop() + s.y);
        h.click(p[0], p[1]);
    }

    private static int pixel(TestHost h, double x, double y) {
        // Converts GUI coordinates to framebuffer pixels by multiplying by `GUI_SCALE` and
        // truncating. It then reads that pixel's RGB value.
        return h.mc.getMainRenderTarget().image.getRGB((int) (x * TestHost.GUI_SCALE), (int) (y * TestHost.GUI_SCALE));
    }

    private static int trashPixel(TestHost h, Window w) {
        // The trash slot's coordinates go to `at` as they are, without the `guiLeft`/`guiTop`
        // shift that `clickSlot` applies.
        double[] p = at(w, TrashSlotGuiHandler.trashSlot.x, TrashSlotGuiHandler.trashSlot.y);
        return pixel(h, p[0], p[1]);
    }

    /**
     * Returns the same consumer so the caller can later unregister it from the bus.
     */
    private static <T extends Event> Consumer<T> listen(Class<T> type, Consumer<T> c) {
        NeoForge.EVENT_BUS.addListener(type, c);
        return c;
    }

    // ---- X2 Sophisticated Core sync ----

    private static void syncAll(TestHost h, int id) {
        // The payload handlers get a context built as a lambda that returns the client player.
        IPayloadContext ctx = () -> h.mc.player;
        // Four updates: full contents by payload (slot 0 stone), full contents by message (slots
        // 0–1 stone and diamond), one slot by payload (slot 2 emerald) and one slot by message
        // (slot 3 paper). Their state ids are 1 to 4.
        SyncContainerStacksPayload.handlePayload(new SyncContainerStacksPayload(id, 1, List.of(new ItemStack(Items.STONE)), ItemStack.EMPTY), ctx);
        SyncContainerStacksMessage.handleMessage(new SyncContainerStacksMessage(id, 2,
                List.of(new ItemStack(Items.STONE), new ItemStack(Items.DIAMOND)), ItemStack.EMPTY));
        SyncSlotStackPayload.handlePayload(new SyncSlotStackPayload(id, 3, 2, new ItemStack(Items.EMERALD)), ctx);
        SyncSlotStackMessage.handleMessage(new SyncSlotStackMessage(id, 4, 3, new ItemStack(Items.PAPER)));
    }

    private static List<Integer> scHandled() {
        return List.of(SyncContainerStacksPayload.handled, SyncContainerStacksMessage.handled, SyncSlotStackPayload.handled, SyncSlotStackMessage.handled);
    }

    @Test
    void sophisticatedSyncReachesBackgroundWindowMenu() {
        TestHost h = TestHost.start();
        // Opening the second chest leaves the first chest's menu in the background window at index
        // 0. The assertion below confirms it is not the player's active menu.
        h.useBlock(h.placeChest(1, 0, 1).getBlockPos());
        h.useBlock(h.placeChest(2, 0, 1).getBlockPos());
        AbstractContainerMenu bg = h.windows().get(0).getChild().getMenu();
        assertNotSame(bg, h.mc.player.containerMenu);

        syncAll(h, bg.containerId);
        List<Item> items = new ArrayList<>();
        for (int i = 0; i < 4; i++) items.add(bg.getSlot(i).getItem().getItem());
        // All four updates landed in the background menu even though it is not `containerMenu`.
        assertEquals(List.of(Items.STONE, Items.DIAMOND, Items.EMERALD, Items.PAPER), items);
        // The test expects these counters to stay at zero while the messages target a menu held by
        // a window, and to reach one each once they target an unknown id.
        assertEquals(List.of(0, 0, 0, 0), scHandled());

        syncAll(h, 99);
        assertEquals(List.of(1, 1, 1, 1), scHandled());
    }

    // ---- M11 storage item lock ----

    @Test
    void clickOnSlotLockedByOpenStorageIsRefused() {
        TestHost h = TestHost.start();
        // The chest sits in player inventory index 9, which is also slot 9 of the vanilla
        // inventory menu clicked below.
        h.serverPlayer.getInventory().setItem(9, new ItemStack(Items.CHEST));
        h.tick();
        h.serverPlayer.openMenu(new SimpleMenuProvider((id, inv, p) -> new StorageContainerMenuBase(id, inv, 9), Component.literal("Backpack")));
        h.settle();
        // The inventory screen is opened after the storage menu, so the inventory appears as
        // window 0.
        h.mc.setScreen(new InventoryScreen(h.mc.player));
        h.frame();

        clickSlot(h, h.windows().get(0), h.mc.player.inventoryMenu.getSlot(9));
        // The click is refused on both sides: the chest stays in its slot and neither cursor holds
        // anything.
        assertEquals(Items.CHEST, h.serverPlayer.getInventory().getItem(9).getItem());
        assertTrue(h.serverPlayer.inventoryMenu.getCarried().isEmpty());
        assertEquals(Items.CHEST, h.mc.player.inventoryMenu.getSlot(9).getItem().getItem());
        assertTrue(h.mc.player.inventoryMenu.getCarried().isEmpty());
    }

    // ---- X3 Trash Slot ----

    @Test
    void trashSlotInInventoryWindowDeletesUndeletesAndNudges() throws Exception {
        TestHost h = TestHost.start();
        // Trash Slot's handler is a static class registered on the bus for this test only. It is
        // unregistered at the end.
        NeoForge.EVENT_BUS.register(TrashSlotGuiHandler.class);
        h.serverPlayer.getInventory().setItem(9, new ItemStack(Items.DIAMOND, 5));
        h.tick();
        h.mc.setScreen(new InventoryScreen(h.mc.player));
        h.frame();
        Window w = h.windows().get(0);
        Slot trash = TrashSlotGuiHandler.trashSlot;
        // The trash slot starts at the default x from `ContainerSettings`, and the next check
        // shows it drawn in its own colour inside the window.
        assertEquals(new ContainerSettings().slotX, trash.x);
        assertEquals(TrashSlotComponent.COLOR, trashPixel(h, w));

        clickSlot(h, w, h.mc.player.inventoryMenu.getSlot(9));
        // Clicking the slot picks up all 5 diamonds onto the cursor.
        assertEquals(5, h.mc.player.containerMenu.getCarried().getCount());
        double[] t = at(w, trash.x, trash.y);
        h.click(t[0], t[1]);
        // The first click on the trash slot deletes the carried stack, and the second click gives
        // it back.
        assertTrue(h.mc.player.containerMenu.getCarried().isEmpty());
        h.click(t[0], t[1]);
        assertEquals(5, h.mc.player.containerMenu.getCarried().getCount());

        double[] options = find(w::hitOptionsBtn);
        h.click(options[0], options[1]);
        // The arrow hit test is private, so it is reached by reflection. The scan below looks for
        // the first point where it returns 1.
        Method arrow = Window.class.getDeclaredMethod("hitDDTrashArrow", double.class, double.class);
        arrow.setAccessible(true);
        double[] right = find((x, y) -> (int) arrow.invoke(w, x, y) == 1);
        h.click(right[0], right[1]);
        h.frame();
        // Clicking that arrow moves the trash slot one pixel to the right and records exactly one
        // save.
        assertEquals(trash.x + 1, TrashSlotGuiHandler.trashSlot.x);
        assertEquals(1, TrashSlotSaveState.saves);

        h.key(256);
        h.tick();
        h.useBlock(h.placeChest(1, 0, 1).getBlockPos());
        h.frame();
        // With a chest open as a second window, the trash slot still draws in the inventory
        // window.
        assertEquals(TrashSlotComponent.COLOR, trashPixel(h, w));
        Window chest = h.windows().get(1);
        // Checks every integer GUI point of the chest window's content area; none may carry the
        // trash colour.
        for (int x = chest.contentX(); x < chest.contentX() + chest.contentW(); x++)
            for (int y = chest.contentY(); y < chest.contentY() + chest.contentH(); y++) assertNotEquals(TrashSlotComponent.COLOR, pixel(h, x, y));
        NeoForge.EVENT_BUS.unregister(TrashSlotGuiHandler.class);
    }

    // ---- X4 FTB Library sidebar, X5 Dark Mode Everywhere button ----

    @Test
    void sidebarAndDarkModeButtonsMoveOntoDesktop() {
        TestHost h = TestHost.start();
        SidebarGroupGuiButton sidebar = new SidebarGroupGuiButton();
        Button[] dark = new Button[1];
        int[] darkPresses = {0};
        // For every container screen being initialised, this adds the sidebar and a dark-mode
        // button placed 2 from the left and 22 above that screen's bottom. `dark[0]` keeps the
        // button so later checks can read its position.
        Consumer<ScreenEvent.Init.Post> mods = listen(ScreenEvent.Init.Post.class, e -> {
            if (!(e.getScreen() instanceof AbstractContainerScreen<?> s)) return;
            e.addListener(sidebar);
            e.addListener(dark[0] = Button.builder(Component.translatable("gui.darkmodeeverywhere.dark_mode"), b -> darkPresses[0]++)
                    .bounds(2, s.height - 22, 20, 20).build());
        });
        h.mc.setScreen(new InventoryScreen(h.mc.player));
        Window w = h.windows().get(0);
        // The cursor is moved into the window's content before rendering, so the buttons are drawn
        // while the pointer is over the window.
        h.move(w.contentX() + 5, w.contentY() + 5);
        h.frame();
        NeoForge.EVENT_BUS.unregister(mods);

        // Neither button stays among the child screen's children; both end up on the desktop
        // instead.
        assertFalse(w.getChild().children().contains(sidebar));
        assertFalse(w.getChild().children().contains(dark[0]));
        int top = Taskbar.HEIGHT, sw = h.desktop().width, sh = h.desktop().height;
        // The sidebar draws just below the taskbar, at (10, taskbar height + 10).
        assertEquals(SidebarGroupGuiButton.COLOR, pixel(h, 10, top + 10));
        // The dark-mode button's y equals the desktop height minus 22.
        assertEquals(List.of(2, sh - 22), List.of(dark[0].getX(), dark[0].getY()));
        Rect2i ftbArea = new ArrayList<>(new WindowedGuisGlobalHandler().getGuiExtraAreas()).get(1);
        // Entry 1 of the global handler's extra areas is the FTB strip from the origin: half the
        // space left of a 176-wide GUI, and 20 below the taskbar. For example, sw = 480 gives
        // width 152.
        assertEquals(List.of(0, 0, (sw - 176) / 2, top + 20), List.of(ftbArea.getX(), ftbArea.getY(), ftbArea.getWidth(), ftbArea.getHeight()));

        // Each button is clicked once at desktop coordinates, and each press is counted once.
        h.click(10, top + 10);
        h.click(dark[0].getX() + 3, dark[0].getY() + 3);
        assertEquals(List.of(1, 1), List.of(sidebar.pressed, darkPresses[0]));
    }

    // ---- X6 other mods on the NeoForge bus ----

    @Test
    void otherSubscribersSeeParkedCursorAndNoInputOverWindows() {
        TestHost h = TestHost.start();
        h.mc.setScreen(new InventoryScreen(h.mc.player));
        Window w = h.windows().get(0);
        List<Object> seen = new ArrayList<>();
        // Records what the render listeners see as the cursor, and which input events reach other
        // subscribers.
        List<Consumer<? extends Event>> subs = List.of(
                listen(ScreenEvent.BackgroundRendered.class, e -> { if (e.getScreen() instanceof DesktopScreen) seen.add(h.mc.mouseHandler.xpos()); }),
                listen(ScreenEvent.Render.Post.class, e -> seen.add(e.getMouseX())),
                listen(ScreenEvent.MouseButtonPressed.Pre.class, e -> seen.add("press")),
                listen(ScreenEvent.MouseButtonReleased.Pre.class, e -> seen.add("release")),
                listen(ScreenEvent.MouseScrolled.Pre.class, e -> seen.add("scroll")));
        // The first point lies just inside the top of the window's content; the second, (5, 200),
        // is used as the point away from the window.
        double cx = w.contentX() + w.contentW() / 2.0, cy = w.contentY() + 4;
        for (double[] p : new double[][] {{cx, cy}, {5, 200}}) {
            h.move(p[0], p[1]);
            h.frame();
            h.press(p[0], p[1], 0);
            h.release(p[0], p[1], 0);
            h.scroll(p[0], p[1], 1);
        }
        subs.forEach(NeoForge.EVENT_BUS::unregister);
        // Over the window, both render passes see the parked cursor (-9999) and no input event is
        // posted. Away from the window they see the real position: raw 5 * `GUI_SCALE` for the
        // background pass and GUI 5 for the render post. Press, release and scroll each arrive
        // once.
        assertEquals(List.of(-9999.0, -9999, 5 * TestHost.GUI_SCALE, 5, "press", "release", "scroll"), seen);
        // After rendering, the mouse handler holds the real cursor position again instead of the
        // parked one.
        assertEquals(5 * TestHost.GUI_SCALE, h.mc.mouseHandler.xpos());
    }
}
