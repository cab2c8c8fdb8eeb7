// Stand-in for Minecraft's RecipeManager: the recipes read from data/<ns>/recipe/**.json on the classpath.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.locale.ClasspathResources;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

/**
 * Reads the recipes when created, so the items they name must be registered first. Shaped
 * crafting recipes ("minecraft:crafting_shaped") are understood; other types are left out.
 */
public class RecipeManager {
    private final List<RecipeHolder<?>> recipes = new ArrayList<>();

    public RecipeManager() {
        Items.bootstrap();
        for (String name : ClasspathResources.list("data", RecipeManager::isRecipeFile)) {
            String[] parts = name.split("/", 4);
            Identifier id = Identifier.fromNamespaceAndPath(parts[1], parts[3].substring(0, parts[3].length() - ".json".length()));
            List<URL> copies = ClasspathResources.all(name);
            // The last copy on the classpath wins, as a later data pack overrides an earlier one.
            Recipe<?> recipe = read(id, copies.getLast());
            if (recipe != null) recipes.add(new RecipeHolder<>(recipe));
        }
    }

    private static boolean isRecipeFile(String name) {
        String[] parts = name.split("/", 4);
        return parts.length == 4 && parts[2].equals("recipe") && name.endsWith(".json");
    }

    private static Recipe<?> read(Identifier id, URL url) {
        JsonObject json;
        try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            json = JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        String type = json.get("type").getAsString();
        if (!Identifier.parse(type).equals(Identifier.withDefaultNamespace("crafting_shaped"))) return null;
        try {
            return shaped(json);
        } catch (RuntimeException e) {
            // A recipe that fails to parse aborts building the whole manager, whereas Minecraft
            // logs the bad file and loads the rest.
            throw new IllegalStateException("Bad recipe " + id + ": " + e.getMessage(), e);
        }
    }

    private static ShapedRecipe shaped(JsonObject json) {
        List<String> rows = new ArrayList<>();
        for (JsonElement row : json.getAsJsonArray("pattern")) rows.add(row.getAsString());
        int width = rows.getFirst().length();
        Map<Character, Ingredient> key = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject("key").entrySet())
            key.put(entry.getKey().charAt(0), Ingredient.fromJson(entry.getValue()));
        // Minecraft also rejects a key symbol the pattern never uses and a pattern larger than 3
        // by 3; this stub checks neither.
        List<Ingredient> pattern = new ArrayList<>();
        for (String row : rows) {
            if (row.length() != width) throw new IllegalArgumentException("Pattern rows differ in width");
            for (char c : row.toCharArray()) {
                if (c == ' ') {
                    pattern.add(null);
                } else {
                    Ingredient ingredient = key.get(c);
                    if (ingredient == null) throw new IllegalArgumentException("Pattern symbol '" + c + "' has no key");
                    pattern.add(ingredient);
                }
            }
        }
        JsonObject result = json.getAsJsonObject("result");
        Identifier itemId = Identifier.parse(result.get("id").getAsString());
        Item item = BuiltInRegistries.ITEM.getValue(itemId);
        if (item == null) throw new IllegalArgumentException("Unknown result item " + itemId);
        int count = result.has("count") ? result.get("count").getAsInt() : 1;
        return new ShapedRecipe(width, rows.size(), pattern, new ItemStackTemplate(item, count));
    }

    /** The first recipe of the type that matches the input. */
    @SuppressWarnings("unchecked")
    public <I extends RecipeInput, T extends Recipe<I>> Optional<RecipeHolder<T>> getRecipeFor(RecipeType<T> type, I input, Level level) {
        for (RecipeHolder<?> holder : recipes)
            if (holder.value().getType() == type && ((T) holder.value()).matches(input, level))
                return Optional.of((RecipeHolder<T>) holder);
        return Optional.empty();
    }
}
