// Stand-in for Minecraft 1.21.1's PlayerSkin (only the texture id).
package net.minecraft.client.resources;

import net.minecraft.resources.ResourceLocation;

public record PlayerSkin(ResourceLocation texture) {
}
