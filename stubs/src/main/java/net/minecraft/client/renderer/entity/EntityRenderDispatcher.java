// Stand-in for Minecraft's EntityRenderDispatcher: the renderers per entity type, and a frame's submission of the entities in view.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

public final class EntityRenderDispatcher {
    /** Entities farther from the camera than this (blocks) are not drawn. */
    public static final double VIEW_DISTANCE = 128;
    private final Map<EntityType<?>, EntityRenderer<?, ?>> renderers = new LinkedHashMap<>();
    private SubmitNodeCollector lastFrame = new SubmitNodeCollector();

    /** Host: builds a renderer from each provider registered in the (already posted) event. */
    public void addRenderers(EntityRenderersEvent.RegisterRenderers event) {
        EntityRendererProvider.Context context = new EntityRendererProvider.Context();
        // The context here carries nothing; Minecraft's gives renderers model sets, fonts and
        // other resources.
        event.providers().forEach((type, provider) -> renderers.put(type, provider.create(context)));
    }

    @SuppressWarnings("unchecked")
    public <E extends Entity> EntityRenderer<? super E, ?> getRenderer(E entity) {
        return (EntityRenderer<? super E, ?>) renderers.get(entity.getType());
    }

    /** The entity's render state for this frame, or null when its type has no renderer. */
    @SuppressWarnings("unchecked")
    public EntityRenderState extractRenderState(Entity entity, float partialTick) {
        EntityRenderer<Entity, ?> renderer = (EntityRenderer<Entity, ?>) renderers.get(entity.getType());
        return renderer == null ? null : renderer.createRenderState(entity, partialTick);
    }

    /**
     * Submits a state with the renderer of its entity type at the pose given (the GUI's entity
     * preview uses this); returns false when the type has no renderer.
     */
    @SuppressWarnings("unchecked")
    public boolean submit(EntityRenderState state, PoseStack pose, SubmitNodeCollector nodes, CameraRenderState camera) {
        EntityRenderer<?, EntityRenderState> renderer = (EntityRenderer<?, EntityRenderState>) renderers.get(state.entityType);
        if (renderer == null) return false;
        renderer.submit(state, pose, nodes, camera);
        return true;
    }

    /** In view: within VIEW_DISTANCE and not behind the camera (by more than its own size). */
    public boolean inView(Entity entity, CameraRenderState camera) {
        Vec3 offset = entity.position().subtract(camera.pos);
        if (offset.length() > VIEW_DISTANCE) return false;
        // Minecraft culls by the view frustum and render distance; this only drops entities behind
        // the camera or past 128 blocks.
        return offset.dot(camera.forward()) >= -Math.max(entity.getBbWidth(), entity.getBbHeight());
    }

    /**
     * Host, once per frame: submits every entity in view, each placed relative to the camera, into
     * a fresh collector, which is kept as the last frame and returned.
     */
    public SubmitNodeCollector renderFrame(Iterable<? extends Entity> entities, CameraRenderState camera, float partialTick) {
        SubmitNodeCollector nodes = new SubmitNodeCollector();
        for (Entity entity : entities) {
            if (!inView(entity, camera)) continue;
            EntityRenderState state = extractRenderState(entity, partialTick);
            if (state == null) continue;
            PoseStack pose = new PoseStack();
            pose.translate((float) (state.x - camera.pos.x), (float) (state.y - camera.pos.y), (float) (state.z - camera.pos.z));
            submit(state, pose, nodes, camera);
        }
        lastFrame = nodes;
        return nodes;
    }

    public SubmitNodeCollector lastFrame() {
        return lastFrame;
    }
}
