// Stand-in for Minecraft's OverlayTexture: the overlay value passed with entity geometry.
package net.minecraft.client.renderer.texture;

public final class OverlayTexture {
    /** No hurt or flash overlay. */
    public static final int NO_OVERLAY = 0;
}
