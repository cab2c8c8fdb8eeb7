// Stand-in for Inventory Profiles Next's Point: an integer screen position.
package org.anti_ad.mc.common.math2d;

public record Point(int x, int y) {
}
