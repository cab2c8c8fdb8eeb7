// Stand-in for Minecraft's ItemTags: keys of the vanilla item tags.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;

/**
 * Declares only these keys; the game's ItemTags has many more.
 */
public final class ItemTags {
    public static final TagKey<Item> LOGS = create("logs");
    public static final TagKey<Item> AXES = create("axes");
    public static final TagKey<Item> MINING_ENCHANTABLE = create("enchantable/mining");
    public static final TagKey<Item> MINING_LOOT_ENCHANTABLE = create("enchantable/mining_loot");
    public static final TagKey<Item> DURABILITY_ENCHANTABLE = create("enchantable/durability");

    private ItemTags() {
    }

    private static TagKey<Item> create(String name) {
        return TagKey.create(Registries.ITEM, Identifier.withDefaultNamespace(name));
    }
}
