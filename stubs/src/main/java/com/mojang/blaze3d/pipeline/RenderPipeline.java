// Stand-in for Minecraft's RenderPipeline: names the shader pipeline a draw uses.
package com.mojang.blaze3d.pipeline;

public record RenderPipeline(String name) {
}
