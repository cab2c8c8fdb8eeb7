// Stand-in for Minecraft's DamageResistant component: damage types an item entity is immune to (fire for netherite).
package net.minecraft.world.item.component;

import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;

public record DamageResistant(TagKey<DamageType> types) {
    public boolean isResistantTo(DamageSource source) {
        return source.is(types);
    }
}
