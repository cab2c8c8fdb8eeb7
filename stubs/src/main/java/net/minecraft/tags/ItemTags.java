// Stand-in for Minecraft's ItemTags: keys of the vanilla item tags.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;

public final class ItemTags {
    public static final TagKey<Item> LOGS = create("logs");
    public static final TagKey<Item> AXES = create("axes");
    public static final TagKey<Item> PICKAXES = create("pickaxes");
    public static final TagKey<Item> MINING_ENCHANTABLE = create("enchantable/mining");
    public static final TagKey<Item> MINING_LOOT_ENCHANTABLE = create("enchantable/mining_loot");
    public static final TagKey<Item> DURABILITY_ENCHANTABLE = create("enchantable/durability");
    public static final TagKey<Item> WOODEN_TOOL_MATERIALS = create("wooden_tool_materials");
    public static final TagKey<Item> STONE_TOOL_MATERIALS = create("stone_tool_materials");
    public static final TagKey<Item> IRON_TOOL_MATERIALS = create("iron_tool_materials");
    public static final TagKey<Item> GOLD_TOOL_MATERIALS = create("gold_tool_materials");
    public static final TagKey<Item> DIAMOND_TOOL_MATERIALS = create("diamond_tool_materials");
    public static final TagKey<Item> NETHERITE_TOOL_MATERIALS = create("netherite_tool_materials");

    private ItemTags() {
    }

    private static TagKey<Item> create(String name) {
        return TagKey.create(Registries.ITEM, Identifier.withDefaultNamespace(name));
    }
}
