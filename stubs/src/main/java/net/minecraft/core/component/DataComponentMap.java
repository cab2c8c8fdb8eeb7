// Stand-in for Minecraft's DataComponentMap: typed values keyed by component type.
package net.minecraft.core.component;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public interface DataComponentMap {
    DataComponentMap EMPTY = new Simple(Map.of());

    <T> T get(DataComponentType<? extends T> type);

    Set<DataComponentType<?>> keySet();

    static Builder builder() {
        return new Builder();
    }

    final class Builder {
        private final Map<DataComponentType<?>, Object> values = new LinkedHashMap<>();

        public <T> Builder set(DataComponentType<T> type, T value) {
            // Minecraft drops the entry when the value is null, but here it is kept, and build
            // then throws from Map.copyOf.
            values.put(type, value);
            return this;
        }

        public DataComponentMap build() {
            return new Simple(Map.copyOf(values));
        }
    }

    record Simple(Map<DataComponentType<?>, Object> values) implements DataComponentMap {
        @Override
        @SuppressWarnings("unchecked")
        public <T> T get(DataComponentType<? extends T> type) {
            return (T) values.get(type);
        }

        @Override
        public Set<DataComponentType<?>> keySet() {
            return values.keySet();
        }
    }
}
