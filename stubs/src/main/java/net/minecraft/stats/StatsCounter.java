// Stand-in for Minecraft's StatsCounter: a player's statistic values.
package net.minecraft.stats;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.player.Player;

public class StatsCounter {
    private final Map<Stat<?>, Integer> values = new HashMap<>();

    public void increment(Player player, Stat<?> stat, int amount) {
        setValue(player, stat, (int) Math.min(Integer.MAX_VALUE, (long) getValue(stat) + amount));
    }

    public void setValue(Player player, Stat<?> stat, int value) {
        values.put(stat, value);
    }

    public int getValue(Stat<?> stat) {
        return values.getOrDefault(stat, 0);
    }
}
