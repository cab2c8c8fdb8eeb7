/*
 * Exercises the fluid and void modules on one drill vehicle spawned in the overworld, reporting
 * each expectation through DevSelfTest.check. The vehicle, its drill stack in storage slot 0 and
 * one target position are reused, so each stage inherits the storage, fuel and pending-mining
 * state left by the one before, and clearMining separates stages whose work must not carry over.
 * The stages run in order: slot and menu rules, filter persistence, liquid removal, void filtering
 * against full cargo, filter changes mid-operation and protected blocks. The run ends with the
 * briquette fuel value and discarding the vehicle.
 */
package de.zenlatec.tunnelcraft;

import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;

/** Dev-Server-Prüfung für Fluid-/Void-Module und deren Wechselwirkungen mit Laderaum und Speicher-Upgrades. */
final class DevModuleSelfTest {
    private static void check(boolean ok, String message) { DevSelfTest.check(ok, message); }

    static void run(MinecraftServer server, ServerPlayer player) {
        ServerLevel level = server.overworld();
        BlockPos pos = new BlockPos(160, 80, 160);
        // Loads the chunk before any block is set or the vehicle is placed in it.
        level.getChunkAt(pos);
        player.setPos(160.5D, 80.0D, 160.5D);

        DrillVehicle vehicle = TunnelCraft.VEHICLE.get().create(level, EntitySpawnReason.COMMAND);
        vehicle.setPos(160.5D, 80.0D, 160.5D);
        level.addFreshEntity(vehicle);
        ItemStack tool = new ItemStack(TunnelCraft.IRON.get());
        vehicle.storage.setItem(0, tool);
        // A fixed starting fuel lets the liquid checks compare the exact amount consumed.
        vehicle.fuel = 10_000;
        ItemStack fluid = new ItemStack(TunnelCraft.FLUID_MODULE.get());
        ItemStack voidModule = new ItemStack(TunnelCraft.VOID_MODULE.get());
        check(ModuleItem.filters(voidModule).isEmpty(), "new void module has an empty filter");
        // Filter entries are registry id strings; only stone is selected, which the cobblestone
        // and mixed-face stages rely on.
        ModuleItem.setFilters(voidModule, Set.of("minecraft:stone"));
        vehicle.storage.setItem(2, voidModule);
        // A module in slot 2 is not a storage upgrade, so capacity must stay at the base 54 cargo
        // slots.
        check(vehicle.upgrades() == 0 && vehicle.cargoSlots() == 54, "modules do not increase cargo capacity");
        // Slot 3 is still empty here; a second void module is refused while a fluid module would
        // be accepted.
        check(!vehicle.canInstallUpgrade(voidModule, 3) && vehicle.canInstallUpgrade(fluid, 3), "duplicate modules rejected, different modules accepted");
        VehicleMenu menu = new VehicleMenu(90, player.getInventory(), vehicle);
        // Menu slot 6 must still map to container slot 6, the first cargo slot.
        check(menu.slots.size() == 206 && menu.slots.get(6).getContainerSlot() == 6, "module support preserves all network and cargo slot indices");
        // Menu slot 204 is expected to be an upgrade slot: it takes a module but refuses dirt.
        check(menu.slots.get(204).mayPlace(fluid) && !menu.slots.get(204).mayPlace(new ItemStack(Items.DIRT)), "upgrade slots accept modules and reject cargo");
        vehicle.storage.setItem(3, new ItemStack(TunnelCraft.STORAGE.get()));
        vehicle.storage.setItem(76, new ItemStack(Items.DIAMOND));
        // With the storage upgrade in slot 3, index 76 lies past the base cargo range 6..59, so
        // the diamond there keeps the upgrade locked while the module in slot 2 stays removable.
        check(menu.slots.get(2).mayPickup(player) && !menu.slots.get(3).mayPickup(player), "module removal allowed while occupied storage upgrade stays locked");
        vehicle.storage.setItem(76, ItemStack.EMPTY);
        vehicle.storage.setItem(3, ItemStack.EMPTY);

        // The problem reporter discards errors, so a field lost in the round trip shows up only as
        // a wrong filter.
        TagValueOutput out = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, level.registryAccess());
        vehicle.saveWithoutId(out);
        DrillVehicle loadedVehicle = TunnelCraft.VEHICLE.get().create(level, EntitySpawnReason.LOAD);
        loadedVehicle.load(TagValueInput.create(ProblemReporter.DISCARDING, level.registryAccess(), out.buildResult()));
        check(loadedVehicle.voidFilter().equals(Set.of("minecraft:stone")), "module filter survives vehicle save and load");
        check(ModuleItem.filters(voidModule.copy()).equals(Set.of("minecraft:stone")), "module item copy preserves filter");
        // Removes the void module so the liquid stages run without it.
        vehicle.storage.setItem(2, ItemStack.EMPTY);

        level.setBlock(pos, Blocks.WATER.defaultBlockState(), Block.UPDATE_CLIENTS);
        // Without a fluid module, mining water must not start: fuel stays 10 000 and the tool
        // takes no damage.
        vehicle.mineBatch(player, List.of(pos), tool, TunnelCraft.IRON.get());
        check(level.getBlockState(pos).is(Blocks.WATER) && vehicle.fuel == 10_000 && tool.getDamageValue() == 0, "water remains untouched without fluid module");

