// Stand-in for Inventory Profiles Next's LineKt: geometry helpers on lines (whether a segment crosses a box).
package org.anti_ad.mc.common.math2d;

public final class LineKt {
    private LineKt() {
    }

    /**
     * Whether any point of the segment lies in the box's pixels: the segment is clipped to the
     * box's span on each axis in turn, and hits if something is left.
     */
    public static boolean intersects(Line line, Rectangle box) {
        if (box.width() <= 0 || box.height() <= 0) return false;
        double x0 = line.start().x(), y0 = line.start().y();
        double dx = line.end().x() - x0, dy = line.end().y() - y0;
        double[] range = {0, 1};
        return clip(-dx, x0 - box.x(), range) && clip(dx, box.x() + box.width() - 1 - x0, range)
                && clip(-dy, y0 - box.y(), range) && clip(dy, box.y() + box.height() - 1 - y0, range);
    }

    /** Narrows range (the part of the segment from 0 to 1) to where p * t <= q holds. */
    private static boolean clip(double p, double q, double[] range) {
        if (p == 0) return q >= 0;
        double t = q / p;
        if (p < 0) {
            if (t > range[1]) return false;
            range[0] = Math.max(range[0], t);
        } else {
            if (t < range[0]) return false;
            range[1] = Math.min(range[1], t);
        }
        return true;
    }
}
