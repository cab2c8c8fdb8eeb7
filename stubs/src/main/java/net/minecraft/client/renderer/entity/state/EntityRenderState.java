// Stand-in for Minecraft's EntityRenderState: what a renderer extracted from an entity for one frame.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.world.entity.EntityType;

public class EntityRenderState {
    public EntityType<?> entityType;
    /** Interpolated position in the world. */
    public double x, y, z;
    public float boundingBoxWidth, boundingBoxHeight;
    /** Packed light: block light << 4 | sky light << 20. */
    public int lightCoords;
    /** 0 when the entity is not outlined. */
    public int outlineColor;
}
