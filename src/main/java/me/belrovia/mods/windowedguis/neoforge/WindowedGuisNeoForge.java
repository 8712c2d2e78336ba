/*
 * NeoForge entry point that runs the shared initialisation on both sides. On the client dist only,
 * it also runs client initialisation and sets the desktop's deferred window-layer flag.
 */
package me.belrovia.mods.windowedguis.neoforge;

import me.belrovia.mods.windowedguis.WindowedGuisMod;
import me.belrovia.mods.windowedguis.client.window.DesktopScreen;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;

@Mod("windowedguis")
public class WindowedGuisNeoForge {

    public WindowedGuisNeoForge(IEventBus modBus, ModContainer container, Dist dist) {
        // Shared init comes first; client init follows only on the client dist.
        WindowedGuisMod.init();
        if (dist == Dist.CLIENT) {
            WindowedGuisMod.clientInit();
            // On NeoForge, the desktop defers drawing its window layer.
            DesktopScreen.deferWindowLayer = true;
        }
    }
}
