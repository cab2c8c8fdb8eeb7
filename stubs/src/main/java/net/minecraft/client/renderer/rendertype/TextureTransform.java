// Stand-in for Minecraft's TextureTransform: a named texture-coordinate animation of a render setup.
package net.minecraft.client.renderer.rendertype;

public record TextureTransform(String name) {
    public static final TextureTransform ENTITY_GLINT_TEXTURING = new TextureTransform("entity_glint_texturing");
}
