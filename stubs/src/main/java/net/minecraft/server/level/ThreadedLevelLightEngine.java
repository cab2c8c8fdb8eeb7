// Stand-in for Minecraft's ThreadedLevelLightEngine: the server's light engine; this host computes light on demand, so no task is ever pending.
package net.minecraft.server.level;

import java.util.concurrent.CompletableFuture;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.lighting.LevelLightEngine;

public class ThreadedLevelLightEngine extends LevelLightEngine {
    public ThreadedLevelLightEngine(Level level) {
        super(level);
    }

    /** Done once the queued light changes are applied: at once, since light is read from the blocks. */
    public CompletableFuture<?> waitForPendingTasks(int chunkX, int chunkZ) {
        return CompletableFuture.completedFuture(null);
    }

    /**
     * Does nothing in this stub; Minecraft schedules queued light work here.
     */
    public void tryScheduleUpdate() {
    }
}
