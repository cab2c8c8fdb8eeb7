// Stand-in for Minecraft's AbstractTickableSoundInstance: a sound whose volume, pitch and position its own tick updates, until it stops itself.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public abstract class AbstractTickableSoundInstance implements SoundInstance {
    protected final SoundEvent sound;
    protected float volume = 1;
    protected float pitch = 1;
    protected double x, y, z;
    protected boolean looping;
    protected int delay;
    private boolean stopped;

    protected AbstractTickableSoundInstance(SoundEvent sound, SoundSource source, RandomSource random) {
        // source and random are dropped here; Minecraft keeps both.
        this.sound = sound;
    }

    /** Called by the sound manager once per client tick while the sound plays. */
    public abstract void tick();

    public boolean isStopped() {
        return stopped;
    }

    protected final void stop() {
        stopped = true;
    }

    @Override public SoundEvent getSound() { return sound; }
    @Override public float getVolume() { return volume; }
    @Override public boolean isLooping() { return looping; }
    @Override public int getDelay() { return delay; }
}
