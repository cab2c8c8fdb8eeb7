// Stand-in for Minecraft's ServerChunkCache: the server level's chunk source (every chunk loaded) and its light engine.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.chunk.LevelChunk;

public class ServerChunkCache {
    private final ServerLevel level;

    public ServerChunkCache(ServerLevel level) {
        this.level = level;
    }

    public ThreadedLevelLightEngine getLightEngine() {
        return (ThreadedLevelLightEngine) level.getLightEngine();
    }

    public LevelChunk getChunk(int x, int z) {
        return level.getChunkAt(new BlockPos(x << 4, 0, z << 4));
    }

    public boolean hasChunk(int x, int z) {
        return true;
    }

    public ServerLevel getLevel() {
        return level;
    }
}
