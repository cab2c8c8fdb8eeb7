// Stand-in for Minecraft's GuiGraphicsExtractor: records what a frame's GUI draws (fills, text, items, sprites, entities), in screen coordinates.
package net.minecraft.client.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix3x2fStack;
import org.joml.Quaternionf;
import org.joml.Vector2f;
import org.joml.Vector3f;

public class GuiGraphicsExtractor {
    /** One recorded draw; positions are after the pose in effect when it was drawn. */
    public sealed interface Draw permits Fill, Text, Item, Sprite, EntityDraw, TooltipDraw {
    }

    public record Fill(float x0, float y0, float x1, float y1, int color) implements Draw {
    }

    /** Text at (x, y), drawn at scale times the font's size. */
    public record Text(String text, float x, float y, float scale, int color, boolean shadow) implements Draw {
    }

    /** An item stack (with its count label, when decorated) in a 16x16 box at (x, y). */
    public record Item(ItemStack stack, float x, float y, String countLabel) implements Draw {
    }

    public record Sprite(RenderPipeline pipeline, Identifier sprite, float x, float y, float width, float height) implements Draw {
    }

    /** An entity preview in a box, with what its renderer submitted (null if its type has no renderer). */
    public record EntityDraw(EntityRenderState state, float scale, float x0, float y0, float x1, float y1,
            SubmitNodeCollector nodes) implements Draw {
    }

    /** A tooltip shown at the mouse. */
    public record TooltipDraw(List<String> lines, int x, int y) implements Draw {
    }

    private final int width;
    private final int height;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    private final List<Draw> draws = new ArrayList<>();

    public GuiGraphicsExtractor(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int guiWidth() {
        return width;
    }

    public int guiHeight() {
        return height;
    }

    public Matrix3x2fStack pose() {
        return pose;
    }

    /** Everything drawn so far, in drawing order. */
    public List<Draw> draws() {
        return List.copyOf(draws);
    }

    public <T extends Draw> List<T> draws(Class<T> kind) {
        return draws.stream().filter(kind::isInstance).map(kind::cast).toList();
    }

    /** The strings of every text drawn, in order. */
    public List<String> texts() {
        return draws(Text.class).stream().map(Text::text).toList();
    }

    private Vector2f at(float x, float y) {
        return pose.transformPosition(x, y, new Vector2f());
    }

    private float scale() {
        return (float) Math.hypot(pose.m00(), pose.m01());
    }

    public void fill(int x0, int y0, int x1, int y1, int color) {
        Vector2f a = at(Math.min(x0, x1), Math.min(y0, y1)), b = at(Math.max(x0, x1), Math.max(y0, y1));
        draws.add(new Fill(a.x, a.y, b.x, b.y, color));
    }

    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        Vector2f p = at(x, y);
        draws.add(new Text(text, p.x, p.y, scale(), color, shadow));
    }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        text(font, text.getString(), x, y, color, shadow);
    }

    public void text(Font font, String text, int x, int y, int color) {
        text(font, text, x, y, color, true);
    }

    public void text(Font font, Component text, int x, int y, int color) {
        text(font, text, x, y, color, true);
    }

    /** Text whose middle is at centerX. */
    public void centeredText(Font font, String text, int centerX, int y, int color) {
        text(font, text, centerX - font.width(text) / 2, y, color, true);
    }

    public void centeredText(Font font, Component text, int centerX, int y, int color) {
        centeredText(font, text.getString(), centerX, y, color);
    }

    public void blitSprite(RenderPipeline pipeline, Identifier sprite, int x, int y, int width, int height) {
        Vector2f a = at(x, y), b = at(x + width, y + height);
        draws.add(new Sprite(pipeline, sprite, a.x, a.y, b.x - a.x, b.y - a.y));
    }

    public void item(ItemStack stack, int x, int y) {
        if (stack.isEmpty()) return;
        Vector2f p = at(x, y);
        draws.add(new Item(stack.copy(), p.x, p.y, null));
    }

    /** The count label of a stack of more than one, drawn at the box's lower right. */
    public void itemDecorations(Font font, ItemStack stack, int x, int y) {
        // Only the count label is recorded here; Minecraft also draws the durability bar and the
        // cooldown overlay over the item.
        if (stack.isEmpty() || stack.getCount() == 1) return;
        String count = String.valueOf(stack.getCount());
        text(font, count, x + 17 - font.width(count), y + 9, 0xFFFFFFFF, true);
    }

    /** A tooltip with these lines next to the mouse. */
    public void tooltip(Font font, List<Component> lines, int mouseX, int mouseY) {
        List<String> text = new ArrayList<>();
        for (Component line : lines) text.addAll(List.of(line.getString().split("\n", -1)));
        draws.add(new TooltipDraw(List.copyOf(text), mouseX, mouseY));
    }

    /**
     * An entity preview inside the box x0..x1, y0..y1: the state is submitted with its entity
     * type's renderer, posed at the box centre, scaled (y pointing down on screen), offset by
     * translation and turned by rotation.
     */
    public void entity(EntityRenderState state, float scale, Vector3f translation, Quaternionf rotation,
            Quaternionf cameraOrientation, int x0, int y0, int x1, int y1) {
        Vector2f a = at(x0, y0), b = at(x1, y1);
        SubmitNodeCollector nodes = null;
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft != null) {
            PoseStack poses = new PoseStack();
            poses.translate((a.x + b.x) / 2, (a.y + b.y) / 2, 0);
            poses.scale(scale, scale, -scale);
            poses.translate(translation.x, translation.y, translation.z);
            poses.mulPose(rotation);
            CameraRenderState camera = new CameraRenderState();
            SubmitNodeCollector collector = new SubmitNodeCollector();
            if (minecraft.getEntityRenderDispatcher().submit(state, poses, collector, camera)) nodes = collector;
        }
        draws.add(new EntityDraw(state, scale, a.x, a.y, b.x, b.y, nodes));
    }
}
