// The start: does the host's part for one run of the mod on a physical client, as NeoForge's loader
// and the game would, on the stand-in host of stubs/ - nothing more. Run with the loader agent (README).
package example;

import java.io.File;
import java.util.Map;

import javax.imageio.ImageIO;

import dev.architectury.platform.Platform;

import me.belrovia.mods.windowedguis.client.compat.neoforge.WindowedGuisNeoForgeInputHandler;
import me.belrovia.mods.windowedguis.client.window.Window;
import me.belrovia.mods.windowedguis.client.window.WindowManager;
import me.belrovia.mods.windowedguis.neoforge.WindowedGuisNeoForge;
import me.belrovia.mods.windowedguis.server.ServerMenuTracker;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.common.NeoForge;

public final class StartClient {
    private StartClient() {}

    public static void main(String[] args) throws Exception {
        File out = new File(args.length > 0 ? args[0] : "desktop.png");
        Minecraft mc = new Minecraft(854, 480, 2.0);

        // FML: construct the @Mod class with the mod bus, its container and the physical side, then
        // register the mod's @EventBusSubscriber classes for this side on the game bus.
        new WindowedGuisNeoForge(BusBuilder.builder().build(), new ModContainer("windowedguis"), Dist.CLIENT);
        NeoForge.EVENT_BUS.register(WindowedGuisNeoForgeInputHandler.class);

        // The game: a local player joins the integrated server.
        mc.doWorldLoad();
        ServerPlayer serverPlayer = mc.getSingleplayerServer().getPlayerList().getPlayers().get(0);
        BlockPos pos = new BlockPos(1, 0, 1);
        serverPlayer.serverLevel().setBlockAndUpdate(pos, Blocks.CHEST.defaultBlockState());
        ChestBlockEntity chest = (ChestBlockEntity) serverPlayer.serverLevel().getBlockEntity(pos);
        chest.getItems().setItem(0, new ItemStack(Items.DIAMOND, 5));
        serverPlayer.getInventory().setItem(0, new ItemStack(Items.EMERALD, 12));

        serverPlayer.openMenu(chest);
        run(mc, 2);
        mc.setScreen(new InventoryScreen(mc.player));
        run(mc, 5);
        ImageIO.write(mc.getMainRenderTarget().image, "png", out);

        System.out.println("screen:  " + (mc.screen == null ? "none" : mc.screen.getClass().getSimpleName()));
        for (Window w : WindowManager.getAllOpenWindows()) {
            System.out.println("window:  " + w.getChild().getClass().getSimpleName() + " menu " + w.getChild().getMenu().containerId
                    + " at " + w.contentX() + "," + w.contentY() + " size " + w.contentW() + "x" + w.contentH());
        }
        Map<Integer, AbstractContainerMenu> menus = ServerMenuTracker.get(serverPlayer);
        System.out.println("server:  active menu " + serverPlayer.containerMenu.containerId + ", tracked " + (menus == null ? "{}" : menus.keySet()));
        System.out.println("config:  " + Platform.getConfigFolder().toAbsolutePath());
        System.out.println("picture: " + out.getAbsolutePath());
    }

    /** Game loop: server tick, client tick, frame. */
    private static void run(Minecraft mc, int ticks) {
        for (int i = 0; i < ticks; i++) {
            mc.getSingleplayerServer().tickServer();
            mc.tick();
            mc.gameRenderer.render(0f);
        }
    }
}
