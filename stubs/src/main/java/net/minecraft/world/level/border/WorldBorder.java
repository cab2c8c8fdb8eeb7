// Stand-in for Minecraft's WorldBorder: the vanilla default border, a square around 0, 0.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;

public class WorldBorder {
    private static final double HALF_SIZE = 5.9999968E7 / 2;

    public boolean isWithinBounds(BlockPos pos) {
        return pos.getX() >= -HALF_SIZE && pos.getX() + 1 <= HALF_SIZE && pos.getZ() >= -HALF_SIZE && pos.getZ() + 1 <= HALF_SIZE;
    }
}
