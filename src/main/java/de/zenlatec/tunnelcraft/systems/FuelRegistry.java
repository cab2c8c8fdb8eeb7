/*
 * Gives an item stack's burn time. Empty stacks burn for zero, configured overrides are checked
 * next, then the briquette's configured value, and finally the level's smelting fuel value.
 */
package de.zenlatec.tunnelcraft.systems;

import de.zenlatec.tunnelcraft.TunnelConfig;
import de.zenlatec.tunnelcraft.TunnelCraft;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;

public final class FuelRegistry {
    public static int burnTime(ItemStack s, Level level) {
        if (s.isEmpty())
            return 0;
        // Config entries are compared against the string form of this registry key.
        String id = BuiltInRegistries.ITEM.getKey(s.getItem()).toString();
        // Configured "item id=burn time" entries take precedence.
        for (String entry : TunnelConfig.EXTRA_FUELS.get()) {
            // The first entry whose id matches and whose number parses wins. A matching entry with
            // a non-numeric value is skipped, and the search goes on.
            String[] pair = entry.split("=");
            if (pair[0].equals(id))
                try {
                    return Integer.parseInt(pair[1]);
                } catch (NumberFormatException ignored) {
                }
        }
        return s.is(TunnelCraft.BRIQUETTE.get()) ? TunnelConfig.BRIQUETTE_FUEL.get()
                : s.getBurnTime(RecipeType.SMELTING, level.fuelValues());
    }
}
