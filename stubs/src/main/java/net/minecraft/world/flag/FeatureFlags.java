// Stand-in for Minecraft's FeatureFlags: the feature set content is enabled under (only vanilla here).
package net.minecraft.world.flag;

import java.util.Set;

public final class FeatureFlags {
    public static final FeatureFlagSet VANILLA_SET = new FeatureFlagSet(Set.of("minecraft:vanilla"));
    public static final FeatureFlagSet DEFAULT_FLAGS = VANILLA_SET;

    private FeatureFlags() {
    }
}
