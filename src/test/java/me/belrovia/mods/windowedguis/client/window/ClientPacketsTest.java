/*
 * Checks how menu packets behave when several container windows are open at once. Background
 * menus, meaning any window's menu that is not the player's containerMenu, still take slot,
 * content, data and close packets; the carried stack is shared by every window; and server closes
 * remove a tab before its window. Closing a tab does not set off a second close, and each window's
 * state key follows what opened it. Helpers find client menus by container id across every tab,
 * turn slot positions into scaled screen points, and drag one window onto another to merge them
 * into tabs.
 */
package me.belrovia.mods.windowedguis.client.window;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Map;

import me.belrovia.mods.windowedguis.server.ServerMenuTracker;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundContainerClosePacket;
import net.minecraft.network.protocol.game.ClientboundContainerSetContentPacket;
import net.minecraft.network.protocol.game.ClientboundContainerSetDataPacket;
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.inventory.*;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class ClientPacketsTest {
    /**
     * Menu type for DataMenu, so p1 can register a screen for it and open it as a window.
     */
    static final MenuType<DataMenu> DATA = new MenuType<>(DataMenu::new, FeatureFlagSet.DEFAULT);
    /**
     * Opens a three-row chest menu with no block behind it; p5 uses it where the opener is a stone
     * block, an entity or an item.
     */
    static final SimpleMenuProvider CHEST = new SimpleMenuProvider((id, inv, p) -> ChestMenu.threeRows(id, inv), Component.literal("c"));

    /**
     * A menu with one item slot and one standalone data slot, so p1 can check slot syncing and
     * data syncing apart. stillValid always returns true, so background auto-close, which closes
     * menus that are no longer valid, leaves it open.
     */
    static class DataMenu extends AbstractContainerMenu {
        final SimpleContainer box = new SimpleContainer(1);
        final DataSlot data = addDataSlot(DataSlot.standalone());

        DataMenu(int id, Inventory inv) {
            super(DATA, id);
            addSlot(new Slot(box, 0, 8, 18));
        }

        @Override public boolean stillValid(Player p) { return true; }
    }

    /**
     * A chest screen whose removed() also closes the player's container. p4 uses it to check that
     * this extra close is swallowed while a tab is closing.
     */
    static class ClosingScreen extends ContainerScreen {
        ClosingScreen(ChestMenu m, Inventory inv, Component t) { super(m, inv, t); }

        @Override public void removed() {
            super.removed();
            minecraft.player.closeContainer();
        }
    }

    /**
     * Looks through every tab of every window, not only the active child, because background menus
     * live in tabs too. It returns null when no tab has the id, which p1 uses to see a closed menu
     * disappear.
     */
    static AbstractContainerMenu menu(int id) {
        for (Window w : WindowManager.getAllOpenWindows())
            for (Tab t : w.getTabs()) if (t.child.getMenu().containerId == id) return t.child.getMenu();
        return null;
    }

    static ItemStack carried(int id) { return menu(id).getCarried(); }

    static Map<Integer, AbstractContainerMenu> tracked(TestHost h) { return ServerMenuTracker.get(h.serverPlayer); }

    /**
     * The scale is the window's drawn content width over the tab's natural width. A slot's x and y
     * are its top-left corner, so adding 8 aims at the middle of the 16-pixel slot. For example,
     * contentW 264 and naturalW 176 give a scale of 1.5, and slot x 8 lands 24 pixels into the
     * content.
     */
    static void clickSlot(TestHost h, Window w, Slot s) {
        double sc = w.contentW() / (double) w.activeTab().naturalW;
        double x = w.contentX() + (s.x + 8) * sc, y = w.contentY() + (s.y + 8) * sc;
        h.press(x, y, 0);
        h.release(x, y, 0);
    }

    /** Drags the top window by an empty corner onto the one beneath and holds past the merge dwell. */
    static void mergeTopDown(TestHost h) throws InterruptedException {
        Window top = h.windows().get(h.windows().size() - 1);
        // Grabs 3 pixels inside the content's top-left corner so the press starts a window drag
        // instead of hitting a slot.
        int x = top.contentX() + 3, y = top.contentY() + 3;
        h.press(x, y, 0);
        h.move(x + 2, y + 2);
        // The wait falls between two small moves, so the window has been held over the lower one
        // for 450 ms when the later move and the release arrive.
        Thread.sleep(450);
        h.move(x + 3, y + 3);
        h.release(x + 3, y + 3, 0);
        h.settle();
    }

    /**
     * Walks right along the row just above the content until x is the last column that hits tab i,
     * then walks up to that tab's top edge. It clicks 3 pixels in from the right end, halfway down
     * the tab. For example, with contentY 50 the row is y 49; a top of 38 gives a click at y 44.0.
     */
    static void clickTabClose(TestHost h, Window w, int i) {
        int x = w.contentX(), y = w.contentY() - 1, top = y;
        while (!(w.hitTab(x, y) == i && w.hitTab(x + 1, y) != i)) x++;
        while (w.hitTab(x, top - 1) == i) top--;
        h.click(x - 3, (top + y + 1) / 2.0);
    }

    /**
     * The DataMenu opens first and gets container id 1. The chest opened next gets id 2 and
     * becomes the player's active menu, which leaves id 1 in the background.
     */
    @Test
    void p1BackgroundMenuGetsItsSlotContentAndDataPackets() throws InterruptedException {
        TestHost h = TestHost.start();
        MenuScreens.register(DATA, (m, inv, t) -> new AbstractContainerScreen<DataMenu>(m, inv, t) {});
        h.serverPlayer.openMenu(new SimpleMenuProvider((id, inv, p) -> new DataMenu(id, inv), Component.literal("d")));
        h.settle();
        h.useBlock(h.placeChest(1, 0, 1).getBlockPos());
        DataMenu server = (DataMenu) tracked(h).get(1), client = (DataMenu) menu(1);
        AbstractContainerMenu active = menu(2);
        assertSame(active, h.mc.player.containerMenu);

        // Server-side changes reach the background client menu on the next tick, and the active
        // menu's slot 0 stays empty, so the update went to the right menu by id.
        server.box.setItem(0, new ItemStack(Items.DIAMOND, 3));
        server.data.set(7);
        h.tick();
        assertEquals(3, client.getSlot(0).getItem().getCount());
        assertEquals(7, client.data.get());
        assertTrue(active.getSlot(0).getItem().isEmpty());

        server.box.setItem(0, new ItemStack(Items.EMERALD));
        server.sendAllDataToRemote();
        h.settle();
        assertSame(Items.EMERALD, client.getSlot(0).getItem().getItem());

        // A slot packet for an id that no tab holds (99) changes nothing. One for id 2 goes to the
        // active menu without touching the background one or switching which menu is active.
        h.mc.getConnection().handleContainerSetSlot(new ClientboundContainerSetSlotPacket(99, 1, 0, new ItemStack(Items.PAPER)));
        h.mc.getConnection().handleContainerSetSlot(new ClientboundContainerSetSlotPacket(2, 1, 0, new ItemStack(Items.PAPER)));
        assertSame(Items.EMERALD, client.getSlot(0).getItem().getItem());
        assertSame(Items.PAPER, active.getSlot(0).getItem().getItem());
        assertSame(active, h.mc.player.containerMenu);

        // These packets go out from the server and are received off the client thread. Until
        // mc.tick runs, the background menu is unchanged, so the client applies them on its own
        // thread in the order they were sent. The content packet sets stone, the slot packet then
        // sets diamond, the data packet sets 9, and the close packet removes menu 1.
        NonNullList<ItemStack> items = NonNullList.withSize(1, new ItemStack(Items.STONE));
        h.serverPlayer.connection.send(new ClientboundContainerSetContentPacket(1, 5, items, ItemStack.EMPTY));
        h.serverPlayer.connection.send(new ClientboundContainerSetSlotPacket(1, 6, 0, new ItemStack(Items.DIAMOND)));
        h.serverPlayer.connection.send(new ClientboundContainerSetDataPacket(1, 0, 9));
        h.serverPlayer.connection.send(new ClientboundContainerClosePacket(1));
        TestHost.receiveOffThread(h.mc.getConnection().getConnection());
        assertSame(Items.EMERALD, client.getSlot(0).getItem().getItem());
        assertEquals(7, client.data.get());
        assertSame(client, menu(1));
        h.mc.tick();
        assertSame(Items.DIAMOND, client.getSlot(0).getItem().getItem());
        assertEquals(9, client.data.get());
        assertNull(menu(1));
    }

    /**
     * Taking the 5 diamonds in one window puts them on the cursor of menu 1 as well. After
     * settling, both server menus carry 5, so the cursor is one shared stack on both sides.
     */
    @Test
    void p2CursorIsTheSameInEveryWindow() {
        TestHost h = TestHost.start();
        h.useBlock(h.placeChest(1, 0, 1).getBlockPos());
        var chest = h.placeChest(2, 0, 1);
        chest.getItems().setItem(0, new ItemStack(Items.DIAMOND, 5));
        h.useBlock(chest.getBlockPos());
        h.frame();
        Window w = h.windows().get(1);
        clickSlot(h, w, w.getChild().getMenu().getSlot(0));
        assertEquals(5, carried(1).getCount());
        h.settle();
        assertEquals(5, tracked(h).get(1).getCarried().getCount());
        assertEquals(5, tracked(h).get(2).getCarried().getCount());

        // Only the server's active menu gets the emerald stack, yet after one tick both client
        // menus show it.
        h.serverPlayer.containerMenu.setCarried(new ItemStack(Items.EMERALD, 2));
        h.tick();
        assertSame(Items.EMERALD, carried(1).getItem());
        assertSame(Items.EMERALD, carried(2).getItem());

        // In creative mode the two key presses, with ticks between them, leave a creative window
        // open. Picking from its slot 0 gives the same stack instance to every client menu, and
        // after settling every server menu, including inventoryMenu, carries 64.
        h.serverPlayer.setGameMode(GameType.CREATIVE);
        h.tick();
        h.key(69);
        h.tick();
        h.key(69);
        h.frame();
        Window creative = h.windows().stream().filter(Window::isCreativeWindow).findFirst().orElseThrow();
        clickSlot(h, creative, creative.getChild().getMenu().getSlot(0));
        ItemStack picked = creative.getChild().getMenu().getCarried();
        assertSame(Items.STONE, picked.getItem());
        assertSame(picked, carried(1));
        assertSame(picked, carried(2));
        h.settle();
        for (AbstractContainerMenu m : List.of(tracked(h).get(1), tracked(h).get(2), h.serverPlayer.inventoryMenu))
            assertEquals(64, m.getCarried().getCount());
    }

    /**
     * The first two chests are merged into window 0 as two tabs, and the third chest opens as a
     * separate window. Closing menu 1 from the server removes only its tab, and window 0 then
     * shows menu 2. Closing menu 2 removes that window, which leaves menu 3 as the player's active
     * menu, and the desktop stays the screen throughout.
     */
    @Test
    void p3ServerCloseDropsTheTabThenTheWindow() throws InterruptedException {
        TestHost h = TestHost.start();
        h.useBlock(h.placeChest(1, 0, 1).getBlockPos());
        h.useBlock(h.placeChest(2, 0, 1).getBlockPos());
        h.frame();
        mergeTopDown(h);
        h.useBlock(h.placeChest(3, 0, 1).getBlockPos());
        h.frame();
        assertEquals(2, h.windows().get(0).getTabs().size());

        h.serverPlayer.connection.send(new ClientboundContainerClosePacket(1));
        h.tick();
        assertSame(h.desktop(), h.mc.screen);
        assertEquals(2, h.windows().size());
        assertSame(menu(2), h.windows().get(0).getChild().getMenu());
        assertEquals(1, h.windows().get(0).getTabs().size());

        h.serverPlayer.connection.send(new ClientboundContainerClosePacket(2));
        h.tick();
        assertSame(h.desktop(), h.mc.screen);
        assertEquals(List.of(3), h.windows().stream().map(x -> x.getChild().getMenu().containerId).toList());
        assertSame(menu(3), h.mc.player.containerMenu);
    }

    @Test
    void p4LocalCloseIsSuppressedWhileATabCloses() throws InterruptedException {
        // ClosingScreen is registered for 3-row chests before start, so every chest tab's screen
        // closes the player's container when it is removed. The default is registered again before
        // the assertions, so a failed check cannot leave ClosingScreen in the shared registry.
        MenuScreens.register(MenuType.GENERIC_9x3, ClosingScreen::new);
        TestHost h = TestHost.start();
        h.useBlock(h.placeChest(1, 0, 1).getBlockPos());
        h.useBlock(h.placeChest(2, 0, 1).getBlockPos());
        h.frame();
        mergeTopDown(h);
        Window w = h.windows().get(0);
        h.frame();
        clickTabClose(h, w, 0);
        h.tick();
        MenuScreens.register(MenuType.GENERIC_9x3, ContainerScreen::new);
        assertSame(h.desktop(), h.mc.screen);
        // Closing tab 0 leaves one tab. Menu 2 stays active and is the only menu the server still
        // tracks, so the close raised by removed() did not reach menu 2.
        assertEquals(1, w.getTabs().size());
        assertSame(menu(2), h.mc.player.containerMenu);
        assertEquals(List.of(2), List.copyOf(tracked(h).keySet()));
        assertSame(tracked(h).get(2), h.serverPlayer.containerMenu);
    }

    /**
     * Checks the state key of the active window for each kind of opener. Using a chest gives the
     * chest's position, and using stone before the server opens CHEST gives the position above
     * that stone. Interacting with an entity gives its UUID through both interact and interactAt,
     * and using an item gives the Item itself. Five openers leave five windows.
     */
    @Test
    void p5InteractionsKeyTheNextWindow() {
        TestHost h = TestHost.start();
        h.mc.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.STONE));
        h.serverPlayer.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.STONE));
        BlockPos chest = h.placeChest(1, 0, 1).getBlockPos();
        h.useBlock(chest);
        assertEquals(chest, activeKey(h));

        BlockPos stone = new BlockPos(3, 0, 3);
        h.serverPlayer.serverLevel().setBlockAndUpdate(stone, Blocks.STONE.defaultBlockState());
        h.useBlock(stone);
        h.serverPlayer.openMenu(CHEST);
        h.settle();
        assertEquals(stone.relative(Direction.UP), activeKey(h));

        Entity a = opener(h), b = opener(h);
        h.mc.gameMode.interact(h.mc.player, a, InteractionHand.MAIN_HAND);
        h.settle();
        assertEquals(a.getUUID(), activeKey(h));
        h.mc.gameMode.interactAt(h.mc.player, b, new EntityHitResult(b, new Vec3(0, 0, 0)), InteractionHand.MAIN_HAND);
        h.settle();
        assertEquals(b.getUUID(), activeKey(h));

        Item bag = new Item() {
            @Override public InteractionResult use(Level l, Player p, InteractionHand hand) {
                p.openMenu(CHEST);
                return InteractionResult.SUCCESS;
            }
        };
        h.mc.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(bag));
        h.serverPlayer.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(bag));
        h.mc.gameMode.useItem(h.mc.player, InteractionHand.MAIN_HAND);
        h.settle();
        assertSame(bag, activeKey(h));
        assertEquals(5, h.windows().size());
    }

    /**
     * Takes the first active window's state key; orElseThrow fails the test when no window is
     * active.
     */
    static Object activeKey(TestHost h) {
        return h.windows().stream().filter(Window::isActive).findFirst().orElseThrow().getStateKey();
    }

    /**
     * The server entity opens CHEST when interacted with and is added to the server level. The
     * client entity is a separate object that only shares its UUID, and keys are compared against
     * that UUID.
     */
    static Entity opener(TestHost h) {
        Entity server = new Entity(EntityType.PIG, h.serverPlayer.serverLevel()) {
            @Override public InteractionResult interact(Player p, InteractionHand hand) {
                p.openMenu(CHEST);
                return InteractionResult.SUCCESS;
            }
        };
        h.serverPlayer.serverLevel().addFreshEntity(server);
        Entity client = new Entity(EntityType.PIG, h.mc.level);
        client.setUUID(server.getUUID());
        return client;
    }
}
