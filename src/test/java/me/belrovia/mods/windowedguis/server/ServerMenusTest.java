/*
 * Tests the server side of keeping several container menus open per player: the active one in
 * `containerMenu`, and all tracked ones in the map `ServerMenuTracker.get` returns, keyed by
 * container id. Before each test a fresh host starts and a packet listener subclass is installed
 * that records every clientbound packet in `sent`. Helpers filter that list by packet type and
 * container id. `TestMenu` is a 27-slot chest menu with a data slot; its broadcast can be set to
 * close the container or throw, and a button click puts a diamond in the slot with the button's
 * id. The tests cover background syncing and dropping, click routing, shared cursors, close
 * packets, chest open counts, the mod's own network messages and the server config file.
 */
package me.belrovia.mods.windowedguis.server;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.belrovia.mods.windowedguis.client.window.TestHost;
import me.belrovia.mods.windowedguis.config.WindowedGuisServerConfig;
import me.belrovia.mods.windowedguis.mixin.accessor.AbstractContainerMenuAccessor;
import me.belrovia.mods.windowedguis.net.WindowedGuisNet;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.*;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.p3pp3rf1y.sophisticatedcore.common.gui.StorageContainerMenuBase;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ServerMenusTest {
    /**
     * Serves only as the menu type that `TestMenu` hands to `ChestMenu`.
     */
    private static final MenuType<ChestMenu> TYPE = new MenuType<>((id, inv) -> null, FeatureFlagSet.DEFAULT);
    /**
     * Every clientbound packet sent to the player. Tests clear it before the steps whose packets
     * they count.
     */
    private final List<Packet<?>> sent = new ArrayList<>();
    private TestHost h;
    private ServerPlayer p;

    /**
     * An inner class, so the broadcast override can reach the test's player `p`.
     */
    class TestMenu extends ChestMenu {
        /**
         * A standalone data slot: setting it lets a test produce a data packet.
         */
        final DataSlot data = addDataSlot(DataSlot.standalone());
        boolean close, fail;

        /**
         * Slots 0–26 are the chest container. The player inventory follows, so slot 27 is
         * inventory index 9.
         */
        TestMenu(int id, Inventory inv) { super(TYPE, id, inv, new SimpleContainer(27), 3); }

        @Override public void broadcastChanges() {
            // `fail` throws before anything is broadcast, and `close` closes the player's
            // container during the broadcast.
            if (fail) throw new IllegalStateException("test");
            if (close) p.closeContainer();
            super.broadcastChanges();
        }

        @Override public boolean clickMenuButton(Player player, int id) {
            // The button id is used as a slot index, so id -1 makes `getSlot` throw.
            getSlot(id).set(new ItemStack(Items.DIAMOND));
            return true;
        }
    }

    @BeforeEach
    void start() {
        h = TestHost.start();
        p = h.serverPlayer;
        // Constructing the listener makes it the player's `connection`, so every packet the server
        // sends passes through `send` and is recorded first.
        new ServerGamePacketListenerImpl(h.server, p.connection.getConnection(), p) {
            @Override public void send(Packet<?> packet) {
                sent.add(packet);
                super.send(packet);
            }
        };
    }

    private TestMenu open() {
        p.openMenu(new SimpleMenuProvider((id, inv, pl) -> new TestMenu(id, inv), Component.literal("t")));
        // Settling lets the client receive the open before the new active menu is returned.
        h.settle();
        return (TestMenu) p.containerMenu;
    }

    private Map<Integer, AbstractContainerMenu> tracked() { return ServerMenuTracker.get(p); }

    private void c2s(Packet<?> packet) {
        h.mc.getConnection().send(packet);
        h.settle();
    }

    private static int idOf(Packet<?> s) {
        // Reads the container id from the four packet kinds these tests inspect. Any other type
        // fails the final cast.
        return s instanceof ClientboundContainerSetSlotPacket sl ? sl.getContainerId()
                : s instanceof ClientboundContainerSetDataPacket d ? d.getContainerId()
                : s instanceof ClientboundContainerClosePacket c ? c.getContainerId()
                : ((ClientboundContainerSetContentPacket) s).getContainerId();
    }

    private List<Integer> closes() {
        return sent.stream().filter(s -> s instanceof ClientboundContainerClosePacket).map(ServerMenusTest::idOf).toList();
    }

    private long count(Class<?> type, int id) {
        // `isInstance` is checked first, so `idOf` only sees packets of the requested type.
        return sent.stream().filter(s -> type.isInstance(s) && idOf(s) == id).count();
    }

    @Test
    void m1OpeningAMenuKeepsThePreviousOneOpenAndTracked() {
        TestMenu a = open(), b = open();
        assertSame(b, p.containerMenu);
        // Both menus stay tracked and no close packet is sent; only the newest is active.
        assertEquals(Map.of(a.containerId, a, b.containerId, b), tracked());
        assertEquals(List.of(), closes());
        ChestBlockEntity chest = h.placeChest(1, 0, 1);
        h.useBlock(chest.getBlockPos());
        // After opening a chest and then a hundred more menus, the chest reports no players having
        // it open.
        for (int i = 0; i < 100; i++) p.openMenu(new SimpleMenuProvider((id, inv, pl) -> new TestMenu(id, inv), Component.literal("t")));
        assertEquals(0, chest.getOpenCount());
    }

    @Test
    void m2MenuSetWithoutOpenMenuIsTrackedAndSyncedOnTheNextTick() {
        TestMenu m = new TestMenu(50, p.getInventory());
        m.getSlot(0).set(new ItemStack(Items.STONE));
        // Assigns the menu directly, bypassing `openMenu`; the next tick must still track it under
        // id 50 and send its slot once.
        p.containerMenu = m;
        h.tick();
        assertSame(m, tracked().get(50));
        assertEquals(1, count(ClientboundContainerSetSlotPacket.class, 50));
    }

    @Test
    void m3BackgroundMenusGetOurSynchronizerAreBroadcastAndFullyResentEvery100() {
        // A storage menu is opened first. The check below shows it does not get the mod's
        // synchronizer, unlike the plain test menu.
        p.openMenu(new SimpleMenuProvider((id, inv, pl) -> new StorageContainerMenuBase(id, inv, -1), Component.literal("s")));
        AbstractContainerMenu storage = p.containerMenu;
        TestMenu a = open();
        open();
        sent.clear();
        a.getSlot(0).set(new ItemStack(Items.DIAMOND));
        a.data.set(7);
        h.tick();
        assertInstanceOf(WindowedGuisSynchronizer.class, ((AbstractContainerMenuAccessor) a).windowedguis$getSynchronizer());
        assertFalse(((AbstractContainerMenuAccessor) storage).windowedguis$getSynchronizer() instanceof WindowedGuisSynchronizer);
        // One slot packet and one data packet go out for the background menu `a` on that tick.
        assertEquals(1, count(ClientboundContainerSetSlotPacket.class, a.containerId));
        assertEquals(1, count(ClientboundContainerSetDataPacket.class, a.containerId));
        // This makes 100 ticks since `sent` was cleared, and exactly one full-contents resend for
        // `a` falls within them.
        for (int i = 1; i < 100; i++) h.tick();
        assertEquals(1, count(ClientboundContainerSetContentPacket.class, a.containerId));
    }

    @Test
    void m4BackgroundMenuThatClosesOrThrowsInBroadcastIsDropped() {
        TestMenu a = open(), b = open(), c = open();
        a.close = true;
        b.fail = true;
        h.tick();
        assertSame(c, p.containerMenu);
        assertEquals(Map.of(c.containerId, c), tracked());
        // Both background menus are dropped with a close packet, `a` before `b`, while `c` stays
        // active and tracked.
        assertEquals(List.of(a.containerId, b.containerId), closes());
    }

    @Test
    void m5InvalidBackgroundMenuClosedOnlyWhenAutoCloseDistanceIsSet() {
        ChestBlockEntity chest = h.placeChest(1, 0, 1);
        h.useBlock(chest.getBlockPos());
        int id = p.containerMenu.containerId;
        open();
        p.setPos(30, 0, 30);
        // With the player 30 blocks away, a distance of 0 keeps the out-of-range chest menu
        // tracked. Restoring the default drops it, sends a close and releases the chest.
        WindowedGuisServerConfig.autoCloseDistance = 0;
        h.tick();
        assertTrue(tracked().containsKey(id));
        WindowedGuisServerConfig.autoCloseDistance = WindowedGuisServerConfig.DEF_AUTO_CLOSE_DISTANCE;
        h.tick();
        assertFalse(tracked().containsKey(id));
        assertEquals(List.of(id), closes());
        assertEquals(0, chest.getOpenCount());
        ChestBlockEntity broken = h.placeChest(30, 0, 31);
        h.useBlock(broken.getBlockPos());
        int brokenId = p.containerMenu.containerId;
        open();
        h.tick();
        assertTrue(tracked().containsKey(brokenId));
        // Removing the block of a nearby background chest drops that menu on the next tick.
        p.serverLevel().setBlockAndUpdate(broken.getBlockPos(), Blocks.AIR.defaultBlockState());
        h.tick();
        assertFalse(tracked().containsKey(brokenId));
        assertEquals(List.of(id, brokenId), closes());
    }

    @Test
    void m6TrackedActiveMenuSurvivesServerCloses() {
        // The provider returns null, so no menu opens. Then menu 77 is set directly, without a
        // tick, so it is not tracked.
        p.openMenu(new SimpleMenuProvider((id, inv, pl) -> null, Component.literal("none")));
        p.containerMenu = new TestMenu(77, p.getInventory());
        // Closing the untracked menu 77 falls back to the inventory menu and sends its close.
        // Below, both server-side closes leave the tracked menu `a` active and send nothing.
        p.closeContainer();
        assertSame(p.inventoryMenu, p.containerMenu);
        TestMenu a = open();
        p.closeContainer();
        p.doCloseContainer();
        assertSame(a, p.containerMenu);
        assertEquals(List.of(77), closes());
    }

    @Test
    void m7ClicksActOnTheirOwnMenuAndShareTheCursor() throws InterruptedException {
        TestMenu a = open(), b = open();
        p.getInventory().setItem(9, new ItemStack(Items.DIAMOND, 5));
        h.tick();
        sent.clear();
        // Slot 27 of `a` is inventory index 9, so picking up there empties the same slot seen
        // through `b`.
        c2s(new ServerboundContainerClickPacket(a.containerId, a.getStateId(), 27, 0, ClickType.PICKUP, ItemStack.EMPTY));
        assertTrue(b.getSlot(27).getItem().isEmpty());
        // All three menus carry 5 diamonds, but as separate stacks, while `b` stays active.
        for (AbstractContainerMenu m : List.of(a, b, p.inventoryMenu)) assertEquals(5, m.getCarried().getCount());
        assertNotSame(a.getCarried(), b.getCarried());
        assertSame(b, p.containerMenu);
        assertEquals(1, count(ClientboundContainerSetSlotPacket.class, b.containerId));
        // Clicking inventory menu id 0, slot 9, puts the diamonds back and empties every cursor.
        c2s(new ServerboundContainerClickPacket(0, p.inventoryMenu.getStateId(), 9, 0, ClickType.PICKUP, ItemStack.EMPTY));
        assertEquals(5, p.getInventory().getItem(9).getCount());
        assertTrue(b.getCarried().isEmpty());
        c2s(new ServerboundContainerButtonClickPacket(a.containerId, 3));
        assertEquals(Items.DIAMOND, a.getSlot(3).getItem().getItem());
        assertSame(b, p.containerMenu);
        // Button id -1 makes `getSlot` throw, and the exception reaches the caller. After the next
        // tick `b` is still the active menu.
        assertThrows(RuntimeException.class,
                () -> p.connection.handleContainerButtonClick(new ServerboundContainerButtonClickPacket(a.containerId, -1)));
        h.tick();
        assertSame(b, p.containerMenu);

        // The same kinds of packets are received on another thread; `b` must remain active both
        // before and after the server tick runs them.
        for (Packet<?> packet : List.of(new ServerboundContainerClickPacket(a.containerId, a.getStateId(), 27, 0, ClickType.PICKUP, ItemStack.EMPTY),
                new ServerboundContainerButtonClickPacket(a.containerId, 4))) {
            h.mc.getConnection().send(packet);
            TestHost.receiveOffThread(p.connection.getConnection());
            assertSame(b, p.containerMenu);
            h.server.tickServer();
        }
        assertSame(b, p.containerMenu);
        assertEquals(Items.DIAMOND, a.getSlot(4).getItem().getItem());
        // The click picked the 5 diamonds up again from inventory index 9, and the cursor is seen
        // through `b`.
        assertEquals(5, b.getCarried().getCount());
    }

    @Test
    void m8CreativeSetSlotCopiesTheCursorToEveryMenu() {
        p.setGameMode(GameType.CREATIVE);
        TestMenu a = open(), b = open();
        p.inventoryMenu.setCarried(new ItemStack(Items.EMERALD, 2));
        // Slot 36 of the vanilla inventory menu is the first hotbar slot. The inventory cursor of
        // 2 emeralds is copied to `a` and `b`.
        c2s(new ServerboundSetCreativeModeSlotPacket(36, new ItemStack(Items.STONE)));
        assertEquals(Items.STONE, p.inventoryMenu.getSlot(36).getItem().getItem());
        for (TestMenu m : List.of(a, b)) assertEquals(2, m.getCarried().getCount());
    }

    @Test
    void m9ClosePacketClosesOnlyItsMenuAndId0IsIgnored() throws InterruptedException {
        TestMenu a = open(), b = open();
        h.mc.getConnection().send(new ServerboundContainerClosePacket(a.containerId));
        TestHost.receiveOffThread(p.connection.getConnection());
        // A close received off-thread only takes effect on the server tick, so `a` is still
        // tracked until then.
        assertSame(a, tracked().get(a.containerId));
        h.server.tickServer();
        assertSame(b, p.containerMenu);
        assertEquals(Map.of(b.containerId, b), tracked());
        c2s(new ServerboundContainerClosePacket(b.containerId));
        assertSame(p.inventoryMenu, p.containerMenu);
        TestMenu c = new TestMenu(60, p.getInventory());
        p.containerMenu = c;
        // A close for id 0 is ignored, leaving the untracked menu `c` active.
        c2s(new ServerboundContainerClosePacket(0));
        assertSame(c, p.containerMenu);
        TestMenu d = open();
        p.containerMenu = c;
        // Closing the id of `d`, which is no longer active, leaves `c` active but removes `d` from
        // tracking.
        c2s(new ServerboundContainerClosePacket(d.containerId));
        assertSame(c, p.containerMenu);
        assertFalse(tracked().containsKey(d.containerId));
    }

    @Test
    void m10ChestCountsPlayersHoldingItInABackgroundWindow() {
        ChestBlockEntity chest = h.placeChest(1, 0, 1);
        h.useBlock(chest.getBlockPos());
        TestMenu a = open();
        // The chest, now in the background behind `a`, still counts this player after a recheck.
        chest.recheckOpen();
        assertEquals(1, chest.getOpenCount());
        assertSame(a, p.containerMenu);
    }

    @Test
    void n1SetFocusSwitchesTheServerMenu() {
        TestMenu a = open();
        open();
        WindowedGuisNet.sendSetFocus(a.containerId);
        h.settle();
        assertSame(a, p.containerMenu);
        // An unknown id leaves focus unchanged, and id 0 switches to the inventory menu. Neither
        // change removes the two tracked menus.
        WindowedGuisNet.sendSetFocus(99);
        h.settle();
        assertSame(a, p.containerMenu);
        WindowedGuisNet.sendSetFocus(0);
        h.settle();
        assertSame(p.inventoryMenu, p.containerMenu);
        assertEquals(2, tracked().size());
    }

    @Test
    void n2DropTrackedForgetsThatMenu() {
        TestMenu a = open(), b = open();
        WindowedGuisNet.sendDropTracked(a.containerId);
        // Dropping an unknown id has no effect; only `a` is forgotten.
        WindowedGuisNet.sendDropTracked(99);
        h.settle();
        assertEquals(Map.of(b.containerId, b), tracked());
    }

    @Test
    void n3SetCarriedOnlyForCreativeFillsEveryCursor() {
        TestMenu a = open(), b = open();
        WindowedGuisNet.sendSetCarried(a.containerId, new ItemStack(Items.EMERALD, 3));
        h.settle();
        // In survival the request is ignored. In creative it fills `a`, `b` and the inventory
        // cursor, with one set-slot packet addressed to id -1.
        assertTrue(a.getCarried().isEmpty());
        p.setGameMode(GameType.CREATIVE);
        h.settle();
        sent.clear();
        WindowedGuisNet.sendSetCarried(a.containerId, new ItemStack(Items.EMERALD, 3));
        h.settle();
        for (AbstractContainerMenu m : List.of(a, b, p.inventoryMenu)) assertEquals(3, m.getCarried().getCount());
        assertEquals(1, count(ClientboundContainerSetSlotPacket.class, -1));
    }

    @Test
    void c4ServerConfigRoundTripMissingAndBrokenFile() throws Exception {
        // The file lives under the host's `host.configDir` system property, in
        // `windowed-guis/server.json`.
        Path f = Path.of(System.getProperty("host.configDir"), "windowed-guis", "server.json");
        Files.deleteIfExists(f);
        WindowedGuisServerConfig.autoCloseDistance = 3;
        // With no file present, `load` writes the current value 3. Reloading after setting 0 reads
        // that 3 back.
        WindowedGuisServerConfig.load();
        assertTrue(Files.exists(f));
        WindowedGuisServerConfig.autoCloseDistance = 0;
        WindowedGuisServerConfig.load();
        assertEquals(3, WindowedGuisServerConfig.autoCloseDistance);
        Files.writeString(f, "{}");
        // An empty JSON object yields the default, while unparsable text leaves the value in
        // memory at 5.
        WindowedGuisServerConfig.load();
        assertEquals(WindowedGuisServerConfig.DEF_AUTO_CLOSE_DISTANCE, WindowedGuisServerConfig.autoCloseDistance);
        WindowedGuisServerConfig.autoCloseDistance = 5;
        Files.writeString(f, "{broken");
        WindowedGuisServerConfig.load();
        assertEquals(5, WindowedGuisServerConfig.autoCloseDistance);
    }
}
