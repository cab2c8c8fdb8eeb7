// Stand-in for Minecraft's SoundInstance: one sound the client plays (event, volume, looping, start delay).
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.RandomSource;

public interface SoundInstance {
    static RandomSource createUnseededRandom() {
        return RandomSource.create();
    }

    SoundEvent getSound();

    float getVolume();

    boolean isLooping();

    /** Ticks to wait before the sound starts. */
    int getDelay();

    /** Whether the sound may start while its volume is 0. */
    default boolean canStartSilent() {
        return false;
    }

    /** Whether the sound may be heard now; the sound manager does not start it while false. */
    default boolean canPlaySound() {
        return true;
    }
}
