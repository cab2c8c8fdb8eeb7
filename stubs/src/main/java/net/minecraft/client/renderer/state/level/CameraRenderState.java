// Stand-in for Minecraft's CameraRenderState: where the camera is and where it looks for one frame.
package net.minecraft.client.renderer.state.level;

import net.minecraft.world.phys.Vec3;

public class CameraRenderState {
    public Vec3 pos = Vec3.ZERO;
    /** Yaw and pitch in degrees, as an entity's getYRot / getXRot. */
    public float yRot;
    public float xRot;

    /** Unit vector the camera looks along; yaw 0 faces +Z. */
    public Vec3 forward() {
        double yaw = Math.toRadians(yRot), pitch = Math.toRadians(xRot);
        return new Vec3(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }
}
