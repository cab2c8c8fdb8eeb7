// Stand-in for Minecraft's Enchantments: keys of the enchantments; class init puts them in BuiltInRegistries.ENCHANTMENT.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;

/**
 * Only five keys exist in this stub; Minecraft has many more, loaded from data packs rather than
 * registered by class init.
 */
public final class Enchantments {
    public static final ResourceKey<Enchantment> EFFICIENCY = register("efficiency", ItemTags.MINING_ENCHANTABLE);
    public static final ResourceKey<Enchantment> SILK_TOUCH = register("silk_touch", ItemTags.MINING_LOOT_ENCHANTABLE);
    public static final ResourceKey<Enchantment> FORTUNE = register("fortune", ItemTags.MINING_LOOT_ENCHANTABLE);
    public static final ResourceKey<Enchantment> UNBREAKING = register("unbreaking", ItemTags.DURABILITY_ENCHANTABLE);
    public static final ResourceKey<Enchantment> MENDING = register("mending", ItemTags.DURABILITY_ENCHANTABLE);

    private static ResourceKey<Enchantment> register(String name, TagKey<Item> supportedItems) {
        ResourceKey<Enchantment> key = ResourceKey.create(Registries.ENCHANTMENT, Identifier.withDefaultNamespace(name));
        Registry.register(BuiltInRegistries.ENCHANTMENT, key, new Enchantment(supportedItems));
        return key;
    }
}
