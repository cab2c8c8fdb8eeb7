// Stand-in for Minecraft's DamageSources: a level's factory of damage sources.
package net.minecraft.world.damagesource;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class DamageSources {
    public DamageSources(RegistryAccess registryAccess) {
    }

    public DamageSources() {
    }

    public DamageSource source(ResourceKey<DamageType> type) {
        return new DamageSource(type);
    }

    public DamageSource source(ResourceKey<DamageType> type, Entity entity) {
        return new DamageSource(type, entity);
    }

    public DamageSource playerAttack(Player player) {
        return new DamageSource(DamageTypes.PLAYER_ATTACK, player);
    }

    public DamageSource mobAttack(LivingEntity mob) {
        return new DamageSource(DamageTypes.MOB_ATTACK, mob);
    }

    public DamageSource generic() {
        return new DamageSource(DamageTypes.GENERIC);
    }

    public DamageSource inFire() {
        return new DamageSource(DamageTypes.IN_FIRE);
    }

    public DamageSource onFire() {
        return new DamageSource(DamageTypes.ON_FIRE);
    }

    public DamageSource lava() {
        return new DamageSource(DamageTypes.LAVA);
    }

    public DamageSource fall() {
        return new DamageSource(DamageTypes.FALL);
    }

    public DamageSource inWall() {
        return new DamageSource(DamageTypes.IN_WALL);
    }

    public DamageSource drown() {
        return new DamageSource(DamageTypes.DROWN);
    }

    public DamageSource fellOutOfWorld() {
        return new DamageSource(DamageTypes.FELL_OUT_OF_WORLD);
    }
}
