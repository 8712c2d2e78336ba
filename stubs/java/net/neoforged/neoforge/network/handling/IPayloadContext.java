// Stand-in for NeoForge's IPayloadContext: what a payload handler is given (only the player here).
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    Player player();
}
