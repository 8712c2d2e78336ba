// Stand-in for Minecraft 1.21.1's Abilities (instabuild = creative).
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean invulnerable;
    public boolean mayfly;
    public boolean instabuild;
    public boolean mayBuild = true;
}
