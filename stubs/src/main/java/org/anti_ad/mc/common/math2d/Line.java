// Stand-in for Inventory Profiles Next's Line: a straight segment between two screen points.
package org.anti_ad.mc.common.math2d;

public record Line(Point start, Point end) {
    public Line(int x1, int y1, int x2, int y2) {
        this(new Point(x1, y1), new Point(x2, y2));
    }
}
