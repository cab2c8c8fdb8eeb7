// Stand-in for Minecraft's Ingredient: the items a recipe slot accepts (listed ids or an item tag).
package net.minecraft.world.item.crafting;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class Ingredient {
    private final List<Item> items;
    private final List<TagKey<Item>> tags;

    private Ingredient(List<Item> items, List<TagKey<Item>> tags) {
        this.items = List.copyOf(items);
        this.tags = List.copyOf(tags);
    }

    /**
     * "ns:item", "#ns:tag", {"item": "ns:item"}, {"tag": "ns:tag"} or a list of these; an unknown
     * item id is an error.
     */
    public static Ingredient fromJson(JsonElement json) {
        List<Item> items = new ArrayList<>();
        List<TagKey<Item>> tags = new ArrayList<>();
        add(json, items, tags);
        if (items.isEmpty() && tags.isEmpty()) throw new IllegalArgumentException("Empty ingredient " + json);
        return new Ingredient(items, tags);
    }

    private static void add(JsonElement json, List<Item> items, List<TagKey<Item>> tags) {
        if (json.isJsonArray()) {
            for (JsonElement element : json.getAsJsonArray()) add(element, items, tags);
        } else if (json.isJsonObject()) {
            JsonObject object = json.getAsJsonObject();
            if (object.has("tag")) tags.add(tag(object.get("tag").getAsString()));
            else add(object.get("item"), items, tags);
        } else {
            String id = json.getAsString();
            if (id.startsWith("#")) {
                tags.add(tag(id.substring(1)));
            } else {
                Item item = BuiltInRegistries.ITEM.getValue(Identifier.parse(id));
                if (item == null) throw new IllegalArgumentException("Unknown item " + id);
                items.add(item);
            }
        }
    }

    private static TagKey<Item> tag(String id) {
        return TagKey.create(Registries.ITEM, Identifier.parse(id));
    }

    /** Whether the stack's item is one of the items or in one of the tags; empty stacks never match. */
    public boolean test(ItemStack stack) {
        if (stack.isEmpty()) return false;
        if (items.contains(stack.getItem())) return true;
        for (TagKey<Item> tag : tags) if (stack.is(tag)) return true;
        return false;
    }

    @Override
    public String toString() {
        return "Ingredient" + items + tags;
    }
}
