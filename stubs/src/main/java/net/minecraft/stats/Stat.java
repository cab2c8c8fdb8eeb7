// Stand-in for Minecraft's Stat: one statistic, a stat type applied to a value (BLOCK_MINED of stone).
package net.minecraft.stats;

public final class Stat<T> {
    private final StatType<T> type;
    private final T value;

    Stat(StatType<T> type, T value) {
        this.type = type;
        this.value = value;
    }

    public StatType<T> getType() {
        return type;
    }

    public T getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "Stat{" + type.getName() + ":" + value + "}";
    }
}
