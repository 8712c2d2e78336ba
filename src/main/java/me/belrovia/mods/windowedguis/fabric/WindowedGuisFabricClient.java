/*
 * Fabric client entry point, marked client-only by @Environment; Fabric calls onInitializeClient,
 * which hands off to WindowedGuisMod.clientInit for client-side setup.
 */
package me.belrovia.mods.windowedguis.fabric;

import me.belrovia.mods.windowedguis.WindowedGuisMod;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class WindowedGuisFabricClient implements ClientModInitializer {

    @Override
    public void onInitializeClient() {
        WindowedGuisMod.clientInit();
    }
}
