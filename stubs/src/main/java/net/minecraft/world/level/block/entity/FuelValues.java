// Stand-in for Minecraft's FuelValues: how many ticks each fuel item burns in a furnace.
package net.minecraft.world.level.block.entity;

import java.util.HashMap;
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
    private final Map<Item, Integer> items = new HashMap<>();
    private final Map<TagKey<Item>, Integer> tags = new LinkedHashMap<>();

    private FuelValues() {
    }

    /** Vanilla fuels: lava bucket 20000, coal block 16000, coal and charcoal 1600, logs and planks 300, stick 100. */
    public static FuelValues vanillaBurnTimes() {
        FuelValues fuels = new FuelValues();
        fuels.add("lava_bucket", 20000);
        fuels.add("coal_block", 16000);
        fuels.add("coal", 1600);
        fuels.add("charcoal", 1600);
        fuels.add("stick", 100);
        fuels.tags.put(ItemTags.LOGS, 300);
        fuels.tags.put(TagKey.create(Registries.ITEM, Identifier.withDefaultNamespace("planks")), 300);
        return fuels;
    }

    /** A vanilla item by id (minecraft:name); skipped when no such item is registered. */
    private void add(String name, int ticks) {
        Item item = BuiltInRegistries.ITEM.getValue(Identifier.withDefaultNamespace(name));
        if (item != null) items.put(item, ticks);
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
}
