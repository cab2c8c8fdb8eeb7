// Stand-in for Minecraft's TickRateManager: whether the game ticks as usual (nothing freezes it in this host).
package net.minecraft.world;

public class TickRateManager {
    /** Whether the game advances as usual; never frozen here. */
    public boolean runsNormally() {
        return true;
    }
}
