/*
 * Drives a drill vehicle over water and lava floors, first as source blocks (level 0) and then as
 * flowing fluid (level 5), and asserts each movement rule through DevSelfTest.check. Each of the
 * four rounds clears a box, lays the fluid floor at y 79, places a source block and a stone wall
 * ahead, and then ticks a ridden vehicle by hand with forward input and drilling on. With no fluid
 * module in storage slot 2 the vehicle must hold still. With the module it must cross and drill,
 * and it must stop again when the module is removed, when fuel is zero or when a floor block is
 * missing.
 */
package de.zenlatec.tunnelcraft;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

final class DevFluidTravelTest {
    static void run(MinecraftServer server, ServerPlayer player) {
        ServerLevel world = server.overworld();
        // Resets the player's open menu to their own inventory before they mount the vehicle.
        player.containerMenu = player.inventoryMenu;
        player.stopRiding();
        for (Block liquid : List.of(Blocks.WATER, Blocks.LAVA)) {
            // For fluid blocks, LEVEL 0 is a source and 5 is a flowing state, so both kinds of
            // floor are tested.
            for (int level : new int[]{0, 5}) {
                for (int x = 190; x <= 210; x++) {
                    for (int z = 190; z <= 218; z++) {
                        // Make sure the chunk is loaded before clearing the column.
                        world.getChunkAt(new BlockPos(x, 80, z));
                        for (int y = 78; y <= 84; y++) { world.setBlock(new BlockPos(x, y, z), Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS); }
                    }
                }
                for (int x = 190; x <= 210; x++) {
                    for (int z = 190; z <= 218; z++) {
                        world.setBlock(new BlockPos(x, 79, z), liquid.defaultBlockState().setValue(BlockStateProperties.LEVEL, level), Block.UPDATE_CLIENTS);
                    }
                }
                // The source sits at x 205, about five blocks to the side of the vehicle's centre
                // at x 200.5, so it lies outside the vehicle's path.
                BlockPos source = new BlockPos(205, 80, 200);
                world.setBlock(source, liquid.defaultBlockState(), Block.UPDATE_CLIENTS);

                // A 3 wide by 3 high stone wall at z 203, across the vehicle's route in +z (yaw
                // 0).
                for (int x = 199; x <= 201; x++) for (int y = 80; y <= 82; y++) { world.setBlock(new BlockPos(x, y, 203), Blocks.STONE.defaultBlockState(), Block.UPDATE_CLIENTS); }
                DrillVehicle vehicle = TunnelCraft.VEHICLE.get().create(world, EntitySpawnReason.COMMAND);
                vehicle.setPos(200.5, 80, 200.5); vehicle.setYRot(0);
                world.addFreshEntity(vehicle);
                vehicle.storage.setItem(0, new ItemStack(TunnelCraft.DIAMOND.get()));
                vehicle.fuel = 2_000_000;
                player.setPos(200.5, 80, 200.5);
                player.startRiding(vehicle, true, false);
                player.setLastClientInput(new Input(true, false, false, false, false, false, false));
                vehicle.getEntityData().set(DrillVehicle.DRILLING, true);
                // Ten ticks with forward input and no module; the exact equality check below means
                // any movement at all fails the round.
                for (int i = 0; i < 10; i++) { vehicle.tick(); }
                DevSelfTest.check(vehicle.getZ() == 200.5, "fluid floor blocks travel without module: " + liquid + " level " + level);

                vehicle.storage.setItem(2, new ItemStack(TunnelCraft.FLUID_MODULE.get()));
                // Before each tick, every air cell at y 80 in the three columns and three blocks
                // ahead is refilled with level-5 fluid. The vehicle therefore keeps meeting fluid
                // as it removes it. For example, at z 200.5 the cells z 200..202 are filled.
                for (int i = 0; i < 140; i++) {
                    int z = (int) Math.floor(vehicle.getZ());
                    for (int x = 199; x <= 201; x++) for (int dz = 0; dz <= 2; dz++) {
                        BlockPos at = new BlockPos(x, 80, z + dz);
                        if (world.getBlockState(at).isAir()) { world.setBlock(at, liquid.defaultBlockState().setValue(BlockStateProperties.LEVEL, 5), Block.UPDATE_CLIENTS); }
                    }
                    vehicle.tick();
                }
                // Reaching past z 204 means the vehicle got through the stone wall at z 203.
                DevSelfTest.check(vehicle.getZ() > 204.0, "module crosses replenished fluid and drills stone wall: " + liquid + " level " + level);
                DevSelfTest.check(world.getBlockState(source).is(liquid), "source five blocks aside stays outside removal area: " + liquid + " level " + level);
                DevSelfTest.check(vehicle.fuel < 2_000_000 && vehicle.storage.getItem(0).getDamageValue() > 0, "fluid travel consumes fuel and tool durability");

                vehicle.storage.setItem(2, ItemStack.EMPTY);
                // Records z so the single tick without the module can be shown to move nothing.
                double z = vehicle.getZ(); vehicle.tick();
                DevSelfTest.check(vehicle.getZ() == z, "removing module restores fluid-floor stop");

                // Puts the module back but returns the vehicle to the start with zero fuel, so
                // only the fuel rule can stop it.
                vehicle.storage.setItem(2, new ItemStack(TunnelCraft.FLUID_MODULE.get())); vehicle.setPos(200.5, 80, 200.5); vehicle.fuel = 0;
                vehicle.tick();
                DevSelfTest.check(vehicle.getZ() == 200.5, "empty fuel prevents fluid travel");
                vehicle.fuel = 10_000;
                // Removes the floor block one step ahead on the path; with fuel and module
                // present, the vehicle must still refuse to move and must report unsafe_ground.
                world.setBlock(new BlockPos(200, 79, 201), Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
                vehicle.tick();
                DevSelfTest.check(vehicle.getZ() == 200.5 && vehicle.debugStatus().equals("status.tunnelcraft.unsafe_ground"), "module does not enable flight over dry gaps");

                // Dismounts and discards the vehicle so that the next liquid and level round
                // starts with a fresh one.
                player.stopRiding(); vehicle.discard();
            }
        }
        // Clears the forward input so the player does not keep driving in later tests.
        player.setLastClientInput(Input.EMPTY);
    }
}
