// Stand-in for Minecraft's PoseStack: a stack of position and normal matrices that renderers push, transform and pop.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class PoseStack {
    private final Deque<Pose> stack = new ArrayDeque<>();

    public PoseStack() {
        stack.push(new Pose(new Matrix4f(), new Matrix3f()));
    }

    public void pushPose() {
        stack.push(last().copy());
    }

    public void popPose() {
        if (stack.size() == 1) throw new IllegalStateException("PoseStack popped past its root");
        stack.pop();
    }

    public Pose last() {
        return stack.peek();
    }

    public void translate(float x, float y, float z) {
        last().pose.translate(x, y, z);
    }

    public void scale(float x, float y, float z) {
        last().pose.scale(x, y, z);
        // Normals take the inverse scale; a zero factor leaves that axis alone.
        last().normal.scale(x == 0 ? 1 : 1 / x, y == 0 ? 1 : 1 / y, z == 0 ? 1 : 1 / z);
    }

    public void mulPose(Quaternionf rotation) {
        last().pose.rotate(rotation);
        last().normal.rotate(rotation);
    }

    /** One entry of the stack: the position matrix and the matrix for normals. */
    public static final class Pose {
        private final Matrix4f pose;
        private final Matrix3f normal;

        Pose(Matrix4f pose, Matrix3f normal) {
            this.pose = pose;
            this.normal = normal;
        }

        public Matrix4f pose() {
            return pose;
        }

        /** Writes the transformed, normalised normal into out and returns out. */
        public Vector3f transformNormal(Vector3f normalIn, Vector3f out) {
            return normal.transform(normalIn, out).normalize();
        }

        public Pose copy() {
            return new Pose(new Matrix4f(pose), new Matrix3f(normal));
        }
    }
}
