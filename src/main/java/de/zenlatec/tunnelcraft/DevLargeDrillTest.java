/*
 * Tests the three large drill tiers end to end: crafting, face mining, synchronisation,
 * persistence and all-or-nothing batch mining. For each tier it checks the 3x3 recipe and its
 * rejection of a gold ingot. Then, for each of four yaws, it rebuilds an arena around (340, 80,
 * 340) with a 7 by 5 stone wall three blocks ahead: an inner 5 by 4 face plus a guard ring, and
 * one block beyond. It drives a vehicle into the wall and checks which blocks are gone and which
 * remain, along with the drops, fuel and wear, entity-data sync and save/load. A final unspawned
 * vehicle calls mineBatch directly to show that a 20-block face is mined fully or not at all.
 */
package de.zenlatec.tunnelcraft;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;

final class DevLargeDrillTest {
    static void run(MinecraftServer server, ServerPlayer player) {
        ServerLevel world = server.overworld();
        player.stopRiding();
        player.containerMenu = player.inventoryMenu;
        List<DrillItem> large = List.of(TunnelCraft.LARGE_IRON.get(), TunnelCraft.LARGE_DIAMOND.get(), TunnelCraft.LARGE_NETHERITE.get());
        List<DrillItem> small = List.of(TunnelCraft.IRON.get(), TunnelCraft.DIAMOND.get(), TunnelCraft.NETHERITE.get());
        List<Item> materials = List.of(Items.IRON_BLOCK, Items.DIAMOND_BLOCK, Items.NETHERITE_BLOCK);

        for (int tier = 0; tier < 3; tier++) {
            DrillItem drill = large.get(tier);
            ArrayList<ItemStack> ingredients = new ArrayList<>();
            for (int cell = 0; cell < 9; cell++) {
                // Cells 1, 4 and 7 (middle column) hold the small drill of the same tier. Cells 0
                // and 2 (top corners) hold gold blocks. Cells 3, 5, 6 and 8 hold the tier's
                // material block.
                ingredients.add(new ItemStack(cell % 3 == 1 ? small.get(tier) : cell < 3 ? Items.GOLD_BLOCK : materials.get(tier)));
            }
            CraftingInput input = CraftingInput.of(3, 3, ingredients);
            RecipeHolder<CraftingRecipe> recipe = server.getRecipeManager().getRecipeFor(RecipeType.CRAFTING, input, world).orElseThrow();
            DevSelfTest.check(recipe.value().assemble(input).is(drill), "large drill recipe: exact gold/material/three-drill pattern " + drill);
            // Swapping the top-left gold block for a gold ingot must make the same recipe stop
            // matching.
            ingredients.set(0, new ItemStack(Items.GOLD_INGOT));
            DevSelfTest.check(!recipe.value().matches(CraftingInput.of(3, 3, ingredients), world), "large drill recipe rejects gold ingot " + drill);

            for (int yaw : new int[] { 0, 90, 180, 270 }) {
                // Resets a 13 by 13 area: a stone floor at y 79 and air from y 80 to 85.
                for (int x = 334; x <= 346; x++) for (int z = 334; z <= 346; z++) {
                    world.getChunkAt(new BlockPos(x, 80, z));
                    world.setBlock(new BlockPos(x, 79, z), Blocks.STONE.defaultBlockState(), Block.UPDATE_CLIENTS);
                    for (int y = 80; y <= 85; y++) world.setBlock(new BlockPos(x, y, z), Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
                }
                // Unit forward vector from yaw: 0 gives (0, +1), 90 gives (-1, 0), 180 gives (0,
                // -1) and 270 gives (+1, 0). Rounding removes the tiny sine and cosine leftovers.
                int fx = (int) Math.round(-Math.sin(Math.toRadians(yaw))), fz = (int) Math.round(Math.cos(Math.toRadians(yaw)));
                ArrayList<BlockPos> face = new ArrayList<>(); ArrayList<BlockPos> guard = new ArrayList<>();
                // Each block lies three steps forward and `side` steps along the perpendicular
                // (fz, -fx), for y 80..84. For yaw 0 this is x 337..343 at z 343. |side| <= 2 with
                // y <= 83 gives the 20-block face; the outer columns and the y 84 row give the 15
                // guard blocks.
                for (int side = -3; side <= 3; side++) for (int y = 80; y <= 84; y++) {
                    BlockPos b = new BlockPos(340 + fx * 3 + fz * side, y, 340 + fz * 3 - fx * side);
                    (Math.abs(side) <= 2 && y <= 83 ? face : guard).add(b); world.setBlock(b, Blocks.STONE.defaultBlockState(), Block.UPDATE_CLIENTS);
                }
                // One block directly behind the face, four steps forward, must survive because
                // only a single layer may be cut.
                BlockPos beyond = new BlockPos(340 + fx * 4, 81, 340 + fz * 4); world.setBlock(beyond, Blocks.STONE.defaultBlockState(), Block.UPDATE_CLIENTS);
                DrillVehicle vehicle = TunnelCraft.VEHICLE.get().create(world, EntitySpawnReason.COMMAND);
                try {
                    vehicle.setPos(340.5, 80, 340.5); vehicle.setYRot(yaw); world.addFreshEntity(vehicle);
                    ItemStack tool = new ItemStack(drill); vehicle.storage.setItem(0, tool); vehicle.fuel = 10_000;
                    // Builds a vehicle menu and checks that its first slot accepts the large
                    // drill.
                    DevSelfTest.check(new VehicleMenu(90, player.getInventory(), vehicle).slots.getFirst().mayPlace(tool), "large drill fits existing vehicle slot " + drill);
                    player.startRiding(vehicle, true, false);
                    player.setLastClientInput(new Input(true, false, false, false, false, false, false));
                    vehicle.getEntityData().set(DrillVehicle.DRILLING, true);
                    vehicle.tick();
                    // After the first tick, one mining job must cover all 20 face blocks, with
                    // progress at 1.
                    DevSelfTest.check(vehicle.miningBlockCount() == 20 && vehicle.miningProgress() == 1, "large drill starts exactly 5x4 face " + drill + " yaw=" + yaw);
                    // Ticks up to 25 more times, stopping once the first face block is air.
                    for (int n = 0; n < 25 && !world.getBlockState(face.getFirst()).isAir(); n++) { vehicle.tick(); }
                    DevSelfTest.check(face.stream().allMatch(pos -> world.getBlockState(pos).isAir())
                            && guard.stream().allMatch(pos -> world.getBlockState(pos).is(Blocks.STONE))
                            && world.getBlockState(beyond).is(Blocks.STONE), "large drill clears 20 blocks, preserves sides/ceiling/next layer " + drill + " yaw=" + yaw);
                    int cargo = 0;
                    // Cargo slots start at storage index 6. Stone should drop one cobblestone per
                    // block, so 20 in total.
                    for (int n = 6; n < 6 + vehicle.cargoSlots(); n++) if (vehicle.storage.getItem(n).is(Items.COBBLESTONE)) cargo += vehicle.storage.getItem(n).getCount();
                    // One wear point and one fuelPerBlock charge per block: 20 blocks give damage
                    // 20 and fuel 10 000 - 20 * fuelPerBlock.
                    DevSelfTest.check(cargo == 20 && tool.getDamageValue() == 20 && vehicle.fuel == 10_000 - 20 * drill.settings().fuelPerBlock().get(),
                        "large face stores all drops and charges per-block fuel/wear " + drill + " yaw=" + yaw);
                    // A large drill's maximum damage must be three times the durability setting of
                    // the small drill of the same tier.
                    DevSelfTest.check(tool.getMaxDamage() == 3 * small.get(tier).settings().durability().get(), "large drill triple default durability " + drill);

                    DrillVehicle observer = TunnelCraft.VEHICLE.get().create(world, EntitySpawnReason.COMMAND);
                    // The observer receives only the synced entity data, not the inventory, yet it
                    // must report the large flag and tier + 1 (1 to 3 for iron to netherite).
                    observer.getEntityData().assignValues(vehicle.getEntityData().getNonDefaultValues());
                    DevSelfTest.check(observer.largeDrill() && observer.drillTier() == tier + 1, "large drill size and material synchronized without inventory");
                    // Saves the vehicle and loads it into the observer, which must then hold the
                    // same large drill with its 20 damage.
                    TagValueOutput save = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, world.registryAccess());
                    vehicle.saveWithoutId(save); observer.load(TagValueInput.create(ProblemReporter.DISCARDING, world.registryAccess(), save.buildResult()));
                    DevSelfTest.check(observer.largeDrill() && observer.storage.getItem(0).is(drill) && observer.storage.getItem(0).getDamageValue() == 20,
                        "large drill survives save/load with wear");
                    observer.discard(); player.stopRiding();
                    vehicle.storage.setItem(0, new ItemStack(small.get(tier)));
                    DevSelfTest.check(!vehicle.largeDrill(), "normal drill clears large appearance flag");
                } finally { player.stopRiding(); vehicle.discard(); }
            }
        }

        // This vehicle is never added to the world; mineBatch is called on it directly.
        DrillVehicle vehicle = TunnelCraft.VEHICLE.get().create(world, EntitySpawnReason.COMMAND);
        ItemStack tool = new ItemStack(TunnelCraft.LARGE_IRON.get()); vehicle.storage.setItem(0, tool); vehicle.fuel = 10_000;
        ArrayList<BlockPos> face = new ArrayList<>();
        // A 5 by 4 face in the plane z 360, added x first and then y, so face.getLast() is (364,
        // 83, 360).
        for (int x = 360; x < 365; x++) for (int y = 80; y < 84; y++) { BlockPos b = new BlockPos(x, y, 360); world.getChunkAt(b); world.setBlock(b, Blocks.STONE.defaultBlockState(), Block.UPDATE_CLIENTS); face.add(b); }
        try {
            // Every cargo slot is filled with 64 dirt, so none of the 20 drops fit; no block may
            // be broken and no fuel or wear charged.
            for (int i = 0; i < vehicle.cargoSlots(); i++) vehicle.storage.setItem(6 + i, new ItemStack(Items.DIRT, 64));
            vehicle.mineBatch(player, face, tool, TunnelCraft.LARGE_IRON.get());
            DevSelfTest.check(face.stream().allMatch(pos -> world.getBlockState(pos).is(Blocks.STONE)) && vehicle.fuel == 10_000 && tool.getDamageValue() == 0, "large face full cargo is atomic");
            // Empties the cargo so space is no longer the limit, restores the tool and leaves it
            // 19 uses, one fewer than the face needs. clearMining resets the mining state between
            // attempts.
            vehicle.storage.clearContent(); vehicle.storage.setItem(0, tool); TunnelCraft.LARGE_IRON.get().syncDurability(tool); tool.setDamageValue(tool.getMaxDamage() - 19); vehicle.clearMining();
            vehicle.mineBatch(player, face, tool, TunnelCraft.LARGE_IRON.get());
            DevSelfTest.check(face.stream().allMatch(pos -> world.getBlockState(pos).is(Blocks.STONE)) && vehicle.fuel == 10_000, "large face with only 19 durability does not partially mine");
            // Restores full durability but turns the last face block into bedrock; the other 19
            // blocks must stay stone and no fuel may be used.
            tool.setDamageValue(0); world.setBlock(face.getLast(), Blocks.BEDROCK.defaultBlockState(), Block.UPDATE_CLIENTS); vehicle.clearMining();
            vehicle.mineBatch(player, face, tool, TunnelCraft.LARGE_IRON.get());
            DevSelfTest.check(face.subList(0, 19).stream().allMatch(pos -> world.getBlockState(pos).is(Blocks.STONE)) && vehicle.fuel == 10_000, "protected outer block stops whole large face");
        } finally { vehicle.discard(); player.setLastClientInput(Input.EMPTY); }
    }
}
