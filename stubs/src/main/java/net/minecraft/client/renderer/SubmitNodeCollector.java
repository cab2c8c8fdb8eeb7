// Stand-in for Minecraft's SubmitNodeCollector: records what renderers submit in a frame (models with their posed parts, custom geometry with its vertices).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.resources.Identifier;

import org.joml.Matrix4f;

public class SubmitNodeCollector {
    /** A visible model part with cubes, and the pose it was drawn at. */
    public record PartNode(String path, Matrix4f pose, List<ModelPart.Cube> cubes) {
    }

    /** A submitted model: its visible parts as posed for the state it was submitted with. */
    public record ModelNode(int order, Model<?> model, Identifier texture,
            RenderType renderType, Matrix4f pose, int light, int overlay, int outlineColor, List<PartNode> parts) {
        public boolean hasPart(String path) {
            return parts.stream().anyMatch(part -> part.path().equals(path));
        }
    }

    /** One vertex a custom geometry renderer emitted. */
    public record Vertex(float x, float y, float z, int color, float u, float v, int overlay, int light,
            float normalX, float normalY, float normalZ) {
    }

    /** Custom geometry: the vertices its renderer emitted at submit time. */
    public record GeometryNode(int order, RenderType renderType, Matrix4f pose, List<Vertex> vertices) {
    }

    @FunctionalInterface
    public interface CustomGeometryRenderer {
        void render(PoseStack.Pose pose, VertexConsumer consumer);
    }

    /** The lists shared by a collector and its order views. */
    private static final class Frame {
        final List<ModelNode> models = new ArrayList<>();
        final List<GeometryNode> geometries = new ArrayList<>();
    }

    private final Frame frame;
    private final int order;

    public SubmitNodeCollector() {
        this(new Frame(), 0);
    }

    private SubmitNodeCollector(Frame frame, int order) {
        this.frame = frame;
        this.order = order;
    }

    /** A view that records into the same frame with the given draw order. */
    public SubmitNodeCollector order(int order) {
        return new SubmitNodeCollector(frame, order);
    }

    public List<ModelNode> models() {
        return frame.models;
    }

    public List<GeometryNode> geometries() {
        return frame.geometries;
    }

    public <S> void submitModel(Model<S> model, S state, PoseStack pose, Identifier texture, int light, int overlay,
            int outlineColor, Object crumblingOverlay) {
        // The parts are shared by everything the model draws, so they are posed and read now.
        model.setupAnim(state);
        // crumblingOverlay goes unused here; Minecraft draws it over the model as the
        // block-breaking texture.
        List<PartNode> parts = new ArrayList<>();
        pose.pushPose();
        collectParts(model.root(), "", pose, parts);
        pose.popPose();
        frame.models.add(new ModelNode(order, model, texture, model.renderType(texture),
                new Matrix4f(pose.last().pose()), light, overlay, outlineColor, List.copyOf(parts)));
    }

    private static void collectParts(ModelPart part, String path, PoseStack pose, List<PartNode> parts) {
        if (!part.visible) return;
        pose.pushPose();
        part.translateAndRotate(pose);
        if (!part.cubes().isEmpty()) parts.add(new PartNode(path, new Matrix4f(pose.last().pose()), part.cubes()));
        for (Map.Entry<String, ModelPart> child : part.children().entrySet())
            collectParts(child.getValue(), path + "/" + child.getKey(), pose, parts);
        pose.popPose();
    }

    public void submitCustomGeometry(PoseStack pose, RenderType renderType, CustomGeometryRenderer renderer) {
        List<Vertex> vertices = new ArrayList<>();
        // The renderer runs at once here. Minecraft keeps it and calls it later, when the frame is
        // drawn.
        renderer.render(pose.last().copy(),
                (x, y, z, color, u, v, overlay, light, nx, ny, nz) -> vertices.add(new Vertex(x, y, z, color, u, v, overlay, light, nx, ny, nz)));
        frame.geometries.add(new GeometryNode(order, renderType, new Matrix4f(pose.last().pose()), List.copyOf(vertices)));
    }
}
