// Stand-in for Minecraft's SynchedEntityData: an entity's synced values, their defaults and which changed since the last pack.
package net.minecraft.network.syncher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SynchedEntityData {
    /** The highest id defined so far per class; a subclass continues after its superclasses. */
    private static final Map<Class<?>, Integer> LAST_IDS = new HashMap<>();

    private final SyncedDataHolder holder;
    private final DataItem<?>[] itemsById;
    private boolean dirty;

    private SynchedEntityData(SyncedDataHolder holder, DataItem<?>[] itemsById) {
        this.holder = holder;
        this.itemsById = itemsById;
    }

    /** A new accessor for the class: the next id after those of the class and its superclasses. */
    public static synchronized <T> EntityDataAccessor<T> defineId(Class<? extends SyncedDataHolder> owner,
            EntityDataSerializer<T> serializer) {
        int id;
        if (LAST_IDS.containsKey(owner)) {
            id = LAST_IDS.get(owner) + 1;
        } else {
            id = 0;
            for (Class<?> c = owner.getSuperclass(); c != null; c = c.getSuperclass()) {
                if (LAST_IDS.containsKey(c)) {
                    id = LAST_IDS.get(c) + 1;
                    break;
                }
            }
        }
        // Ids above 254 are accepted in this stub, unlike Minecraft, which throws when a class's
        // id goes past 254.
        LAST_IDS.put(owner, id);
        return serializer.createAccessor(id);
    }

    private <T> DataItem<T> getItem(EntityDataAccessor<T> accessor) {
        @SuppressWarnings("unchecked")
        DataItem<T> item = accessor.id() < itemsById.length ? (DataItem<T>) itemsById[accessor.id()] : null;
        if (item == null) throw new IllegalArgumentException("Data id " + accessor.id() + " is not defined for " + holder);
        return item;
    }

    public <T> T get(EntityDataAccessor<T> accessor) {
        return getItem(accessor).value;
    }

    public <T> void set(EntityDataAccessor<T> accessor, T value) {
        set(accessor, value, false);
    }

    /** Changes the value; a changed (or forced) value is marked dirty and the holder is told. */
    public <T> void set(EntityDataAccessor<T> accessor, T value, boolean force) {
        DataItem<T> item = getItem(accessor);
        if (force || !java.util.Objects.equals(value, item.value)) {
            item.value = value;
            holder.onSyncedDataUpdated(accessor);
            item.dirty = true;
            dirty = true;
        }
    }

    /** The values changed since the last pack (and clears the marks); null when none changed. */
    public List<DataValue<?>> packDirty() {
        if (!dirty) return null;
        dirty = false;
        List<DataValue<?>> values = new ArrayList<>();
        for (DataItem<?> item : itemsById) {
            if (item != null && item.dirty) {
                item.dirty = false;
                values.add(item.value());
            }
        }
        return values;
    }

    /** The values that differ from their defaults (what a new observer needs); null when none. */
    public List<DataValue<?>> getNonDefaultValues() {
        List<DataValue<?>> values = null;
        for (DataItem<?> item : itemsById) {
            if (item != null && !item.isSetToDefault()) {
                if (values == null) values = new ArrayList<>();
                values.add(item.value());
            }
        }
        return values;
    }

    /** Takes values received from the other side; they are not marked dirty here. */
    public void assignValues(List<DataValue<?>> values) {
        for (DataValue<?> value : values) {
            DataItem<?> item = value.id() < itemsById.length ? itemsById[value.id()] : null;
            if (item == null) throw new IllegalStateException("Unknown data id " + value.id() + " for " + holder);
            assign(item, value);
            holder.onSyncedDataUpdated(item.accessor);
        }
        holder.onSyncedDataUpdated(values);
    }

    @SuppressWarnings("unchecked")
    private static <T> void assign(DataItem<T> item, DataValue<?> value) {
        if (item.accessor.serializer() != value.serializer())
            throw new IllegalStateException("Data id " + value.id() + " has another type");
        item.value = item.accessor.serializer().copy((T) value.value());
    }

    public static class Builder {
        private final SyncedDataHolder holder;
        private final Map<Integer, DataItem<?>> items = new HashMap<>();

        public Builder(SyncedDataHolder holder) {
            this.holder = holder;
        }

        public <T> Builder define(EntityDataAccessor<T> accessor, T value) {
            if (items.containsKey(accessor.id())) throw new IllegalArgumentException("Duplicate data id " + accessor.id());
            items.put(accessor.id(), new DataItem<>(accessor, value));
            return this;
        }

        public SynchedEntityData build() {
            // An id left undefined stays a null slot and fails only when it is used, unlike
            // Minecraft, whose build throws for any missing id.
            int size = items.keySet().stream().mapToInt(Integer::intValue).max().orElse(-1) + 1;
            DataItem<?>[] byId = new DataItem<?>[size];
            items.forEach((id, item) -> byId[id] = item);
            return new SynchedEntityData(holder, byId);
        }
    }

    public static class DataItem<T> {
        final EntityDataAccessor<T> accessor;
        final T initialValue;
        T value;
        boolean dirty;

        DataItem(EntityDataAccessor<T> accessor, T initialValue) {
            this.accessor = accessor;
            this.initialValue = initialValue;
            this.value = initialValue;
        }

        public boolean isSetToDefault() {
            return java.util.Objects.equals(initialValue, value);
        }

        DataValue<T> value() {
            return new DataValue<>(accessor.id(), accessor.serializer(), accessor.serializer().copy(value));
        }
    }

    public record DataValue<T>(int id, EntityDataSerializer<T> serializer, T value) {
    }
}
