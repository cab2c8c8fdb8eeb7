// Stand-in for Minecraft's DamageSources: a level's factory of damage sources.
package net.minecraft.world.damagesource;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.entity.player.Player;

public class DamageSources {
    public DamageSources(RegistryAccess registryAccess) {
    }

    public DamageSource playerAttack(Player player) {
        return new DamageSource(player);
    }
}
