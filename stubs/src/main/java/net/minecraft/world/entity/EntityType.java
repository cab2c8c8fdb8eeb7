// Stand-in for Minecraft's EntityType: an entity kind (factory, hitbox, seat offset), registered in BuiltInRegistries.ENTITY_TYPE.
package net.minecraft.world.entity;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    public static final EntityType<ItemEntity> ITEM = register("item",
            Builder.<ItemEntity>of(ItemEntity::new, MobCategory.MISC).sized(0.25F, 0.25F).eyeHeight(0.2125F));
    public static final EntityType<FallingBlockEntity> FALLING_BLOCK = register("falling_block",
            Builder.<FallingBlockEntity>of(FallingBlockEntity::new, MobCategory.MISC).sized(0.98F, 0.98F));
    /** Players ride 0.6 below the seat a vehicle offers and look from 1.62 above their feet. */
    public static final EntityType<Player> PLAYER = register("player",
            Builder.<Player>createNothing(MobCategory.MISC).sized(0.6F, 1.8F).eyeHeight(1.62F).ridingOffset(-0.6F));

    private final EntityFactory<T> factory;
    private final EntityDimensions dimensions;
    private final float vehicleAttachmentY;

    private EntityType(EntityFactory<T> factory, EntityDimensions dimensions, float vehicleAttachmentY) {
        this.factory = factory;
        this.dimensions = dimensions;
        this.vehicleAttachmentY = vehicleAttachmentY;
    }

    private static <T extends Entity> EntityType<T> register(String name, Builder<T> builder) {
        ResourceKey<EntityType<?>> key = ResourceKey.create(Registries.ENTITY_TYPE, Identifier.withDefaultNamespace(name));
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, key, builder.build(key));
    }

    /** A new entity of this type in the level, or null for types that cannot be created this way. */
    public T create(Level level, EntitySpawnReason reason) {
        return factory == null ? null : factory.create(this, level);
    }

    public EntityDimensions getDimensions() {
        return dimensions;
    }

    /** How far above its feet an entity of this type sits on a vehicle's seat point. */
    public float getVehicleAttachmentY() {
        return vehicleAttachmentY;
    }

    @Override
    public String toString() {
        Identifier id = BuiltInRegistries.ENTITY_TYPE.getKey(this);
        return id == null ? "EntityType[unregistered]" : id.toString();
    }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private EntityDimensions dimensions = EntityDimensions.scalable(0.6F, 1.8F);
        private Float eyeHeight;
        private float vehicleAttachmentY;

        private Builder(EntityFactory<T> factory) {
            this.factory = factory;
        }

        /**
         * The category is dropped in this stub, unlike Minecraft, whose entity types keep and
         * report it.
         */
        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory);
        }

        public static <T extends Entity> Builder<T> createNothing(MobCategory category) {
            return new Builder<>(null);
        }

        public Builder<T> sized(float width, float height) {
            dimensions = EntityDimensions.scalable(width, height);
            return this;
        }

        public Builder<T> eyeHeight(float eyeHeight) {
            this.eyeHeight = eyeHeight;
            return this;
        }

        /** Rider offset: the entity sits -offset above its feet on a seat point (players -0.6). */
        public Builder<T> ridingOffset(float offset) {
            vehicleAttachmentY = -offset;
            return this;
        }

        /** Tracking range and update interval: the in-process connection sends every change at once. */
        public Builder<T> clientTrackingRange(int range) {
            return this;
        }

        public Builder<T> updateInterval(int interval) {
            return this;
        }

        public EntityType<T> build(ResourceKey<EntityType<?>> key) {
            EntityDimensions dims = eyeHeight == null ? dimensions : dimensions.withEyeHeight(eyeHeight);
            return new EntityType<>(factory, dims, vehicleAttachmentY);
        }
    }
}
