// Stand-in for Minecraft's EntityRendererProvider: makes an entity type's renderer from a context.
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T, ?> create(Context context);

    /** What renderers are built with; the stand-in host hands over nothing more. */
    class Context {
    }
}
