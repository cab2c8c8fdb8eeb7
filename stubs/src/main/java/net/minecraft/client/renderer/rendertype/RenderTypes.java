// Stand-in for Minecraft's RenderTypes: the render types for a texture that entity renderers use.
package net.minecraft.client.renderer.rendertype;

import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;

public final class RenderTypes {
    public static RenderType entityCutout(Identifier texture) {
        return RenderType.create("entity_cutout",
                RenderSetup.builder(RenderPipelines.ENTITY_CUTOUT).withTexture("Sampler0", texture).createRenderSetup());
    }

    public static RenderType outline(Identifier texture) {
        return RenderType.create("outline",
                RenderSetup.builder(RenderPipelines.OUTLINE).withTexture("Sampler0", texture).createRenderSetup());
    }
}
