// Stand-in for Minecraft's Registry: ids <-> values for one kind of game object, with an optional default entry.
package net.minecraft.core;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final ResourceLocation defaultKey;
    private final Map<ResourceLocation, T> byLocation = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new IdentityHashMap<>();

    /** With a defaultKey, unknown ids answer the value under it and unknown values answer it. */
    public Registry(ResourceKey<? extends Registry<T>> key, ResourceLocation defaultKey) {
        this.key = key;
        this.defaultKey = defaultKey;
    }

    public ResourceKey<? extends Registry<T>> key() { return key; }

    public static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) {
        // Registration is never frozen here, unlike Minecraft's built-in registries, which reject
        // it after freezing.
        synchronized (registry) {
            if (registry.byLocation.containsKey(id) || registry.byValue.containsKey(value))
                throw new IllegalStateException("Duplicate registration of " + id + " in " + registry.key.location());
            registry.byLocation.put(id, value);
            registry.byValue.put(value, id);
        }
        return value;
    }

    public T get(ResourceLocation id) {
        T value = id == null ? null : byLocation.get(id);
        return value != null || defaultKey == null ? value : byLocation.get(defaultKey);
    }

    public ResourceLocation getKey(T value) { return byValue.getOrDefault(value, defaultKey); }

    public boolean containsKey(ResourceLocation id) { return byLocation.containsKey(id); }
}
