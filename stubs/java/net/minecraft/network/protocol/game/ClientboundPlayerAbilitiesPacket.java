// Stand-in for Minecraft 1.21.1's ClientboundPlayerAbilitiesPacket: sent when the game mode changes.
package net.minecraft.network.protocol.game;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.player.Abilities;

public class ClientboundPlayerAbilitiesPacket implements Packet<ClientPacketListener> {
    private final boolean invulnerable;
    private final boolean canFly;
    private final boolean instabuild;

    /**
     * Only three flags are kept, while the game's packet also sends the flying state and both
     * speeds.
     */
    public ClientboundPlayerAbilitiesPacket(Abilities abilities) {
        this.invulnerable = abilities.invulnerable;
        this.canFly = abilities.mayfly;
        this.instabuild = abilities.instabuild;
    }

    public boolean isInvulnerable() { return invulnerable; }

    public boolean canFly() { return canFly; }

    public boolean canInstabuild() { return instabuild; }

    @Override public void handle(ClientPacketListener listener) { listener.handlePlayerAbilities(this); }
}
