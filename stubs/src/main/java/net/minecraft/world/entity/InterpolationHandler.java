// Stand-in for Minecraft's InterpolationHandler: moves a client-side entity smoothly to the position the server sent, over a few ticks.
package net.minecraft.world.entity;

import net.minecraft.world.phys.Vec3;

public class InterpolationHandler {
    private static final int STEPS = 3;
    private final Entity entity;
    private int remaining;
    private Vec3 target = Vec3.ZERO;
    private float targetYRot;
    private float targetXRot;

    public InterpolationHandler(Entity entity) {
        this.entity = entity;
    }

    public void interpolateTo(Vec3 position, float yRot, float xRot) {
        target = position;
        targetYRot = yRot;
        targetXRot = xRot;
        remaining = STEPS;
    }

    public Vec3 position() {
        return remaining > 0 ? target : entity.position();
    }

    public float yRot() {
        return remaining > 0 ? targetYRot : entity.getYRot();
    }

    public float xRot() {
        return remaining > 0 ? targetXRot : entity.getXRot();
    }

    /** One tick: covers 1/remaining of the way left to the target. */
    public void interpolate() {
        if (remaining <= 0) return;
        double f = 1.0 / remaining;
        Vec3 pos = entity.position().lerp(target, f);
        float yRot = entity.getYRot() + (float) (net.minecraft.util.Mth.wrapDegrees(targetYRot - entity.getYRot()) * f);
        float xRot = entity.getXRot() + (float) ((targetXRot - entity.getXRot()) * f);
        remaining--;
        entity.setPos(pos);
        entity.setYRot(yRot);
        entity.setXRot(xRot);
    }
}
