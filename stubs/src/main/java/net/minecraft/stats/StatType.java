// Stand-in for Minecraft's StatType: a family of statistics, one per value (a block, an item).
package net.minecraft.stats;

import java.util.IdentityHashMap;
import java.util.Map;

public final class StatType<T> {
    private final Map<T, Stat<T>> stats = new IdentityHashMap<>();

    /** The same Stat object each time for the same value. */
    public synchronized Stat<T> get(T value) {
        return stats.computeIfAbsent(value, v -> new Stat<>());
    }
}
