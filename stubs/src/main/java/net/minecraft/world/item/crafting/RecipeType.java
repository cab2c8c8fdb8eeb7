// Stand-in for Minecraft's RecipeType: the kind of a recipe (crafting table, furnace, ...).
package net.minecraft.world.item.crafting;

import net.minecraft.resources.Identifier;

public final class RecipeType<T extends Recipe<?>> {
    public static final RecipeType<CraftingRecipe> CRAFTING = new RecipeType<>("crafting");
    /**
     * Typed as Recipe<?> here; in Minecraft SMELTING is a RecipeType<SmeltingRecipe>.
     */
    public static final RecipeType<Recipe<?>> SMELTING = new RecipeType<>("smelting");

    private final Identifier id;

    private RecipeType(String name) {
        this.id = Identifier.withDefaultNamespace(name);
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
