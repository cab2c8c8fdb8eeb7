// Stand-in for Minecraft's EntityDimensions: an entity's hitbox width and height and its eye height.
package net.minecraft.world.entity;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public record EntityDimensions(float width, float height, float eyeHeight) {
    /** Eyes at 85 % of the height unless set otherwise. */
    public static EntityDimensions scalable(float width, float height) {
        return new EntityDimensions(width, height, height * 0.85F);
    }

    public EntityDimensions withEyeHeight(float eyeHeight) {
        return new EntityDimensions(width, height, eyeHeight);
    }

    /** The box with its bottom centre at pos. */
    public AABB makeBoundingBox(Vec3 pos) {
        double half = width / 2.0;
        return new AABB(pos.x - half, pos.y, pos.z - half, pos.x + half, pos.y + height, pos.z + half);
    }
}
