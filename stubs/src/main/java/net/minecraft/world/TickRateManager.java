// Stand-in for Minecraft's TickRateManager: the game's tick rate and whether ticking is frozen.
package net.minecraft.world;

public class TickRateManager {
    public static final float DEFAULT_TICKRATE = 20.0F;
    private float tickrate = DEFAULT_TICKRATE;
    private boolean frozen;

    public float tickrate() {
        return tickrate;
    }

    public void setTickRate(float tickrate) {
        this.tickrate = Math.max(tickrate, 1.0F);
    }

    public long nanosecondsPerTick() {
        return (long) (1_000_000_000L / tickrate);
    }

    public boolean isFrozen() {
        return frozen;
    }

    public void setFrozen(boolean frozen) {
        this.frozen = frozen;
    }

    /** Whether the game advances as usual (not frozen). */
    public boolean runsNormally() {
        return !frozen;
    }
}
