// Stand-in for Minecraft 1.21.1's RegistryAccess: handed to registry-aware buffers; the stand-in
// codecs read the built-in registries.
package net.minecraft.core;

public interface RegistryAccess {
    RegistryAccess EMPTY = new RegistryAccess() {};
}
