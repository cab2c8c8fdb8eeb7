/*
 * Builds a closed, faceted drill-head mesh once per instance by sweeping a depth-and-radius
 * profile around the Z axis in twelve steps. createFaces relies on point for ring coordinates and
 * on addFace for normals and corner UVs. render then passes each quad's four vertices through the
 * caller's pose into a vertex consumer.
 */
package de.zenlatec.tunnelcraft.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.geom.ModelPart;

import org.joml.Vector3f;

/** Closed, faceted drill head mesh built by revolving a radius profile around the Z axis. */
final class DrillHeadModel {
    private static final int SIDES = 12;
    /**
     * Each pair is {depth, radius}, with depth turned into negative Z, so the head reaches toward
     * -Z and narrows from radius 10 to 1.4 at depth 27.
     */
    private static final float[][] PROFILE = {
            {0f, 9.4f}, {0.6f, 10f}, {6f, 10f}, {8f, 7f}, {14f, 7f},
            {16f, 4.5f}, {21f, 4.5f}, {23f, 2.5f}, {26f, 2.5f}, {27f, 1.4f}
    };
    private final List<ModelPart.Polygon> faces = createFaces();

    void render(PoseStack.Pose pose, VertexConsumer consumer, int light, int overlay, int color) {
        Vector3f position = new Vector3f();
        Vector3f normal = new Vector3f();
        for (ModelPart.Polygon face : faces) {
            pose.transformNormal(face.normal(), normal);
            for (ModelPart.Vertex original : face.vertices()) {
                pose.pose().transformPosition(original.worldX(), original.worldY(), original.worldZ(), position);
                consumer.addVertex(position.x(), position.y(), position.z(), color,
                        original.u(), original.v(), overlay, light, normal.x(), normal.y(), normal.z());
            }
        }
    }

    private static List<ModelPart.Polygon> createFaces() {
        List<ModelPart.Polygon> result = new ArrayList<>();
        for (int ring = 0; ring < PROFILE.length - 1; ring++) {
            for (int side = 0; side < SIDES; side++) {
                // Neighbouring rings and sides form one quad, and side + 1 equal to SIDES lands on
                // side 0's angle, so 9 bands of 12 sides give 108 quads.
                Vector3f a = point(ring, side + 1), b = point(ring, side);
                Vector3f c = point(ring + 1, side), d = point(ring + 1, side + 1);
                addFace(result, a, b, c, d);
            }
        }
        for (int side = 0; side < SIDES; side++) {
            // Cap faces repeat one vertex and so act as triangles: the back fan closes ring 0 at Z
            // 0 toward the axis, and the tip fan closes the last ring at a point on the axis.
            addFace(result, new Vector3f(0, 0, 0), point(0, side), point(0, side + 1), new Vector3f(0, 0, 0));
            int last = PROFILE.length - 1;
            Vector3f tip = new Vector3f(0, 0, -PROFILE[last][0]);
            addFace(result, tip, point(last, side + 1), point(last, side), tip);
        }
        return List.copyOf(result);
    }

    private static Vector3f point(int ring, int side) {
        // The π/12 term turns every vertex by 15 degrees, so side 0 sits at 15° and side 1 at 45°.
        double angle = Math.PI * 2 * side / SIDES + Math.PI / 12;
        return new Vector3f((float) Math.cos(angle) * PROFILE[ring][1], (float) Math.sin(angle) * PROFILE[ring][1], -PROFILE[ring][0]);
    }

    private static void addFace(List<ModelPart.Polygon> result, Vector3f a, Vector3f b, Vector3f c, Vector3f d) {
        // The normal is (b - a) × (c - a), so vertex order decides which way a face points; in the
        // cap fans a repeats as d, but b and c lie at different angles, so the product stays
        // non-zero.
        Vector3f normal = new Vector3f(b).sub(a).cross(new Vector3f(c).sub(a)).normalize();
        result.add(new ModelPart.Polygon(new ModelPart.Vertex[]{
                vertex(a, 0, 0), vertex(b, 1, 0), vertex(c, 1, 1), vertex(d, 0, 1)
        }, normal));
    }

    private static ModelPart.Vertex vertex(Vector3f point, float u, float v) {
        return new ModelPart.Vertex(point.x(), point.y(), point.z(), u, v);
    }
}
