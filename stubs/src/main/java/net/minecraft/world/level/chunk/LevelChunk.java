// Stand-in for Minecraft's LevelChunk: a view of one 16x16 column of a level (every chunk is loaded).
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.ticks.LevelChunkTicks;

public class LevelChunk {
    private final Level level;
    private final ChunkPos pos;

    public LevelChunk(Level level, ChunkPos pos) {
        this.level = level;
        this.pos = pos;
    }

    /** The scheduled block ticks of this chunk. */
    public LevelChunkTicks<Block> getBlockTicks() {
        return level.getBlockTicks().chunk(pos.toLong());
    }
}
