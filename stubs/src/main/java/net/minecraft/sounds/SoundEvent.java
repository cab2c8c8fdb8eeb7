// Stand-in for Minecraft's SoundEvent: a sound's id and how far it carries.
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

import java.util.Optional;

public record SoundEvent(Identifier location, Optional<Float> fixedRange) {
    public static SoundEvent createVariableRangeEvent(Identifier location) {
        return new SoundEvent(location, Optional.empty());
    }

    public static SoundEvent createFixedRangeEvent(Identifier location, float range) {
        return new SoundEvent(location, Optional.of(range));
    }

    /** Variable-range sounds carry 16 blocks at volume 1 and farther when louder. */
    public float getRange(float volume) {
        return fixedRange.orElse(volume > 1.0F ? 16.0F * volume : 16.0F);
    }
}
