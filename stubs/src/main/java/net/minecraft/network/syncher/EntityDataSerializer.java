// Stand-in for Minecraft's EntityDataSerializer: how a synced value type is copied between sides.
package net.minecraft.network.syncher;

public interface EntityDataSerializer<T> {
    /** A copy a receiver may keep (values that are immutable are returned as they are). */
    default T copy(T value) {
        return value;
    }

    default EntityDataAccessor<T> createAccessor(int id) {
        return new EntityDataAccessor<>(id, this);
    }
}
