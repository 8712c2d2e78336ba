// Stand-in for Minecraft 1.21.1's Registry: ids to values and back.
package net.minecraft.core;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class Registry<T> implements Iterable<T> {
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new HashMap<>();

    public static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) {
        // A repeated id or value just overwrites the maps here, while the game's registries throw
        // on a duplicate key.
        registry.byId.put(id, value);
        registry.byValue.put(value, id);
        return value;
    }

    public Optional<T> getOptional(ResourceLocation id) { return Optional.ofNullable(byId.get(id)); }

    public T get(ResourceLocation id) { return byId.get(id); }

    public ResourceLocation getKey(T value) { return byValue.get(value); }

    /** Throws when the value was never registered. */
    public Holder.Reference<T> holderOf(T value) {
        ResourceLocation id = byValue.get(value);
        if (id == null) throw new IllegalStateException("Unregistered: " + value);
        return new Holder.Reference<>(new ResourceKey<>(id), value);
    }

    @Override public java.util.Iterator<T> iterator() { return byId.values().iterator(); }
}
