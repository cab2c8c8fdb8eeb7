package de.zenlatec.tunnelcraft.core;

import java.util.ArrayList;
import java.util.List;

/** Geometry functions for the tunnel. */
public final class TunnelGeometry {
    public record Cell(int x, int y, int z) {
    }

    /** Returns the cells of the 3-wide, 3-high tunnel face ahead of the given block, one higher or lower by the slope. */
    public static List<Cell> face(int x, int y, int z, int dx, int dz, int slope) {
        // Exactly one of dx, dz must be ±1.
        if (Math.abs(dx) + Math.abs(dz) != 1 || slope < -1 || slope > 1)
            throw new IllegalArgumentException("Cardinal heading and slope -1..1 required");
        var cells = new ArrayList<Cell>();
        // Slope 1 gives heights 0..3 and slope -1 gives -1..2, so four cells per column.
        int low = Math.min(0, slope), high = 2 + Math.max(0, slope);
        for (int lateral = -1; lateral <= 1; lateral++)
            for (int h = low; h <= high; h++)
                cells.add(new Cell(x + dx - dz * lateral, y + h, z + dz + dx * lateral));
        return List.copyOf(cells);
    }

    public static int slots(int base, int perUpgrade, int upgrades, int maximum) {
        // Never fewer than 9 slots and never above maximum; negative upgrades count as zero. With
        // base 9, 9 per upgrade and 2 upgrades: 27.
        return Math.min(maximum, Math.max(9, base + perUpgrade * Math.max(0, upgrades)));
    }

    private TunnelGeometry() {
    }
}
