// Stand-in for Minecraft's SoundManager: keeps the sounds playing, ticks tickable ones and drops them when they stop (no audio output).
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
    /** Playing sounds with the ticks left before each starts (its delay). */
    private final Map<SoundInstance, Integer> playing = new LinkedHashMap<>();

    /**
     * Starts a sound unless it may not be heard now, or is silent and may not start silent. A
     * sound already playing is left as it is.
     */
    public void play(SoundInstance sound) {
        if (playing.containsKey(sound)) return;
        if (!sound.canPlaySound()) return;
        if (sound.getVolume() <= 0 && !sound.canStartSilent()) return;
        if (sound instanceof AbstractTickableSoundInstance tickable && tickable.isStopped()) return;
        playing.put(sound, Math.max(0, sound.getDelay()));
    }

    public void stop(SoundInstance sound) {
        playing.remove(sound);
    }

    public boolean isActive(SoundInstance sound) {
        return playing.containsKey(sound);
    }

    /**
     * Host, once per client tick: counts down delays, ticks tickable sounds and drops stopped
     * ones. Without audio there is no clip length, so a sound that does not loop ends after the
     * tick it started in.
     */
    public void tick() {
        for (SoundInstance sound : new ArrayList<>(playing.keySet())) {
            int wait = playing.get(sound);
            if (wait > 0) {
                playing.put(sound, wait - 1);
                continue;
            }
            if (sound instanceof AbstractTickableSoundInstance tickable) {
                tickable.tick();
                if (tickable.isStopped()) {
                    playing.remove(sound);
                    continue;
                }
            }
            if (!sound.isLooping()) playing.remove(sound);
        }
    }

    /** The sounds playing now, in the order they started. */
    public List<SoundInstance> getPlaying() {
        return List.copyOf(playing.keySet());
    }
}
