// Stand-in for Minecraft 1.21.1's GameType: survival and creative abilities.
package net.minecraft.world.level;

import net.minecraft.world.entity.player.Abilities;

public enum GameType {
    SURVIVAL, CREATIVE;

    public void updatePlayerAbilities(Abilities abilities) {
        abilities.instabuild = this == CREATIVE;
        abilities.mayfly = this == CREATIVE;
        abilities.invulnerable = this == CREATIVE;
    }
}
