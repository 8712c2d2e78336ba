// Stand-in for Minecraft 1.21.1's FeatureFlagSet (the connection's enabled features; none here).
package net.minecraft.world.flag;

public final class FeatureFlagSet {
    public static final FeatureFlagSet DEFAULT = new FeatureFlagSet();

    private FeatureFlagSet() {}
}
