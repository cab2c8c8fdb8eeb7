/*
 * Runs an in-world check of the void module against the live overworld. It parks a drill vehicle
 * near a fixed position, with an iron drill in storage slot 0, the module in slot 4 and cargo from
 * slot 6 on. It drives VoidFilterMenu from the main and off hand, then mines single blocks and a
 * full face, checking world state, cargo, fuel, tool wear and XP after each step. The steps share
 * one vehicle, tool and module stack, so each one depends on the state the previous step left
 * behind. The outer finally restores both hand items and discards the vehicle even when a step
 * throws.
 */
package de.zenlatec.tunnelcraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;

final class DevVoidModuleTest {
    static void run(MinecraftServer server, ServerPlayer player) {
        ServerLevel world = server.overworld();
        // Dismounts the player and returns them to the plain inventory menu before the test opens
        // its own menus.
        player.stopRiding(); player.containerMenu = player.inventoryMenu;
        // getChunkAt loads the chunk so the later setBlock and getBlockState calls at pos act on
        // loaded terrain.
        BlockPos pos = new BlockPos(390, 80, 390); world.getChunkAt(pos);
        DevSelfTest.check(NaturalFilterBlocks.View.NATURAL.includes(Blocks.COBBLESTONE, false) && NaturalFilterBlocks.View.NATURAL.includes(Blocks.COBBLED_DEEPSLATE, false), "void: common stone drops available in default natural view");
        ItemStack module = new ItemStack(TunnelCraft.VOID_MODULE.get());
        DevSelfTest.check(!ModuleItem.voidAll(module), "void: legacy/new modules default to selection mode");
        ModuleItem.setFilters(module, Set.of("minecraft:cobblestone"));
        ItemStack savedMain = player.getMainHandItem(), savedOff = player.getOffhandItem();
        DrillVehicle v = TunnelCraft.VEHICLE.get().create(world, EntitySpawnReason.COMMAND);
        v.setPos(390.5, 80, 388.5);
        ItemStack tool = new ItemStack(TunnelCraft.IRON.get());
        // A fuel of 10000 is the known baseline that the fuel check after the first mine subtracts
        // from.
        v.storage.setItem(0, tool); v.storage.setItem(4, module); v.fuel = 10000;
        try {
            player.setItemInHand(InteractionHand.MAIN_HAND, module);
            VoidFilterMenu menu = new VoidFilterMenu(101, player.getInventory(), InteractionHand.MAIN_HAND);
            // TOGGLE_ALL flips the all-mode flag on the stack held in the menu's hand and returns
            // true when accepted.
            DevSelfTest.check(menu.clickMenuButton(player, VoidFilterMenu.TOGGLE_ALL) && ModuleItem.voidAll(module), "void: server accepts destroy-all switch");
            // An unknown button id such as -1 is refused, and the saved selection stays as it was,
            // so all-mode is stored separately from the filter set.
            DevSelfTest.check(!menu.clickMenuButton(player, -1) && ModuleItem.filters(module).equals(Set.of("minecraft:cobblestone")), "void: destroy-all preserves saved selection");
            // Builds the hand-less client-side menu and copies the server menu's first slot item
            // into it, so the client reads its mode and selection from that one snapshot stack.
            VoidFilterMenu client = new VoidFilterMenu(101, player.getInventory()); client.slots.getFirst().set(menu.slots.getFirst().getItem().copy());
            DevSelfTest.check(client.voidAll() && client.selected().equals(menu.selected()), "void: all-mode and selection synchronize together in read-only snapshot");
            DevSelfTest.check(menu.clickMenuButton(player, VoidFilterMenu.TOGGLE_ALL) && !menu.voidAll() && menu.selected().contains("minecraft:cobblestone"), "void: switching back restores saved filter");
            // Swapping a fresh module into the main hand leaves the open menu tied to a stack that
            // is no longer held, so the next toggle must fail and the original module stays
            // unchanged.
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(TunnelCraft.VOID_MODULE.get()));
            DevSelfTest.check(!menu.clickMenuButton(player, VoidFilterMenu.TOGGLE_ALL) && !ModuleItem.voidAll(module), "void: stale menu cannot toggle replaced module");
            player.setItemInHand(InteractionHand.OFF_HAND, module);
            VoidFilterMenu off = new VoidFilterMenu(102, player.getInventory(), InteractionHand.OFF_HAND);
            DevSelfTest.check(off.clickMenuButton(player, VoidFilterMenu.TOGGLE_ALL) && off.voidAll(), "void: offhand switch supported");
            // The second toggle puts the module back into selection mode before any mining starts.
            off.clickMenuButton(player, VoidFilterMenu.TOGGLE_ALL);

            world.setBlock(pos, Blocks.STONE.defaultBlockState(), Block.UPDATE_CLIENTS);
            DevSelfTest.finishMine(v, player, pos, tool, TunnelCraft.IRON.get());
            // Stone drops cobblestone, which is the only selected id, so nothing reaches cargo and
            // occupiedTail stays 0.
            DevSelfTest.check(world.getBlockState(pos).isAir() && v.occupiedTail() == 0, "void: cobblestone selection removes actual stone drops");
            // One block costs exactly one point of wear and one fuelPerBlock, for example 10000 -
            // fuelPerBlock.
            DevSelfTest.check(tool.getDamageValue() == 1 && v.fuel == 10000 - TunnelCraft.IRON.get().settings().fuelPerBlock().get(), "void: filtered mining still charges fuel and wear");
            // Fills every cargo slot with 64 dirt, so only drops that are voided can let this mine
            // finish.
            for (int i = 0; i < v.cargoSlots(); i++) v.storage.setItem(6 + i, new ItemStack(Items.DIRT, 64));
            world.setBlock(pos, Blocks.STONE.defaultBlockState(), Block.UPDATE_CLIENTS);
            DevSelfTest.finishMine(v, player, pos, tool, TunnelCraft.IRON.get());
            DevSelfTest.check(world.getBlockState(pos).isAir() && cargoIntact(v), "void: filtered outputs bypass full cargo without deleting stored items");
            clearCargo(v);

            // With Silk Touch, stone drops stone instead of cobblestone, which is not selected, so
            // it must land in the first cargo slot (index 6).
            tool.enchant(world.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(Enchantments.SILK_TOUCH), 1);
            world.setBlock(pos, Blocks.STONE.defaultBlockState(), Block.UPDATE_CLIENTS);
            DevSelfTest.finishMine(v, player, pos, tool, TunnelCraft.IRON.get());
            DevSelfTest.check(v.storage.getItem(6).is(Items.STONE), "void: Silk Touch stone retained when only cobblestone selected");
            clearCargo(v);

            // Switches the filter to the stone id; the silk-touched tool still drops stone, and
            // the check expects cargo to stay empty.
            ModuleItem.setFilters(module, Set.of("minecraft:stone"));
            world.setBlock(pos, Blocks.STONE.defaultBlockState(), Block.UPDATE_CLIENTS);
            DevSelfTest.finishMine(v, player, pos, tool, TunnelCraft.IRON.get());
            DevSelfTest.check(v.occupiedTail() == 0 && world.getBlockState(pos).isAir(), "void: existing source-block filter semantics preserved");
            // Calls filterDrops directly: the 4 cobblestone are removed, while the 2 diamonds and
            // 1 dirt stay in their order with their counts unchanged.
            List<ItemStack> mixed = DrillVehicle.filterDrops(List.of(new ItemStack(Items.COBBLESTONE, 4), new ItemStack(Items.DIAMOND, 2), new ItemStack(Items.DIRT)), Set.of("minecraft:cobblestone"));
            DevSelfTest.check(mixed.size() == 2 && mixed.get(0).is(Items.DIAMOND) && mixed.get(0).getCount() == 2 && mixed.get(1).is(Items.DIRT), "void: matching drop removed while unrelated drops and amounts remain intact");

            // Uses a fresh drill without Silk Touch, so diamond ore gives its normal drops and XP.
            tool = new ItemStack(TunnelCraft.IRON.get()); v.storage.setItem(0, tool);
            ModuleItem.setFilters(module, Set.of("minecraft:cobblestone")); ModuleItem.setVoidAll(module, true);
            int xp = player.totalExperience;
            // Mending plus 100 damage: if voided XP reached the tool, damage would fall below 100.
            // The check expects 101 (one wear for the block) and unchanged player XP.
            tool.enchant(world.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(Enchantments.MENDING), 1); tool.setDamageValue(100);
            world.setBlock(pos, Blocks.DIAMOND_ORE.defaultBlockState(), Block.UPDATE_CLIENTS);
            DevSelfTest.finishMine(v, player, pos, tool, TunnelCraft.IRON.get());
            DevSelfTest.check(world.getBlockState(pos).isAir() && v.occupiedTail() == 0 && player.totalExperience == xp && tool.getDamageValue() == 101, "void: all-mode removes ore items and XP, without mending from voided XP");
            // Saves the vehicle and loads it into a new entity; the inner finally discards that
            // copy.
            TagValueOutput save = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, world.registryAccess());
            v.saveWithoutId(save);
            DrillVehicle restored = TunnelCraft.VEHICLE.get().create(world, EntitySpawnReason.LOAD);
            try {
                restored.load(TagValueInput.create(ProblemReporter.DISCARDING, world.registryAccess(), save.buildResult()));
                DevSelfTest.check(restored.voidAll() && restored.voidFilter().equals(Set.of("minecraft:cobblestone")), "void: switch and selection survive vehicle save/load");
                // Moves the module from slot 4 into slot 168, which this check treats as the
                // legacy extra module slot, to confirm all-mode is still read from there.
                restored.storage.setItem(168, restored.storage.removeItemNoUpdate(4));
                DevSelfTest.check(restored.voidAll(), "void: legacy extra module slot supports all-mode");
            } finally { restored.discard(); }

