// Stand-in for Minecraft's DamageSource: a hit and the entity behind it.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final Entity causingEntity;

    public DamageSource(Entity entity) {
        this.causingEntity = entity;
    }

    /** The entity responsible (the player who attacked). */
    public Entity getEntity() {
        return causingEntity;
    }
}
