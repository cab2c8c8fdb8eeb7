// Stand-in for Minecraft's FuelValues: how many ticks each fuel item burns in a furnace.
package net.minecraft.world.level.block.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class FuelValues {
    private final Map<Item, Integer> items;
    private final Map<TagKey<Item>, Integer> tags;

    private FuelValues(Map<Item, Integer> items, Map<TagKey<Item>, Integer> tags) {
        this.items = items;
        this.tags = tags;
    }

    /** Vanilla fuels: lava bucket 20000, coal block 16000, coal and charcoal 1600, logs and planks 300, stick 100. */
    public static FuelValues vanillaBurnTimes() {
        return new Builder()
                .add("lava_bucket", 20000).add("coal_block", 16000).add("coal", 1600).add("charcoal", 1600)
                .add(ItemTags.LOGS, 300)
                .add(TagKey.create(Registries.ITEM, Identifier.withDefaultNamespace("planks")), 300)
                .add("stick", 100)
                .build();
    }

    public boolean isFuel(ItemStack stack) {
        return burnDuration(stack) > 0;
    }

    /** Burn ticks of one item of the stack; 0 for anything that is no fuel. */
    public int burnDuration(ItemStack stack) {
        if (stack.isEmpty()) return 0;
        Integer direct = items.get(stack.getItem());
        if (direct != null) return direct;
        for (Map.Entry<TagKey<Item>, Integer> entry : tags.entrySet())
            if (stack.getItem().builtInRegistryHolder().is(entry.getKey())) return entry.getValue();
        return 0;
    }

    public static class Builder {
        private final Map<Item, Integer> items = new LinkedHashMap<>();
        private final Map<TagKey<Item>, Integer> tags = new LinkedHashMap<>();

        public Builder add(Item item, int ticks) {
            items.put(item, ticks);
            return this;
        }

        /** A vanilla item by id (minecraft:name); skipped when no such item is registered. */
        public Builder add(String name, int ticks) {
            Item item = BuiltInRegistries.ITEM.getValue(Identifier.withDefaultNamespace(name));
            if (item != null) items.put(item, ticks);
            return this;
        }

        public Builder add(TagKey<Item> tag, int ticks) {
            tags.put(tag, ticks);
            return this;
        }

        public Builder remove(Item item) {
            items.put(item, 0);
            return this;
        }

        public FuelValues build() {
            return new FuelValues(Map.copyOf(items), Map.copyOf(tags));
        }
    }
}
