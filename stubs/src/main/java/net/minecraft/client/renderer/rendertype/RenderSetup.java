// Stand-in for Minecraft's RenderSetup: pipeline, bound textures and texture transform of a render type.
package net.minecraft.client.renderer.rendertype;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

/**
 * A builder gathers pipeline, sampler textures and a transform (null unless set);
 * createRenderSetup copies textures via Map.copyOf, so later withTexture calls leave it unchanged.
 */
public record RenderSetup(RenderPipeline pipeline, Map<String, Identifier> textures, TextureTransform textureTransform) {
    public static Builder builder(RenderPipeline pipeline) {
        return new Builder(pipeline);
    }

    public static final class Builder {
        private final RenderPipeline pipeline;
        private final Map<String, Identifier> textures = new LinkedHashMap<>();
        private TextureTransform textureTransform;

        Builder(RenderPipeline pipeline) {
            this.pipeline = pipeline;
        }

        public Builder withTexture(String sampler, Identifier texture) {
            textures.put(sampler, texture);
            return this;
        }

        public Builder setTextureTransform(TextureTransform transform) {
            textureTransform = transform;
            return this;
        }

        public RenderSetup createRenderSetup() {
            return new RenderSetup(pipeline, Map.copyOf(textures), textureTransform);
        }
    }
}
