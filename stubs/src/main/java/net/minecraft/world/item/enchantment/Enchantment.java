// Stand-in for Minecraft's Enchantment: the items an enchantment applies to (an item tag).
package net.minecraft.world.item.enchantment;

import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public record Enchantment(TagKey<Item> supportedItems) {
    /** Whether the stack's item is in the enchantment's "enchantable/..." item tag. */
    public boolean canEnchant(ItemStack stack) {
        return stack.is(supportedItems);
    }
}
