// Stand-in for Minecraft's ResourceKey: an id together with the id of the registry it belongs to.
package net.minecraft.resources;

import net.minecraft.core.Registry;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ResourceKey<T> {
    private static final Map<String, ResourceKey<?>> KEYS = new ConcurrentHashMap<>();
    private final Identifier registry;
    private final Identifier identifier;

    private ResourceKey(Identifier registry, Identifier identifier) {
        this.registry = registry;
        this.identifier = identifier;
    }

    /** Keys are interned: the same registry and id give the same instance. */
    @SuppressWarnings("unchecked")
    private static <T> ResourceKey<T> intern(Identifier registry, Identifier identifier) {
        return (ResourceKey<T>) KEYS.computeIfAbsent(registry + " / " + identifier, k -> new ResourceKey<>(registry, identifier));
    }

    public static <T> ResourceKey<T> create(ResourceKey<? extends Registry<T>> registryKey, Identifier identifier) {
        return intern(registryKey.identifier, identifier);
    }

    public static <T> ResourceKey<Registry<T>> createRegistryKey(Identifier identifier) {
        return intern(Identifier.withDefaultNamespace("root"), identifier);
    }

    public Identifier identifier() {
        return identifier;
    }

    public Identifier registry() {
        return registry;
    }

    public boolean isFor(ResourceKey<? extends Registry<?>> registryKey) {
        return registry.equals(registryKey.identifier());
    }

    @Override
    public String toString() {
        return "ResourceKey[" + registry + " / " + identifier + "]";
    }
}