        vehicle.storage.setItem(3, fluid);
        for (Block liquid : List.of(Blocks.WATER, Blocks.LAVA)) {
            // Drops pending progress from the previous liquid so each one is charged on its own.
            vehicle.clearMining();
            level.setBlock(pos, liquid.defaultBlockState(), Block.UPDATE_CLIENTS);
            int before = vehicle.fuel;
            // Removal may need several batches; up to 20 are allowed and the loop stops once the
            // block is air.
            for (int i = 0; i < 20 && !level.getBlockState(pos).isAir(); i++)
                vehicle.mineBatch(player, List.of(pos), tool, TunnelCraft.IRON.get());
            // A liquid must leave cargo slot 6 empty and cost exactly one block's iron fuel, the
            // same as rock.
            check(level.getBlockState(pos).isAir()
                && vehicle.storage.getItem(6).isEmpty()
                && vehicle.fuel == before - TunnelConfig.DRILLS.get("iron").fuelPerBlock().get(),
                "fluid module removes " + liquid + " without loot, using normal fuel");
        }
        // Level 5 gives a flowing, non-source water state.
        level.setBlock(pos, Blocks.WATER.defaultBlockState().setValue(BlockStateProperties.LEVEL, 5), Block.UPDATE_CLIENTS);
        for (int i = 0; i < 20 && !level.getBlockState(pos).isAir(); i++)
            vehicle.mineBatch(player, List.of(pos), tool, TunnelCraft.IRON.get());
        check(level.getBlockState(pos).isAir(), "flowing water can be removed");

        level.setBlock(pos, Blocks.WATER.defaultBlockState(), Block.UPDATE_CLIENTS);
        // One batch starts work on the water; the module is then removed so the next 20 batches
        // show that the pending removal is dropped, not finished.
        vehicle.mineBatch(player, List.of(pos), tool, TunnelCraft.IRON.get());
        vehicle.storage.setItem(3, ItemStack.EMPTY);
        for (int i = 0; i < 20; i++)
            vehicle.mineBatch(player, List.of(pos), tool, TunnelCraft.IRON.get());
        check(level.getBlockState(pos).is(Blocks.WATER), "removing fluid module cancels pending liquid removal");

        vehicle.clearMining();
        vehicle.storage.setItem(2, voidModule);
        // Indices 6..59 are the 54 base cargo slots; 64 dirt in each leaves no room for loot.
        for (int i = 6; i < 60; i++) vehicle.storage.setItem(i, new ItemStack(Items.DIRT, 64));
        level.setBlock(pos, Blocks.STONE.defaultBlockState(), Block.UPDATE_CLIENTS);
        for (int i = 0; i < 20 && !level.getBlockState(pos).isAir(); i++)
            vehicle.mineBatch(player, List.of(pos), tool, TunnelCraft.IRON.get());
        // Stone is filtered, so it must go without needing space and slot 6 keeps its 64 dirt.
        check(level.getBlockState(pos).isAir() && vehicle.storage.getItem(6).getCount() == 64, "filtered stone is destroyed even with full cargo");
        level.setBlock(pos, Blocks.COBBLESTONE.defaultBlockState(), Block.UPDATE_CLIENTS);
        for (int i = 0; i < 20; i++)
            vehicle.mineBatch(player, List.of(pos), tool, TunnelCraft.IRON.get());
        // Cobblestone is not filtered, so with full cargo it must stay.
        check(level.getBlockState(pos).is(Blocks.COBBLESTONE), "unselected block still requires cargo space");

        vehicle.clearMining();
        level.setBlock(pos, Blocks.STONE.defaultBlockState(), Block.UPDATE_CLIENTS);
        // Adds an unfiltered block beside the filtered one so a single batch mixes both.
        level.setBlock(pos.east(), Blocks.COBBLESTONE.defaultBlockState(), Block.UPDATE_CLIENTS);
        for (int i = 0; i < 20; i++)
            vehicle.mineBatch(player, List.of(pos, pos.east()), tool, TunnelCraft.IRON.get());
        // Because the cobblestone's loot cannot fit, neither block may be mined, not even the
        // filtered stone.
        check(level.getBlockState(pos).is(Blocks.STONE) && level.getBlockState(pos.east()).is(Blocks.COBBLESTONE), "mixed face stays intact when retained loot cannot fit");

        vehicle.clearMining();
        for (int i = 6; i < 168; i++) vehicle.storage.setItem(i, ItemStack.EMPTY);
        // This batch begins on stone while it is still filtered, so loot worked out now would be
        // none.
        vehicle.mineBatch(player, List.of(pos), tool, TunnelCraft.IRON.get());
        // Emptying the filter mid-mining must give the stone its normal drop, cobblestone for
        // vanilla stone, which must land in slot 6.
        ModuleItem.setFilters(voidModule, Set.of());
        for (int i = 0; i < 20 && !level.getBlockState(pos).isAir(); i++)
            vehicle.mineBatch(player, List.of(pos), tool, TunnelCraft.IRON.get());
        check(vehicle.storage.getItem(6).is(Items.COBBLESTONE), "changing filter mid-operation refreshes cached loot");

        // These blocks are filtered on purpose; the void filter must not let the drill remove
        // blocks it otherwise refuses.
        ModuleItem.setFilters(voidModule, Set.of("minecraft:bedrock", "minecraft:chest", "minecraft:obsidian"));
        for (Block protectedBlock : List.of(Blocks.BEDROCK, Blocks.CHEST, Blocks.OBSIDIAN)) {
            vehicle.clearMining();
            level.setBlock(pos, protectedBlock.defaultBlockState(), Block.UPDATE_CLIENTS);
            for (int i = 0; i < 20; i++)
                vehicle.mineBatch(player, List.of(pos), tool, TunnelCraft.IRON.get());
            check(level.getBlockState(pos).is(protectedBlock), "void filter cannot bypass block/tool protection: " + protectedBlock);
        }

        // Burn time must equal the configured briquette value.
        check(vehicle.burnTime(new ItemStack(TunnelCraft.BRIQUETTE.get())) == TunnelConfig.BRIQUETTE_FUEL.get(), "briquette uses configured vehicle fuel value");
        vehicle.discard();
    }
}
