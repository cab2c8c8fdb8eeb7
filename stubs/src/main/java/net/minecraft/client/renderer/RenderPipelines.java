// Stand-in for Minecraft's RenderPipelines: the named pipelines renderers and GUI draws refer to.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderPipeline;

/**
 * Only four of Minecraft's many pipelines are here.
 */
public final class RenderPipelines {
    public static final RenderPipeline GLINT = new RenderPipeline("glint");
    public static final RenderPipeline GUI_TEXTURED = new RenderPipeline("gui_textured");
    public static final RenderPipeline ENTITY_CUTOUT = new RenderPipeline("entity_cutout");
    public static final RenderPipeline OUTLINE = new RenderPipeline("outline");
}
