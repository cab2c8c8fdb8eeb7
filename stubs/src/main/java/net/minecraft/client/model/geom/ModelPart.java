// Stand-in for Minecraft's ModelPart: a posed node of a baked model with its cubes (as quads) and named children.
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class ModelPart {
    public float x, y, z;
    public float xRot, yRot, zRot;
    public boolean visible = true;
    private final List<Cube> cubes;
    private final Map<String, ModelPart> children;
    private PartPose initialPose = PartPose.ZERO;

    public ModelPart(List<Cube> cubes, Map<String, ModelPart> children) {
        this.cubes = List.copyOf(cubes);
        this.children = new LinkedHashMap<>(children);
    }

    public ModelPart getChild(String name) {
        ModelPart child = children.get(name);
        if (child == null) throw new NoSuchElementException("Can't find part " + name);
        return child;
    }

    public Map<String, ModelPart> children() {
        return children;
    }

    public List<Cube> cubes() {
        return cubes;
    }

    public void setInitialPose(PartPose pose) {
        initialPose = pose;
        loadPose(pose);
    }

    public void loadPose(PartPose pose) {
        x = pose.x(); y = pose.y(); z = pose.z();
        xRot = pose.xRot(); yRot = pose.yRot(); zRot = pose.zRot();
    }

    /** Puts this part and all below it back to the pose they were baked with. */
    public void resetPose() {
        loadPose(initialPose);
        for (ModelPart child : children.values()) child.resetPose();
    }

    /** Applies this part's offset (pixels, 16 per block) and its Z, Y, X rotations. */
    public void translateAndRotate(PoseStack pose) {
        // No scale is applied here, while Minecraft's parts also scale by xScale, yScale and
        // zScale after rotating.
        pose.translate(x / 16f, y / 16f, z / 16f);
        if (xRot != 0 || yRot != 0 || zRot != 0)
            pose.mulPose(new Quaternionf().rotationZYX(zRot, yRot, xRot));
    }

    /**
     * Walks this part and its children depth first, handing each cube to the visitor with the pose
     * of its part. Paths are "" for this part and "/child/grandchild" below it.
     */
    public void visit(PoseStack pose, Visitor visitor) {
        visit(pose, visitor, "");
    }

    private void visit(PoseStack pose, Visitor visitor, String path) {
        pose.pushPose();
        translateAndRotate(pose);
        for (int i = 0; i < cubes.size(); i++) visitor.visit(pose.last(), path, i, cubes.get(i));
        for (Map.Entry<String, ModelPart> child : children.entrySet())
            child.getValue().visit(pose, visitor, path + "/" + child.getKey());
        pose.popPose();
    }

    @FunctionalInterface
    public interface Visitor {
        void visit(PoseStack.Pose pose, String path, int index, Cube cube);
    }

    /** An axis-aligned box in pixel units, as six quads with texture coordinates. */
    public static final class Cube {
        public final Polygon[] polygons;
        public final float minX, minY, minZ, maxX, maxY, maxZ;

        /**
         * Lays the box's faces out on the texture from (u, v) as a box unwrap: the top and bottom
         * faces in the first band, d pixels high, then the four sides below them, h pixels high.
         */
        public Cube(int u, int v, float x, float y, float z, float w, float h, float d, float texWidth, float texHeight) {
            // Cubes here take no grow amount or mirror flag, which Minecraft's Cube applies to its
            // corners and faces.
            minX = x; minY = y; minZ = z;
            maxX = x + w; maxY = y + h; maxZ = z + d;
            Vertex a = new Vertex(minX, minY, minZ, 0, 0), b = new Vertex(maxX, minY, minZ, 0, 0);
            Vertex c = new Vertex(maxX, maxY, minZ, 0, 0), e = new Vertex(minX, maxY, minZ, 0, 0);
            Vertex f = new Vertex(minX, minY, maxZ, 0, 0), g = new Vertex(maxX, minY, maxZ, 0, 0);
            Vertex k = new Vertex(maxX, maxY, maxZ, 0, 0), l = new Vertex(minX, maxY, maxZ, 0, 0);
            float u0 = u, u1 = u + d, u2 = u + d + w, u3 = u + d + w + w, u4 = u + d + w + d, u5 = u + d + w + d + w;
            float v0 = v, v1 = v + d, v2 = v + d + h;
            polygons = new Polygon[] {
                    face(new Vertex[] {g, f, a, b}, u1, v0, u2, v1, texWidth, texHeight, new Vector3f(0, -1, 0)),
                    face(new Vertex[] {c, e, l, k}, u2, v1, u3, v0, texWidth, texHeight, new Vector3f(0, 1, 0)),
                    face(new Vertex[] {a, f, l, e}, u0, v1, u1, v2, texWidth, texHeight, new Vector3f(-1, 0, 0)),
                    face(new Vertex[] {b, a, e, c}, u1, v1, u2, v2, texWidth, texHeight, new Vector3f(0, 0, -1)),
                    face(new Vertex[] {g, b, c, k}, u2, v1, u4, v2, texWidth, texHeight, new Vector3f(1, 0, 0)),
                    face(new Vertex[] {f, g, k, l}, u4, v1, u5, v2, texWidth, texHeight, new Vector3f(0, 0, 1))
            };
        }

        private static Polygon face(Vertex[] corners, float uMin, float vMin, float uMax, float vMax,
                float texWidth, float texHeight, Vector3f normal) {
            float[][] uv = {{uMax, vMin}, {uMin, vMin}, {uMin, vMax}, {uMax, vMax}};
            Vertex[] vertices = new Vertex[4];
            for (int i = 0; i < 4; i++)
                vertices[i] = corners[i].remap(uv[i][0] / texWidth, uv[i][1] / texHeight);
            return new Polygon(vertices, normal);
        }
    }

    /** A quad: four vertices and the face normal. */
    public record Polygon(Vertex[] vertices, Vector3f normal) {
    }

    /** A vertex in pixel units with normalised texture coordinates. */
    public record Vertex(float x, float y, float z, float u, float v) {
        public float worldX() {
            return x / 16f;
        }

        public float worldY() {
            return y / 16f;
        }

        public float worldZ() {
            return z / 16f;
        }

        public Vertex remap(float u, float v) {
            return new Vertex(x, y, z, u, v);
        }
    }
}
