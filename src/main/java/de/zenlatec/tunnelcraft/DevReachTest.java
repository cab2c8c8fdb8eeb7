/*
 * Checks, for each of four headings, that a drill vehicle takes a whole 3×3 wall ahead of it from
 * a standing start without moving and without reaching one block further. Each pass rebuilds the
 * test area, places the wall and the extra block from a forward vector worked out of the yaw,
 * mounts the player with forward input and drilling on, and ticks the vehicle. The rider and
 * vehicle are released after each pass, and the player's input is cleared after the loop.
 */
package de.zenlatec.tunnelcraft;

import java.util.ArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/** Dev-Server-Prüfung für Faceanfang, Stillstand vor der Wand und Reichweite der Bohrspitze je Vortriebsrichtung. */
final class DevReachTest {
    /** Prüft Abbaustart und Reichweite der Bohrspitze in allen vier Grundrichtungen. */
    static void run(MinecraftServer server, ServerPlayer player) {
        ServerLevel level = server.overworld();
        player.stopRiding();
        // Replaces any open menu with the player's own inventory menu before riding a new vehicle.
        player.containerMenu = player.inventoryMenu;
        for (int yaw : new int[] { 0, 90, 180, 270 }) {
            // Rebuilds x and z 295..306 each pass, stone floor at y 79 and air from 80 to 83, so
            // the previous heading leaves nothing behind.
            for (int x = 295; x <= 306; x++) for (int z = 295; z <= 306; z++) {
                level.getChunkAt(new BlockPos(x, 80, z));
                level.setBlock(new BlockPos(x, 79, z), Blocks.STONE.defaultBlockState(), Block.UPDATE_CLIENTS);
                for (int y = 80; y <= 83; y++) level.setBlock(new BlockPos(x, y, z), Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
            }
            // Unit forward vector: yaw 0 gives fx 0, fz 1; yaw 90 gives fx -1, fz 0.
            int fx = (int) Math.round(-Math.sin(Math.toRadians(yaw)));
            int fz = (int) Math.round(Math.cos(Math.toRadians(yaw)));
            ArrayList<BlockPos> wall = new ArrayList<>();
            for (int side = -1; side <= 1; side++) for (int y = 80; y <= 82; y++) {
                // Three blocks ahead, side -1..1 across the heading; for yaw 0 that is x 299..301
                // at z 303, y 80..82, nine blocks.
                BlockPos block = new BlockPos(300 + fx * 3 + fz * side, y, 300 + fz * 3 - fx * side);
                wall.add(block);
                level.setBlock(block, Blocks.STONE.defaultBlockState(), Block.UPDATE_CLIENTS);
            }
            // For yaw 0 this is (300, 81, 304), one step past the wall's centre.
            BlockPos beyond = new BlockPos(300 + fx * 4, 81, 300 + fz * 4);
            level.setBlock(beyond, Blocks.STONE.defaultBlockState(), Block.UPDATE_CLIENTS);

            DrillVehicle vehicle = TunnelCraft.VEHICLE.get().create(level, EntitySpawnReason.COMMAND);
            vehicle.setPos(300.5D, 80.0D, 300.5D);
            vehicle.setYRot(yaw);
            level.addFreshEntity(vehicle);
            vehicle.storage.setItem(0, new ItemStack(TunnelCraft.IRON.get()));
            vehicle.fuel = 10_000;
            player.startRiding(vehicle, true, false);
            // Only the first flag is set, holding forward.
            player.setLastClientInput(new Input(true, false, false, false, false, false, false));
            vehicle.getEntityData().set(DrillVehicle.DRILLING, true);
            vehicle.tick();
            // After one tick all nine wall blocks should be in work with progress 1 and the
            // vehicle still at its spawn point.
            DevSelfTest.check(vehicle.miningBlockCount() == 9
                && vehicle.miningProgress() == 1
                && vehicle.getX() == 300.5D && vehicle.getZ() == 300.5D,
                "starts full face near drill tip before advancing yaw=" + yaw);
            // Up to 15 more ticks, stopping once the first wall block is air.
            for (int i = 0; i < 15 && !level.getBlockState(wall.getFirst()).isAir(); i++) vehicle.tick();
            DevSelfTest.check(wall.stream().allMatch(block -> level.getBlockState(block).isAir())
                && vehicle.getX() == 300.5D && vehicle.getZ() == 300.5D,
                "clears wall before drill enters it yaw=" + yaw);
            DevSelfTest.check(level.getBlockState(beyond).is(Blocks.STONE),
                "does not mine next layer beyond tip reach yaw=" + yaw);
            player.stopRiding();
            vehicle.discard();
        }
        // Clears the held forward input so later tests do not start with it.
        player.setLastClientInput(Input.EMPTY);
    }
}
