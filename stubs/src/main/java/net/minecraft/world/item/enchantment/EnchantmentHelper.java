// Stand-in for Minecraft's EnchantmentHelper: what the enchantments on a stack do (levels, Unbreaking, Mending, block experience).
package net.minecraft.world.item.enchantment;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;

public final class EnchantmentHelper {
    public static int getItemEnchantmentLevel(Holder<Enchantment> enchantment, ItemStack stack) {
        return stack.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY).getLevel(enchantment);
    }

    /** The level of the enchantment with this key on the stack (host helper: loot rules, Unbreaking, Mending). */
    public static int getItemEnchantmentLevel(ResourceKey<Enchantment> key, ItemStack stack) {
        BuiltInRegistries.bootstrapData();
        return BuiltInRegistries.ENCHANTMENT.get(key).map(holder -> getItemEnchantmentLevel(holder, stack)).orElse(0);
    }

    /** No enchantment of this host changes the experience a block drops. */
    public static int processBlockExperience(ServerLevel level, ItemStack tool, int experience) {
        return experience;
    }

    /** Mending repairs 2 durability per experience point; without it experience repairs nothing. */
    public static int modifyDurabilityToRepairFromXp(ServerLevel level, ItemStack stack, int experience) {
        return getItemEnchantmentLevel(Enchantments.MENDING, stack) > 0 ? experience * 2 : 0;
    }

    /**
     * The damage that reaches the item: with Unbreaking level n each point of damage is avoided
     * with chance n / (n + 1).
     */
    public static int processDurabilityChange(ServerLevel level, ItemStack stack, int damage) {
        int unbreaking = getItemEnchantmentLevel(Enchantments.UNBREAKING, stack);
        if (unbreaking <= 0) return damage;
        RandomSource random = level.getRandom();
        int kept = 0;
        // Armour gets the same chance here; in Minecraft, Unbreaking spares armour less often than
        // other items.
        for (int i = 0; i < damage; i++) if (random.nextInt(unbreaking + 1) == 0) kept++;
        return kept;
    }
}
