// Stand-in for Minecraft's EntityRenderer: extracts a render state from an entity and submits what to draw for it.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;

public abstract class EntityRenderer<T extends Entity, S extends EntityRenderState> {
    protected float shadowRadius;

    protected EntityRenderer(EntityRendererProvider.Context context) {
    }

    public abstract S createRenderState();

    /** A fresh state filled from the entity at the given fraction of the current tick. */
    public final S createRenderState(T entity, float partialTick) {
        S state = createRenderState();
        extractRenderState(entity, state, partialTick);
        return state;
    }

    public void extractRenderState(T entity, S state, float partialTick) {
        state.entityType = entity.getType();
        state.x = Mth.lerp(partialTick, entity.xo, entity.getX());
        state.y = Mth.lerp(partialTick, entity.yo, entity.getY());
        state.z = Mth.lerp(partialTick, entity.zo, entity.getZ());
        // Lit by the light at the block the entity's position is in.
        Level level = entity.level();
        BlockPos pos = BlockPos.containing(state.x, state.y, state.z);
        // Minecraft gives a burning entity full block light; here it gets none extra.
        state.lightCoords = level.getBrightness(LightLayer.BLOCK, pos) << 4 | level.getBrightness(LightLayer.SKY, pos) << 20;
        state.outlineColor = 0;
    }

    /** The base draws nothing of its own (no shadow or name tag in the stand-in). */
    public void submit(S state, PoseStack pose, SubmitNodeCollector nodes, CameraRenderState camera) {
    }
}
