/*
 * Defines the client config spec with one "audio" section holding engine and drill volumes, each
 * limited to 0 to 100, builds it once when the class loads and turns the selected volume into a
 * gain factor.
 */
package de.zenlatec.tunnelcraft.client;

import net.neoforged.neoforge.common.ModConfigSpec;

final class ClientSettings {
    static final ModConfigSpec SPEC;
    static final ModConfigSpec.IntValue ENGINE_VOLUME;
    static final ModConfigSpec.IntValue DRILL_VOLUME;

    static {
        final ModConfigSpec.Builder b = new ModConfigSpec.Builder();
        b.push("audio");
        ENGINE_VOLUME = b.comment("Engine volume: 0=mute, 50=original volume, 100=double amplitude.")
                .defineInRange("engineVolume", 50, 0, 100);
        DRILL_VOLUME = b.comment("Drill volume: 0=mute, 50=original volume, 100=double amplitude.")
                .defineInRange("drillVolume", 50, 0, 100);
        b.pop();
        SPEC = b.build();
    }

    /**
     * Dividing by 50 maps the default of 50 to gain 1.0, 100 to 2.0 and 0 to silence; passing true
     * reads the drill volume instead of the engine volume.
     */
    static float soundGain(final boolean drilling) {
        return (drilling ? DRILL_VOLUME : ENGINE_VOLUME).get() / 50f;
    }
}
