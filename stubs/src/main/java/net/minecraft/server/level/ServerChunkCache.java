// Stand-in for Minecraft's ServerChunkCache: the server level's chunk source; here only the way to its light engine.
package net.minecraft.server.level;

public class ServerChunkCache {
    private final ServerLevel level;

    public ServerChunkCache(ServerLevel level) {
        this.level = level;
    }

    public ThreadedLevelLightEngine getLightEngine() {
        return (ThreadedLevelLightEngine) level.getLightEngine();
    }
}
