// Stand-in for Minecraft's VoxelShape: a block shape as a list of boxes (block-local or moved into the world).
package net.minecraft.world.phys.shapes;

import java.util.List;

import net.minecraft.world.phys.AABB;

public class VoxelShape {
    private final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) {
        this.boxes = List.copyOf(boxes);
    }

    public boolean isEmpty() {
        return boxes.isEmpty();
    }

    public List<AABB> toAabbs() {
        return boxes;
    }

    public VoxelShape move(double dx, double dy, double dz) {
        return new VoxelShape(boxes.stream().map(b -> b.move(dx, dy, dz)).toList());
    }

    /** The box around all parts; throws for an empty shape. */
    public AABB bounds() {
        if (boxes.isEmpty()) throw new UnsupportedOperationException("No bounds for empty shape.");
        AABB result = boxes.getFirst();
        for (AABB box : boxes) result = result.minmax(box);
        return result;
    }

    public double min(net.minecraft.core.Direction.Axis axis) {
        if (boxes.isEmpty()) return Double.POSITIVE_INFINITY;
        AABB b = bounds();
        return switch (axis) { case X -> b.minX; case Y -> b.minY; case Z -> b.minZ; };
    }

    public double max(net.minecraft.core.Direction.Axis axis) {
        if (boxes.isEmpty()) return Double.NEGATIVE_INFINITY;
        AABB b = bounds();
        return switch (axis) { case X -> b.maxX; case Y -> b.maxY; case Z -> b.maxZ; };
    }

    @Override
    public String toString() {
        return "VoxelShape" + boxes;
    }
}
