// Stand-in for Minecraft's LevelTicks: a level's scheduled ticks, kept per chunk and run in due order.
package net.minecraft.world.ticks;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

public class LevelTicks<T> {
    private final Map<Long, LevelChunkTicks<T>> chunks = new HashMap<>();
    private long nextSubTick;

    /** The container of the chunk with this ChunkPos.toLong() key. */
    public LevelChunkTicks<T> chunk(long chunkKey) {
        return chunks.computeIfAbsent(chunkKey, k -> new LevelChunkTicks<>());
    }

    /** Schedules a tick delay game ticks after now; a position keeps one pending tick per type. */
    public void schedule(BlockPos pos, T type, long now, int delay) {
        if (hasScheduledTick(pos, type)) return;
        chunk(ChunkPos.asLong(pos)).schedule(new ScheduledTick<>(type, pos.immutable(), now + delay, nextSubTick++));
    }

    public boolean hasScheduledTick(BlockPos pos, T type) {
        LevelChunkTicks<T> container = chunks.get(ChunkPos.asLong(pos));
        return container != null && container.hasScheduledTick(pos, type);
    }

    /** Drops every tick scheduled inside the box. */
    public void clearArea(BoundingBox box) {
        for (LevelChunkTicks<T> container : chunks.values()) container.removeIf(t -> box.isInside(t.pos()));
    }

    /** Runs (and removes) every tick due at or before gameTime, earliest first, in scheduling order. */
    public void tick(long gameTime, BiConsumer<BlockPos, T> runner) {
        // No cap on ticks run per call, unlike Minecraft, which limits each call and leaves the
        // rest for later.
        List<ScheduledTick<T>> due = new ArrayList<>();
        for (LevelChunkTicks<T> container : chunks.values()) {
            for (ScheduledTick<T> tick : container.getAll()) if (tick.triggerTick() <= gameTime) due.add(tick);
            container.removeIf(t -> t.triggerTick() <= gameTime);
        }
        due.sort(Comparator.comparingLong((ScheduledTick<T> t) -> t.triggerTick()).thenComparingLong(ScheduledTick::subTickOrder));
        for (ScheduledTick<T> tick : due) runner.accept(tick.pos(), tick.type());
    }
}
