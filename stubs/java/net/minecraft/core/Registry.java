// Stand-in for Minecraft's Registry: ids <-> values for one kind of game object, with an optional default entry.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class Registry<T> implements Iterable<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final ResourceLocation defaultKey;
    private final Map<ResourceLocation, T> byLocation = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new IdentityHashMap<>();
    private final List<T> byId = new ArrayList<>();

    /** A registry; when defaultKey is not null, unknown ids answer the value under it and unknown values its key. */
    public Registry(ResourceKey<? extends Registry<T>> key, ResourceLocation defaultKey) {
        this.key = key;
        this.defaultKey = defaultKey;
    }

    public ResourceKey<? extends Registry<T>> key() { return key; }

    public static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) {
        return registry.register(id, value);
    }

    public static <V, T extends V> T register(Registry<V> registry, String id, T value) {
        return registry.register(ResourceLocation.parse(id), value);
    }

    public synchronized <V extends T> V register(ResourceLocation id, V value) {
        if (byLocation.containsKey(id)) throw new IllegalStateException("Duplicate registration of " + id + " in " + key.location());
        if (byValue.containsKey(value)) throw new IllegalStateException("Value registered twice in " + key.location() + ": " + id + " and " + byValue.get(value));
        byLocation.put(id, value);
        byValue.put(value, id);
        byId.add(value);
        return value;
    }

    public T get(ResourceLocation id) {
        T value = id == null ? null : byLocation.get(id);
        return value != null || defaultKey == null ? value : byLocation.get(defaultKey);
    }

    public T get(ResourceKey<T> id) { return id == null ? null : get(id.location()); }

    public ResourceLocation getKey(T value) {
        ResourceLocation id = byValue.get(value);
        return id != null ? id : defaultKey;
    }

    public boolean containsKey(ResourceLocation id) { return byLocation.containsKey(id); }

    public boolean containsKey(ResourceKey<T> id) { return byLocation.containsKey(id.location()); }

    public Set<ResourceLocation> keySet() { return java.util.Collections.unmodifiableSet(byLocation.keySet()); }

    public int getId(T value) { return byId.indexOf(value); }

    public T byId(int id) { return id >= 0 && id < byId.size() ? byId.get(id) : null; }

    public int size() { return byId.size(); }

    public Stream<T> stream() { return List.copyOf(byId).stream(); }

    @Override
    public Iterator<T> iterator() { return List.copyOf(byId).iterator(); }

    @Override
    public String toString() { return "Registry[" + key.location() + "]"; }
}
