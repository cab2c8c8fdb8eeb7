// Stand-in for Inventory Profiles Next's Rectangle: an integer screen box (position and size) covering pixels x..x+width-1.
package org.anti_ad.mc.common.math2d;

public record Rectangle(int x, int y, int width, int height) {
    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }
}
