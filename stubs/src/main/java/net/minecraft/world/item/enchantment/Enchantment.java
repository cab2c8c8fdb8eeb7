// Stand-in for Minecraft's Enchantment: an enchantment's name, the items it applies to (an item tag) and its top level.
package net.minecraft.world.item.enchantment;

import net.minecraft.network.chat.Component;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public record Enchantment(Component description, TagKey<Item> supportedItems, int maxLevel) {
    /** Whether the stack's item is in the enchantment's "enchantable/..." item tag. */
    public boolean canEnchant(ItemStack stack) {
        return stack.is(supportedItems);
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    public int getMinLevel() {
        return 1;
    }
}
