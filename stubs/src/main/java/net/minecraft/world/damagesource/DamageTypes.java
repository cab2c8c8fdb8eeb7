// Stand-in for Minecraft's DamageTypes: keys of the damage kinds the host deals.
package net.minecraft.world.damagesource;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class DamageTypes {
    public static final ResourceKey<Registry<DamageType>> REGISTRY =
            ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("damage_type"));
    public static final ResourceKey<DamageType> GENERIC = key("generic");
    public static final ResourceKey<DamageType> PLAYER_ATTACK = key("player");
    public static final ResourceKey<DamageType> MOB_ATTACK = key("mob");
    public static final ResourceKey<DamageType> IN_FIRE = key("in_fire");
    public static final ResourceKey<DamageType> ON_FIRE = key("on_fire");
    public static final ResourceKey<DamageType> LAVA = key("lava");
    public static final ResourceKey<DamageType> FALL = key("fall");
    public static final ResourceKey<DamageType> IN_WALL = key("in_wall");
    public static final ResourceKey<DamageType> DROWN = key("drown");
    public static final ResourceKey<DamageType> FELL_OUT_OF_WORLD = key("out_of_world");

    private DamageTypes() {
    }

    private static ResourceKey<DamageType> key(String name) {
        return ResourceKey.create(REGISTRY, Identifier.withDefaultNamespace(name));
    }
}
