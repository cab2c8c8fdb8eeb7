/*
 * Lists the integer grid cells that a rotated rectangle overlaps. The rectangle belongs to a body
 * at (x, z) facing yaw, reaches from back to front along that heading and is width cells across.
 * Cells inside its axis-aligned bounding box are tested, and a cell is kept when its unit square
 * overlaps the rectangle on both grid axes and on the rectangle's forward and sideways axes.
 */
package de.zenlatec.tunnelcraft.core;

import java.util.ArrayList;
import java.util.List;

/** Grid cells covered by a rectangle of the given width and length, turned to a yaw heading. */
public final class DrillFootprint {
    public record Cell(int x, int z) {
    }

    public static List<Cell> sweep(double x, double z, double yaw, double back, double front) {
        // Width defaults to three cells.
        return sweep(x, z, yaw, back, front, 3);
    }

    public static List<Cell> sweep(double x, double z, double yaw, double back, double front, int width) {
        if (width <= 0)
            throw new IllegalArgumentException("Positive width required");
        double halfWidth = width / 2.0;
        double rad = Math.toRadians(yaw);
        // (fx, fz) is the forward unit vector for yaw, and (rx, rz) is the sideways one
        // perpendicular to it.
        double fx = -Math.sin(rad), fz = Math.cos(rad), rx = fz, rz = -fx;
        double halfLength = (front - back) / 2.0, center = (front + back) / 2.0;
        double cx = x + fx * center, cz = z + fz * center;
        double ex = Math.abs(fx) * halfLength + Math.abs(rx) * halfWidth;
        double ez = Math.abs(fz) * halfLength + Math.abs(rz) * halfWidth;
        var out = new ArrayList<Cell>();
        for (int bx = (int) Math.floor(cx - ex); bx <= (int) Math.floor(cx + ex); bx++)
            for (int bz = (int) Math.floor(cz - ez); bz <= (int) Math.floor(cz + ez); bz++) {
                double dx = bx + 0.5 - cx, dz = bz + 0.5 - cz;
                // A unit cell's half-extent projected onto either rectangle axis is the same,
                // because the sideways components are the forward ones swapped.
                double cellProjection = (Math.abs(fx) + Math.abs(fz)) * 0.5;
                // The 1e-7 margin drops cells that only touch an edge. Example: yaw 0, back 0,
                // front 2, width 3 at (0.5, 0.5) keeps x -1..1 and z 0..2, which is nine cells.
                if (Math.abs(dx) < ex + 0.5 - 1e-7 && Math.abs(dz) < ez + 0.5 - 1e-7
                        && Math.abs(dx * fx + dz * fz) < halfLength + cellProjection - 1e-7
                        && Math.abs(dx * rx + dz * rz) < halfWidth + cellProjection - 1e-7)
                    out.add(new Cell(bx, bz));
            }
        return List.copyOf(out);
    }

    private DrillFootprint() {
    }
}
