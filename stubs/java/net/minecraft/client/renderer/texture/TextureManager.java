// Stand-in for Minecraft 1.21.1's TextureManager: textures by id, loaded from assets/<ns>/<path> on the
// class path the first time they are drawn, or registered at run time.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class TextureManager {
    private final Map<ResourceLocation, DynamicTexture> byPath = new HashMap<>();
    private final Map<String, Integer> prefixRegister = new HashMap<>();

    /** Null when no such texture exists. */
    public DynamicTexture getTexture(ResourceLocation id) {
        if (!byPath.containsKey(id)) byPath.put(id, load(id));
        return byPath.get(id);
    }

    private static DynamicTexture load(ResourceLocation id) {
        try (InputStream in = TextureManager.class.getResourceAsStream("/assets/" + id.getNamespace() + "/" + id.getPath())) {
            return in == null ? null : new DynamicTexture(NativeImage.read(in));
        } catch (Exception e) {
            return null;
        }
    }

    public void register(ResourceLocation id, DynamicTexture texture) { byPath.put(id, texture); }

    public ResourceLocation register(String name, DynamicTexture texture) {
        int n = prefixRegister.merge(name, 1, Integer::sum);
        ResourceLocation id = ResourceLocation.withDefaultNamespace("dynamic/" + name + "_" + n);
        register(id, texture);
        return id;
    }

    public void release(ResourceLocation id) {
        DynamicTexture texture = byPath.remove(id);
        if (texture != null) texture.close();
    }
}
