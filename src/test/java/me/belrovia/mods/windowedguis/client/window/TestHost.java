package me.belrovia.mods.windowedguis.client.window;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.List;

import me.belrovia.mods.windowedguis.client.compat.neoforge.WindowedGuisNeoForgeInputHandler;
import me.belrovia.mods.windowedguis.neoforge.WindowedGuisNeoForge;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.Connection;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Does the host's part for a test, as the example does: NeoForge constructs the mod once per JVM
 * (surefire forks one per test class) and registers its subscriber, then each test gets a fresh
 * client joined to a fresh integrated server. Input goes through the host's mouse and keyboard
 * handlers at GUI coordinates.
 */
public final class TestHost {
    public static final int WIDTH = 854, HEIGHT = 480;
    public static final double GUI_SCALE = 2.0;
    private static boolean modConstructed;

    public final Minecraft mc;
    public final MinecraftServer server;
    public final ServerPlayer serverPlayer;

    static {
        try {
            System.setProperty("host.configDir", Files.createTempDirectory("wg-config").toString());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private TestHost() {
        forgetWindows();
        mc = new Minecraft(WIDTH, HEIGHT, GUI_SCALE);
        if (!modConstructed) {
            new WindowedGuisNeoForge(BusBuilder.builder().build(), new ModContainer("windowedguis"), Dist.CLIENT);
            NeoForge.EVENT_BUS.register(WindowedGuisNeoForgeInputHandler.class);
            modConstructed = true;
        }
        mc.doWorldLoad();
        server = mc.getSingleplayerServer();
        serverPlayer = server.getPlayerList().getPlayers().get(0);
        serverPlayer.setPos(0.5, 0, 0.5);
        mc.player.setPos(0.5, 0, 0.5);
    }

    /** A fresh client and world; windows left by an earlier test in this JVM are dropped. */
    public static TestHost start() { return new TestHost(); }

    private static void forgetWindows() {
        Minecraft old = Minecraft.getInstance();
        if (old == null) return;
        WindowManager.restoreHidden(WindowManager.getOrCreateDesktop());
        for (Window w : WindowManager.getAllOpenWindows()) w.discardSilently();
        old.setScreen(null);
        WindowManager.rawStates().clear();
        WindowManager.rawTabColors().clear();
    }

    /** Delivers queued packets both ways until neither side has any left. */
    public void settle() {
        Connection client = mc.getConnection().getConnection(), srv = serverPlayer.connection.getConnection();
        for (int i = 0; i < 100 && (client.hasPending() || srv.hasPending()); i++) {
            srv.tick();
            client.tick();
        }
    }

    /** One server tick and one client tick, then the replies. */
    public void tick() {
        server.tickServer();
        mc.tick();
        settle();
    }

    public void frame() { mc.gameRenderer.render(0f); }

    /** Hands what the connection received to its handlers on another thread, as the network's does. */
    public static void receiveOffThread(Connection connection) throws InterruptedException {
        Thread network = new Thread(connection::tick);
        network.start();
        network.join();
    }

    public DesktopScreen desktop() { return WindowManager.getCurrentDesktopOrNull(); }

    public List<Window> windows() { return desktop() == null ? List.of() : desktop().getWindows(); }

    // ---- input, at GUI coordinates ----

    public void move(double x, double y) { mc.mouseHandler.onMove(0, x * GUI_SCALE, y * GUI_SCALE); }

    public void press(double x, double y, int button) {
        move(x, y);
        mc.mouseHandler.onPress(0, button, 1, 0);
    }

    public void release(double x, double y, int button) {
        move(x, y);
        mc.mouseHandler.onPress(0, button, 0, 0);
    }

    public void click(double x, double y) {
        press(x, y, 0);
        release(x, y, 0);
        settle();
    }

    public void drag(double fromX, double fromY, double toX, double toY) {
        press(fromX, fromY, 0);
        move(toX, toY);
        release(toX, toY, 0);
        settle();
    }

    public void scroll(double x, double y, double amount) {
        move(x, y);
        mc.mouseHandler.onScroll(0, 0, amount);
    }

    public void key(int keyCode) {
        mc.keyboardHandler.keyPress(0, keyCode, 0, 1, 0);
        mc.keyboardHandler.keyPress(0, keyCode, 0, 0, 0);
    }

    // ---- world ----

    /** A chest in the server's world at (x, y, z). */
    public ChestBlockEntity placeChest(int x, int y, int z) {
        BlockPos pos = new BlockPos(x, y, z);
        serverPlayer.serverLevel().setBlockAndUpdate(pos, Blocks.CHEST.defaultBlockState());
        return (ChestBlockEntity) serverPlayer.serverLevel().getBlockEntity(pos);
    }

    /** Right-clicks the block as the player does, and lets the server answer. */
    public void useBlock(BlockPos pos) {
        mc.gameMode.useItemOn(mc.player, InteractionHand.MAIN_HAND,
                new BlockHitResult(new Vec3(pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 0.5), Direction.UP, pos, false));
        settle();
    }
}