            // Cargo is full of dirt again and the module is in selection mode, so unselected
            // diamond drops have nowhere to go.
            for (int i = 0; i < v.cargoSlots(); i++) v.storage.setItem(6 + i, new ItemStack(Items.DIRT, 64));
            ModuleItem.setVoidAll(module, false);
            world.setBlock(pos, Blocks.DIAMOND_ORE.defaultBlockState(), Block.UPDATE_CLIENTS);
            // clearMining resets progress; one batch should leave the ore standing because its
            // drops do not fit.
            v.clearMining(); v.mineBatch(player, List.of(pos), tool, TunnelCraft.IRON.get());
            DevSelfTest.check(world.getBlockState(pos).is(Blocks.DIAMOND_ORE), "void: unselected drops still stop at full cargo");
            ModuleItem.setVoidAll(module, true);
            // Repeats batches, up to 25, until the block is gone, which bounds the loop if mining
            // never finishes.
            for (int i = 0; i < 25 && !world.getBlockState(pos).isAir(); i++) v.mineBatch(player, List.of(pos), tool, TunnelCraft.IRON.get());
            DevSelfTest.check(world.getBlockState(pos).isAir() && cargoIntact(v), "void: enabling all invalidates cached loot and resumes full-cargo mining");
            world.setBlock(pos, Blocks.DIAMOND_ORE.defaultBlockState(), Block.UPDATE_CLIENTS);
            // One batch in all-mode starts mining the ore; all-mode is then turned off before the
            // block is broken.
            v.mineBatch(player, List.of(pos), tool, TunnelCraft.IRON.get()); ModuleItem.setVoidAll(module, false);
            for (int i = 0; i < 25; i++) v.mineBatch(player, List.of(pos), tool, TunnelCraft.IRON.get());
            DevSelfTest.check(world.getBlockState(pos).is(Blocks.DIAMOND_ORE), "void: disabling all invalidates cached empty loot before commit");
            // Starts all-mode mining again, then removes the module from slot 4 so later batches
            // run without it.
            ModuleItem.setVoidAll(module, true); v.mineBatch(player, List.of(pos), tool, TunnelCraft.IRON.get());
            v.storage.setItem(4, ItemStack.EMPTY);
            for (int i = 0; i < 25; i++) v.mineBatch(player, List.of(pos), tool, TunnelCraft.IRON.get());
            DevSelfTest.check(world.getBlockState(pos).is(Blocks.DIAMOND_ORE), "void: removing module cancels cached all-mode mining");
            v.storage.setItem(4, module);
            world.setBlock(pos, Blocks.BEDROCK.defaultBlockState(), Block.UPDATE_CLIENTS);
            // Records fuel and wear so the bedrock check can prove that a refused block costs
            // neither.
            int fuel = v.fuel, wear = tool.getDamageValue();
            DevSelfTest.finishMine(v, player, pos, tool, TunnelCraft.IRON.get());
            DevSelfTest.check(world.getBlockState(pos).is(Blocks.BEDROCK) && v.fuel == fuel && tool.getDamageValue() == wear, "void: all-mode cannot bypass protected/unbreakable blocks");
            world.setBlock(pos, Blocks.CHEST.defaultBlockState(), Block.UPDATE_CLIENTS);
            DevSelfTest.finishMine(v, player, pos, tool, TunnelCraft.IRON.get());
            DevSelfTest.check(world.getBlockState(pos).is(Blocks.CHEST), "void: all-mode still protects block entities");

