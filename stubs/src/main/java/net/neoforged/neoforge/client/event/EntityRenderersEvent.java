// Stand-in for NeoForge's EntityRenderersEvent: mod-bus events about entity renderers (registering a renderer per entity type).
package net.neoforged.neoforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.neoforged.bus.api.Event;

public abstract class EntityRenderersEvent extends Event {
    /** Collects one renderer provider per entity type; the host builds the renderers from them. */
    public static class RegisterRenderers extends EntityRenderersEvent {
        private final Map<EntityType<?>, EntityRendererProvider<?>> providers = new LinkedHashMap<>();

        public <T extends Entity> void registerEntityRenderer(EntityType<? extends T> entityType,
                EntityRendererProvider<T> provider) {
            providers.put(entityType, provider);
        }

        public Map<EntityType<?>, EntityRendererProvider<?>> providers() {
            return providers;
        }
    }
}
