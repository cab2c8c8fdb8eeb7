// Stand-in for Minecraft's Orientation: the direction a neighbour update travels; this host passes none (null).
package net.minecraft.world.level.redstone;

public final class Orientation {
    private Orientation() {
    }
}