            // The large drill bores 5x4, so the face below holds 20 stone blocks, three blocks
            // along z from pos.
            tool = new ItemStack(TunnelCraft.LARGE_IRON.get()); v.storage.setItem(0, tool);
            ArrayList<BlockPos> face = new ArrayList<>();
            for (int x = 0; x < 5; x++) for (int y = 0; y < 4; y++) {
                // Each face position's chunk is loaded before the block is placed, as at the start
                // of the test.
                BlockPos b = pos.offset(x, y, 3); world.getChunkAt(b); world.setBlock(b, Blocks.STONE.defaultBlockState(), Block.UPDATE_CLIENTS); face.add(b);
            }
            v.clearMining(); for (int i = 0; i < 25 && !world.getBlockState(face.getFirst()).isAir(); i++) v.mineBatch(player, face, tool, TunnelCraft.LARGE_IRON.get());
            // Twenty blocks at one wear each give damage 20, and cargo must still be the untouched
            // dirt.
            DevSelfTest.check(face.stream().allMatch(b -> world.getBlockState(b).isAir()) && tool.getDamageValue() == 20 && cargoIntact(v), "void: all-mode handles a complete 5x4 face with full cargo");
        } finally { player.setItemInHand(InteractionHand.MAIN_HAND, savedMain); player.setItemInHand(InteractionHand.OFF_HAND, savedOff); v.discard(); }
    }

    /**
     * Empties the cargo slots, which run from index 6 to 6 + cargoSlots() - 1.
     */
    private static void clearCargo(DrillVehicle v) { for (int i = 0; i < v.cargoSlots(); i++) v.storage.setItem(6 + i, ItemStack.EMPTY); }
    /**
     * Returns true only when every cargo slot still holds exactly 64 dirt, which is what the fill
     * loops put there.
     */
    private static boolean cargoIntact(DrillVehicle v) {
        for (int i = 0; i < v.cargoSlots(); i++) { ItemStack stack = v.storage.getItem(6 + i); if (!stack.is(Items.DIRT) || stack.getCount() != 64) return false; }
        return true;
    }
}
