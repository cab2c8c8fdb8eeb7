// Stand-in for Minecraft's ItemEnchantments: the enchantments and levels on an item stack.
package net.minecraft.world.item.enchantment;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class ItemEnchantments {
    public static final ItemEnchantments EMPTY = new ItemEnchantments(Map.of());
    /** Saved as a map "minecraft:silk_touch" -> level. */
    public static final Codec<ItemEnchantments> CODEC = Codec.unboundedMap(
            Codec.STRING.<Holder<Enchantment>>comapFlatMap(ItemEnchantments::holder, Holder::getRegisteredName), Codec.INT)
            .xmap(ItemEnchantments::new, e -> e.levels);
    private final Map<Holder<Enchantment>, Integer> levels;

    /**
     * Any level is kept as given, even below 0 or above 255, while Minecraft's constructor throws
     * for a level outside 0..255.
     */
    private ItemEnchantments(Map<Holder<Enchantment>, Integer> levels) {
        this.levels = Collections.unmodifiableMap(new LinkedHashMap<>(levels));
    }

    private static DataResult<Holder<Enchantment>> holder(String id) {
        BuiltInRegistries.bootstrapData();
        Identifier parsed = Identifier.tryParse(id);
        return parsed == null ? DataResult.error(() -> "Bad enchantment id " + id)
                : BuiltInRegistries.ENCHANTMENT.get(parsed).<DataResult<Holder<Enchantment>>>map(DataResult::success)
                        .orElseGet(() -> DataResult.error(() -> "Unknown enchantment " + id));
    }

    public int getLevel(Holder<Enchantment> enchantment) {
        return levels.getOrDefault(enchantment, 0);
    }

    public boolean isEmpty() {
        return levels.isEmpty();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemEnchantments other && levels.equals(other.levels);
    }

    @Override
    public int hashCode() {
        return levels.hashCode();
    }

    @Override
    public String toString() {
        return "ItemEnchantments" + levels;
    }

    public static final class Mutable {
        private final Map<Holder<Enchantment>, Integer> levels;

        public Mutable(ItemEnchantments base) {
            levels = new LinkedHashMap<>(base.levels);
        }

        public int getLevel(Holder<Enchantment> enchantment) {
            return levels.getOrDefault(enchantment, 0);
        }

        /** Sets the level; 0 or less removes the enchantment. */
        public void set(Holder<Enchantment> enchantment, int level) {
            if (level <= 0) levels.remove(enchantment);
            else levels.put(enchantment, Math.min(level, 255));
        }

        /** Raises the level to at least the given one. */
        public void upgrade(Holder<Enchantment> enchantment, int level) {
            if (level > getLevel(enchantment)) set(enchantment, level);
        }

        public ItemEnchantments toImmutable() {
            return levels.isEmpty() ? EMPTY : new ItemEnchantments(levels);
        }
    }
}
