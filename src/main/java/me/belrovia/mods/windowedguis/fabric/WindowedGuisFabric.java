/*
 * Fabric common entry point; Fabric calls onInitialize at load, which hands off to
 * WindowedGuisMod.init.
 */
package me.belrovia.mods.windowedguis.fabric;

import me.belrovia.mods.windowedguis.WindowedGuisMod;

import net.fabricmc.api.ModInitializer;

public class WindowedGuisFabric implements ModInitializer {

    @Override
    public void onInitialize() {
        WindowedGuisMod.init();
    }
}
