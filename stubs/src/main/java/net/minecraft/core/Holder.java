// Stand-in for Minecraft's Holder: a reference to a (registered) value.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.tags.TagLoader;

import java.util.Optional;

public interface Holder<T> {
    T value();

    /** Whether the value is in the tag (tags come from data/<ns>/tags/... on the classpath). */
    default boolean is(TagKey<T> tag) {
        return TagLoader.contains(tag, value());
    }

    Optional<ResourceKey<T>> unwrapKey();

    default String getRegisteredName() {
        return unwrapKey().map(k -> k.identifier().toString()).orElse("[unregistered]");
    }

    /** A registry entry: its key and value. Intrusive ones exist before registration binds them. */
    final class Reference<T> implements Holder<T> {
        private final Registry<T> owner;
        private ResourceKey<T> key;
        private T value;

        Reference(Registry<T> owner, ResourceKey<T> key, T value) {
            this.owner = owner;
            this.key = key;
            this.value = value;
        }

        void bind(ResourceKey<T> key, T value) {
            if (this.key != null && this.key != key)
                throw new IllegalStateException("Holder " + this.key + " already bound, cannot bind " + key);
            this.key = key;
            this.value = value;
        }

        public ResourceKey<T> key() {
            if (key == null) throw new IllegalStateException("Unregistered holder of " + value + " in " + owner.key());
            return key;
        }

        @Override
        public T value() {
            if (value == null) throw new IllegalStateException("Unbound holder " + key);
            return value;
        }

        @Override
        public Optional<ResourceKey<T>> unwrapKey() {
            return Optional.ofNullable(key);
        }

        @Override
        public String toString() {
            return "Reference{" + key + "=" + value + "}";
        }
    }
}
