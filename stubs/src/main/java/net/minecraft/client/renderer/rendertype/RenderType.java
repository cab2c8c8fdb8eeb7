// Stand-in for Minecraft's RenderType: a named render setup that submitted geometry is drawn with.
package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

public record RenderType(String name, RenderSetup setup) {
    public static RenderType create(String name, RenderSetup setup) {
        return new RenderType(name, setup);
    }

    /** The texture bound to Sampler0, or null. */
    public Identifier texture() {
        return setup.textures().get("Sampler0");
    }
}
