// Stand-in for NeoForge's DeferredHolder: a registry entry known by id before it is registered.
package net.neoforged.neoforge.registries;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

import java.util.Optional;
import java.util.function.Supplier;

public class DeferredHolder<R, T extends R> implements Holder<R>, Supplier<T> {
    protected final ResourceKey<R> key;
    private Holder.Reference<R> holder;

    protected DeferredHolder(ResourceKey<R> key) {
        this.key = key;
    }

    public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<? extends Registry<R>> registryKey, Identifier id) {
        return new DeferredHolder<>(ResourceKey.create(registryKey, id));
    }

    /** The registered value; throws before registration. */
    @Override
    @SuppressWarnings("unchecked")
    public T get() {
        return (T) delegate().value();
    }

    @Override
    public R value() {
        return get();
    }

    @SuppressWarnings("unchecked")
    private Holder.Reference<R> delegate() {
        if (holder == null) {
            Registry<R> registry = (Registry<R>) BuiltInRegistries.REGISTRY.getValue(key.registry());
            if (registry == null) throw new IllegalStateException("Unknown registry " + key.registry() + " for " + key);
            holder = registry.get(key).orElseThrow(() -> new IllegalStateException("Registry entry not present: " + key.identifier()));
        }
        return holder;
    }

    public Identifier getId() {
        return key.identifier();
    }

    @Override
    public Optional<ResourceKey<R>> unwrapKey() {
        return Optional.of(key);
    }

    @Override
    public boolean equals(Object o) {
        // Matches only another DeferredHolder with the same key, whereas NeoForge's holder also
        // equals a vanilla reference holder of that key.
        return o instanceof DeferredHolder<?, ?> other && key == other.key;
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public String toString() {
        return "DeferredHolder{" + key + "}";
    }
}
