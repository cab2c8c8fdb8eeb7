// Stand-in for Minecraft's Registry: ids <-> values in insertion order, with a holder per entry.
package net.minecraft.core;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

/**
 * Unlike Minecraft's registries, this one is never frozen, so entries can be added at any time and
 * intrusive holders that never get bound are never reported.
 */
public class Registry<T> implements HolderLookup.RegistryLookup<T>, Iterable<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<Identifier, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final Map<T, Holder.Reference<T>> intrusive = new IdentityHashMap<>();
    private final List<Holder.Reference<T>> byIndex = new ArrayList<>();
    private final Map<T, Integer> index = new IdentityHashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    @Override
    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    public static <V, T extends V> T register(Registry<V> registry, Identifier id, T value) {
        return register(registry, ResourceKey.create(registry.key(), id), value);
    }

    public static <V, T extends V> T register(Registry<V> registry, ResourceKey<V> key, T value) {
        registry.add(key, value);
        return value;
    }

    /** Adds the entry; throws if the id or the value is already registered. */
    public synchronized Holder.Reference<T> add(ResourceKey<T> key, T value) {
        if (!key.isFor(this.key)) throw new IllegalArgumentException(key + " is not for registry " + this.key);
        if (byId.containsKey(key.identifier())) throw new IllegalStateException("Duplicate id " + key);
        if (byValue.containsKey(value)) throw new IllegalStateException("Value registered twice: " + key + " " + value);
        Holder.Reference<T> holder = intrusive.remove(value);
        if (holder == null) holder = new Holder.Reference<>(this, key, value);
        holder.bind(key, value);
        byId.put(key.identifier(), holder);
        byValue.put(value, holder);
        index.put(value, byIndex.size());
        byIndex.add(holder);
        return holder;
    }

    /**
     * The holder a value keeps from construction on (items, blocks, entity types); registration
     * binds its key later.
     */
    public synchronized Holder.Reference<T> createIntrusiveHolder(T value) {
        // Any registry here may make intrusive holders, while in Minecraft only registries built
        // for them can and the others throw.
        Holder.Reference<T> registered = byValue.get(value);
        if (registered != null) return registered;
        return intrusive.computeIfAbsent(value, v -> new Holder.Reference<>(this, null, v));
    }

    public Identifier getKey(T value) {
        Holder.Reference<T> holder = byValue.get(value);
        return holder == null ? null : holder.key().identifier();
    }

    public T getValue(Identifier id) {
        Holder.Reference<T> holder = byId.get(id);
        return holder == null ? null : holder.value();
    }

    public boolean containsKey(Identifier id) {
        return byId.containsKey(id);
    }

    public Set<Identifier> keySet() {
        return java.util.Collections.unmodifiableSet(byId.keySet());
    }

    public Stream<T> stream() {
        return byIndex.stream().map(Holder.Reference::value);
    }

    @Override
    public Iterator<T> iterator() {
        return stream().iterator();
    }

    public int size() {
        return byIndex.size();
    }

    /** The numeric id: the position in registration order, -1 when absent. */
    public int getId(T value) {
        Integer i = index.get(value);
        return i == null ? -1 : i;
    }

    public T byId(int id) {
        return id < 0 || id >= byIndex.size() ? null : byIndex.get(id).value();
    }

    @Override
    public Optional<Holder.Reference<T>> get(ResourceKey<T> key) {
        return key.isFor(this.key) ? get(key.identifier()) : Optional.empty();
    }

    public Optional<Holder.Reference<T>> get(Identifier id) {
        return Optional.ofNullable(byId.get(id));
    }

    @Override
    public String toString() {
        return "Registry[" + key.identifier() + "]";
    }
}
