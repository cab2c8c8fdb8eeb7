// Stand-in for Minecraft's LevelChunkTicks: the scheduled ticks of one chunk.
package net.minecraft.world.ticks;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;

public class LevelChunkTicks<T> {
    private final List<ScheduledTick<T>> ticks = new ArrayList<>();

    /**
     * Makes ticks loaded with the chunk live from the given game time. Every chunk of this host
     * stays loaded, so its ticks are always live and there is nothing to unpack.
     */
    public void unpack(long gameTime) {
    }

    public void schedule(ScheduledTick<T> tick) {
        // Keeps duplicates, where Minecraft drops a repeated position and type.
        ticks.add(tick);
    }

    public boolean hasScheduledTick(BlockPos pos, T type) {
        return ticks.stream().anyMatch(t -> t.pos().equals(pos) && t.type() == type);
    }

    public void removeIf(Predicate<ScheduledTick<T>> predicate) {
        ticks.removeIf(predicate);
    }

    public List<ScheduledTick<T>> getAll() {
        return List.copyOf(ticks);
    }
}
