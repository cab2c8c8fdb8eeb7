// Stand-in for Minecraft's RegistryAccess: the registries a level or connection sees.
package net.minecraft.core;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

import java.util.Optional;

public interface RegistryAccess extends HolderLookup.Provider {
    /** All registries of the host (built-in and data ones such as enchantments) in BuiltInRegistries. */
    RegistryAccess.Frozen BUILTIN = new Frozen();

    <T> Optional<Registry<T>> lookup(ResourceKey<? extends Registry<? extends T>> registryKey);

    default <T> Registry<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> registryKey) {
        return this.<T>lookup(registryKey).orElseThrow(() -> new IllegalStateException("Missing registry " + registryKey));
    }

    final class Frozen implements RegistryAccess {
        private Frozen() {
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T> Optional<Registry<T>> lookup(ResourceKey<? extends Registry<? extends T>> registryKey) {
            BuiltInRegistries.bootstrapData();
            return Optional.ofNullable((Registry<T>) BuiltInRegistries.REGISTRY.getValue(registryKey.identifier()));
        }
    }
}
