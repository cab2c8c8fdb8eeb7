// Stand-in for Minecraft's PatchedDataComponentMap: a prototype map with per-stack changes.
package net.minecraft.core.component;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

public final class PatchedDataComponentMap implements DataComponentMap {
    private final DataComponentMap prototype;
    /** Changed components; an empty Optional removes the prototype's value. */
    private final Map<DataComponentType<?>, Optional<?>> patch;

    public PatchedDataComponentMap(DataComponentMap prototype) {
        this(prototype, new HashMap<>());
    }

    private PatchedDataComponentMap(DataComponentMap prototype, Map<DataComponentType<?>, Optional<?>> patch) {
        this.prototype = prototype;
        this.patch = patch;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        Optional<?> changed = patch.get(type);
        return changed != null ? (T) changed.orElse(null) : prototype.get(type);
    }

    @Override
    public Set<DataComponentType<?>> keySet() {
        Set<DataComponentType<?>> keys = new LinkedHashSet<>(prototype.keySet());
        patch.forEach((type, value) -> {
            if (value.isPresent()) keys.add(type); else keys.remove(type);
        });
        return keys;
    }

    public <T> T set(DataComponentType<T> type, T value) {
        T old = get(type);
        // Here a null value always records a removal, even when the prototype lacks the component,
        // while Minecraft just drops the patch entry in that case, so patches and equals can
        // differ.
        if (value == null) patch.put(type, Optional.empty());
        else if (Objects.equals(value, prototype.get(type))) patch.remove(type);
        else patch.put(type, Optional.of(value));
        return old;
    }

    public <T> T remove(DataComponentType<? extends T> type) {
        T old = get(type);
        if (prototype.get(type) != null) patch.put(type, Optional.empty()); else patch.remove(type);
        return old;
    }

    public PatchedDataComponentMap copy() {
        return new PatchedDataComponentMap(prototype, new HashMap<>(patch));
    }

    /** The changes against the prototype; stacks with equal patches carry equal components. */
    public Map<DataComponentType<?>, Optional<?>> patch() {
        return Map.copyOf(patch);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PatchedDataComponentMap other && prototype.equals(other.prototype) && patch.equals(other.patch);
    }

    @Override
    public int hashCode() {
        return patch.hashCode();
    }
}
