// Stand-in for LambDynamicLights' DynamicLightBehavior: a light source giving a light value per block inside its box.
package dev.lambdaurora.lambdynlights.api.behavior;

import net.minecraft.core.BlockPos;

public interface DynamicLightBehavior {
    /** Light (0 to 15) the source gives the block; ratio is the share of full strength, 1 here. */
    double lightAtPos(BlockPos pos, double ratio);

    /** The blocks the source can light. */
    BoundingBox getBoundingBox();

    /** True when the light values changed since the last call. */
    boolean hasChanged();

    /** Block box, corners inclusive. */
    record BoundingBox(int startX, int startY, int startZ, int endX, int endY, int endZ) {
    }
}
