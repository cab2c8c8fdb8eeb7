// Stand-in for Minecraft's DamageSource: the kind of a hit and the entities behind it.
package net.minecraft.world.damagesource;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.tags.TagLoader;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class DamageSource {
    private final ResourceKey<DamageType> type;
    private final Entity causingEntity;
    private final Entity directEntity;
    private final Vec3 sourcePosition;

    public DamageSource(ResourceKey<DamageType> type, Entity directEntity, Entity causingEntity, Vec3 sourcePosition) {
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
        this.sourcePosition = sourcePosition;
    }

    public DamageSource(ResourceKey<DamageType> type, Entity directEntity, Entity causingEntity) {
        this(type, directEntity, causingEntity, null);
    }

    public DamageSource(ResourceKey<DamageType> type, Entity entity) {
        this(type, entity, entity);
    }

    public DamageSource(ResourceKey<DamageType> type) {
        this(type, null, null);
    }

    /** The entity responsible (the player who attacked, the shooter of an arrow). */
    public Entity getEntity() {
        return causingEntity;
    }

    /** The entity that hit (the arrow, or the attacker itself). */
    public Entity getDirectEntity() {
        return directEntity;
    }

    public Vec3 getSourcePosition() {
        return sourcePosition != null ? sourcePosition : directEntity != null ? directEntity.position() : null;
    }

    public boolean isDirect() {
        return causingEntity == directEntity;
    }

    public ResourceKey<DamageType> typeKey() {
        return type;
    }

    public String getMsgId() {
        return type.identifier().getPath();
    }

    public boolean is(ResourceKey<DamageType> key) {
        return type == key;
    }

    /** Whether the kind is listed in the damage type tag (data/<ns>/tags/damage_type/...). */
    public boolean is(TagKey<DamageType> tag) {
        return TagLoader.ids(tag).contains(type.identifier());
    }

    @Override
    public String toString() {
        return "DamageSource (" + getMsgId() + ")";
    }
}
