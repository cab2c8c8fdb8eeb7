// Stand-in for Minecraft's WorldBorder: a square border around a centre.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;

public class WorldBorder {
    private double centerX;
    private double centerZ;
    private double size = 5.9999968E7;

    public double getMinX() {
        return centerX - size / 2;
    }

    public double getMaxX() {
        return centerX + size / 2;
    }

    public double getMinZ() {
        return centerZ - size / 2;
    }

    public double getMaxZ() {
        return centerZ + size / 2;
    }

    public double getSize() {
        return size;
    }

    public void setSize(double size) {
        this.size = size;
    }

    public void setCenter(double x, double z) {
        centerX = x;
        centerZ = z;
    }

    public boolean isWithinBounds(BlockPos pos) {
        return isWithinBounds(pos.getX(), pos.getZ(), pos.getX() + 1, pos.getZ() + 1);
    }

    public boolean isWithinBounds(double x, double z) {
        return x >= getMinX() && x < getMaxX() && z >= getMinZ() && z < getMaxZ();
    }

    public boolean isWithinBounds(AABB box) {
        return isWithinBounds(box.minX, box.minZ, box.maxX, box.maxZ);
    }

    private boolean isWithinBounds(double minX, double minZ, double maxX, double maxZ) {
        return minX >= getMinX() && maxX <= getMaxX() && minZ >= getMinZ() && maxZ <= getMaxZ();
    }
}
