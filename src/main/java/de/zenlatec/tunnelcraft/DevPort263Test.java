/*
 * Builds a drill vehicle that is never added to the level and uses it only to check `burnTime`
 * against expected tick counts. It covers vanilla fuels, a non-fuel item, and a stone stack whose
 * cooking-fuel component is swapped for a constant, a zero, a vanilla provider key and an unknown
 * key. It then temporarily replaces the `TunnelConfig.EXTRA_FUELS` list so that config entries are
 * checked against both the component and its absence. Each expectation goes through `check`, which
 * prefixes the label and hands it to `DevSelfTest`.
 */
package de.zenlatec.tunnelcraft;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CookingFuel;
import net.minecraft.world.level.storage.loot.providers.number.floats.ResolvableFloat;
import net.minecraft.world.level.storage.loot.providers.number.ints.ResolvableInt;

/** Self-test for the drill vehicle's furnace-fuel resolution under Minecraft 26.3. */
final class DevPort263Test {
    static void run(MinecraftServer server) {
        DrillVehicle vehicle = TunnelCraft.VEHICLE.get().create(server.overworld(), EntitySpawnReason.COMMAND);
        vehicle.setPos(64.5, 80.0, 64.5);

        // Expected values are the vanilla furnace burn times in ticks; coal's 1600 is reused below
        // as the value of the keyed provider.
        check(vehicle.burnTime(new ItemStack(Items.COAL)) == 1600, "coal resolves normal furnace data provider");
        check(vehicle.burnTime(new ItemStack(Items.OAK_PLANKS)) == 300, "planks retain 300 tick fuel");
        check(vehicle.burnTime(new ItemStack(Items.LAVA_BUCKET)) == 20_000, "lava bucket retains 20000 tick fuel");
        check(vehicle.burnTime(new ItemStack(Items.STICK)) == 100, "stick retains 100 tick fuel");
        check(vehicle.burnTime(new ItemStack(Items.BUCKET)) == 0, "empty bucket is not fuel");

        // Stone has no fuel value of its own, so any non-zero result for this stack must come from
        // the component set on it.
        ItemStack custom = new ItemStack(Items.STONE);
        custom.set(DataComponents.COOKING_FUEL,
                new CookingFuel(new ResolvableInt.Constant(1234), new ResolvableFloat.Constant(1F)));
        check(vehicle.burnTime(custom) == 1234, "stack-specific cooking fuel component honored");
        // Each `set` overwrites the previous component on the same stack, so every check sees only
        // the component set just before it.
        custom.set(DataComponents.COOKING_FUEL,
                new CookingFuel(new ResolvableInt.Constant(0), new ResolvableFloat.Constant(1F)));
        check(vehicle.burnTime(custom) == 0, "zero burn time rejected");
        custom.set(DataComponents.COOKING_FUEL,
                new CookingFuel(ResolvableInt.fromKey(ResourceKey.create(Registries.CONTEXT_INT_PROVIDER,
                        Identifier.withDefaultNamespace("cooking/time_coal"))), new ResolvableFloat.Constant(1F)));
        check(vehicle.burnTime(custom) == 1600, "custom item resolves data-driven coal provider");
        custom.set(DataComponents.COOKING_FUEL,
                new CookingFuel(ResolvableInt.fromKey(ResourceKey.create(Registries.CONTEXT_INT_PROVIDER,
                        TunnelCraft.id("missing_fuel_test"))), new ResolvableFloat.Constant(1F)));
        check(vehicle.burnTime(custom) == 0, "missing provider safely rejects fuel");

        // The original list is put back in `finally`, so a failing check cannot leave the test
        // entries in the server config.
        List<? extends String> saved = TunnelConfig.EXTRA_FUELS.get();
        try {
            // Entries take the form `item=ticks`; coal's 77 differs from its 1600 so the override
            // is visible.
            TunnelConfig.EXTRA_FUELS.set(List.of("minecraft:coal=77", "minecraft:stone=50"));
            check(vehicle.burnTime(new ItemStack(Items.COAL)) == 77, "server override wins over cooking component");
            check(vehicle.burnTime(new ItemStack(Items.STONE)) == 50, "server override permits component-free fuel");
        } finally {
            TunnelConfig.EXTRA_FUELS.set(saved);
        }
        vehicle.discard();
    }

    /**
     * Adds a common prefix so these results can be told apart in the `DevSelfTest` output.
     */
    static void check(boolean ok, String label) {
        DevSelfTest.check(ok, "26.3 fuel: " + label);
    }
}
