// Stand-in for Minecraft 1.21.1's Minecraft (the client): window, options, screen, player and level.
// setScreen, tick and the integrated-server world load do the plain work the game does; the renderer,
// sound and the title/pause screens are not part of the stand-in.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.core.BlockPos;
import net.minecraft.network.Connection;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.thread.BlockableEventLoop;
import net.minecraft.world.level.block.state.BlockState;

public class Minecraft extends BlockableEventLoop<Runnable> {
    public static final boolean ON_OSX = false;
    private static Minecraft instance;

    public final Options options = new Options();
    public final Font font = new Font();
    public final MouseHandler mouseHandler;
    public final KeyboardHandler keyboardHandler;
    public final GameRenderer gameRenderer;
    private final Window window;
    private final RenderTarget mainRenderTarget;
    private final TextureManager textureManager = new TextureManager();
    public Screen screen;
    public LocalPlayer player;
    public ClientLevel level;
    public MultiPlayerGameMode gameMode;
    private MinecraftServer singleplayerServer;

    public Minecraft(int width, int height, double guiScale) {
        instance = this;
        RenderSystem.initRenderThread();
        window = new Window(width, height, guiScale);
        mainRenderTarget = new RenderTarget(width, height);
        mouseHandler = new MouseHandler(this);
        keyboardHandler = new KeyboardHandler(this);
        gameRenderer = new GameRenderer(this);
    }

    public static Minecraft getInstance() { return instance; }

    public Window getWindow() { return window; }

    public RenderTarget getMainRenderTarget() { return mainRenderTarget; }

    public TextureManager getTextureManager() { return textureManager; }

    public ClientPacketListener getConnection() { return player == null ? null : player.connection; }

    public MinecraftServer getSingleplayerServer() { return singleplayerServer; }

    public void setScreen(Screen screen) {
        if (this.screen != null) this.screen.removed();
        this.screen = screen;
        if (screen != null) {
            mouseHandler.releaseMouse();
            screen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        } else {
            mouseHandler.grabMouse();
        }
    }

    /** One client tick: run the tasks handed to this thread, handle the packets received, then tick the screen. */
    public void tick() {
        runAllTasks();
        ClientPacketListener connection = getConnection();
        if (connection != null) connection.getConnection().tick();
        if (screen != null) screen.tick();
    }

    /** Starts the integrated server on a new world and joins it with a local player. */
    public void doWorldLoad() {
        Map<BlockPos, BlockState> blocks = new HashMap<>();
        singleplayerServer = new MinecraftServer(blocks);
        Connection[] ends = Connection.localPair();
        level = new ClientLevel(blocks);
        ClientPacketListener listener = new ClientPacketListener(this, ends[0]);
        player = new LocalPlayer(this, level, listener);
        level.addEntity(player);
        gameMode = new MultiPlayerGameMode(this, listener);
        ServerPlayer serverPlayer = new ServerPlayer(singleplayerServer, singleplayerServer.overworld());
        serverPlayer.setUUID(player.getUUID());
        singleplayerServer.getPlayerList().placeNewPlayer(ends[1], serverPlayer);
    }

    /** Leaves the world: the connection closes and the client forgets the player and level. */
    public void disconnect() {
        if (player != null) player.connection.getConnection().disconnect();
        setScreen(null);
        player = null;
        level = null;
        gameMode = null;
    }
}
