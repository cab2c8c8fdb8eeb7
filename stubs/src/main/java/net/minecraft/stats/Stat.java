// Stand-in for Minecraft's Stat: one statistic, a stat type applied to a value (BLOCK_MINED of stone).
package net.minecraft.stats;

public final class Stat<T> {
    Stat() {
    }
}
