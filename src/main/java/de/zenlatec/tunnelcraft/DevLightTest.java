/*
 * Runs an in-game self-test of the vehicle headlight module, reporting every outcome through
 * `check`, which prefixes each name with "headlights: " and passes it to `DevSelfTest.check`. One
 * vehicle `v` is built in a cleared area. Its menu installs the module, then a synced-data copy
 * and a save/load copy each confirm the light state. `VehicleLighting.update`, `positions` and
 * `levels` are then checked against the lamp blocks in the world while the vehicle moves, turns,
 * meets walls and water, and shares sources with a second vehicle. The steps depend on each other
 * in order, because each one reuses the world, the vehicle's position and the `src`, `rear` and
 * `turned` sets left by earlier steps.
 */
package de.zenlatec.tunnelcraft;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.locks.LockSupport;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.ThreadedLevelLightEngine;
import net.minecraft.util.ProblemReporter;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;

final class DevLightTest {
    static void check(boolean ok, String name) {
        DevSelfTest.check(ok, "headlights: " + name);
    }

    static void run(MinecraftServer server, ServerPlayer p) {
        ServerLevel world = server.overworld();
        p.stopRiding();
        p.getInventory().clearContent();
        // Fills a 41 by 7 by 41 box with air, from x and z 510 to 550 and y 100 to 106, so that
        // later lamp placement and wall checks start from known empty blocks around the vehicle at
        // 530, 100, 530.
        for (BlockPos b : BlockPos.betweenClosed(510, 100, 510, 550, 106, 550)) {
            world.setBlock(b, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        }

        DrillVehicle v = TunnelCraft.VEHICLE.get()
                .create(world, EntitySpawnReason.COMMAND);
        v.setPos(530.5, 100, 530.5);
        world.addFreshEntity(v);
        VehicleMenu menu = new VehicleMenu(160, p.getInventory(), v);
        ItemStack light = new ItemStack(TunnelCraft.LIGHT_MODULE.get());
        check(!v.hasLight(), "no headlights without module");
        // Menu slot 205 must accept the module, and the listed equipment slots 0 to 5 and 204 must
        // refuse it.
        check(menu.slots.get(205)
                .mayPlace(light), "reserved light slot accepts module");
        for (int slot : new int[]{0, 1, 2, 3, 4, 5, 204}) {
            check(!menu.slots.get(slot).mayPlace(light),
                    "other equipment rejects light: " + slot);
        }
        p.getInventory().setItem(9, light.copy());
        // The check below expects player slot 9 to end up empty, so it treats menu slot 168 as the
        // menu's view of that player slot, and storage slot 169 as the place the module lands.
        menu.quickMoveStack(p, 168);
        check(v.hasLight()
                        && v.storage.getItem(169).is(TunnelCraft.LIGHT_MODULE.get())
                        && p.getInventory().getItem(9).isEmpty(),
                "shift-click installs and synchronizes roof lights");
        DrillVehicle watcher = TunnelCraft.VEHICLE.get()
                .create(world, EntitySpawnReason.COMMAND);
        // Copies only the dirty synced entity data into a fresh vehicle that has an empty
        // inventory, so a true `hasLight` here can only come from the synced data.
        watcher.getEntityData().assignValues(v.getEntityData().packDirty());
        check(watcher.hasLight(), "observer receives lamp state without inventory");

        TagValueOutput out = TagValueOutput
                .createWithContext(ProblemReporter.DISCARDING, world.registryAccess());
        v.saveWithoutId(out);
        DrillVehicle loaded = TunnelCraft.VEHICLE.get()
                .create(world, EntitySpawnReason.LOAD);
        loaded.load(TagValueInput
                .create(ProblemReporter.DISCARDING, world.registryAccess(), out.buildResult()));
        check(loaded.hasLight()
                        && loaded.storage.getItem(169).is(TunnelCraft.LIGHT_MODULE.get()),
                "saved light restores on load");

        VehicleLighting.update(v);
        Set<BlockPos> src = VehicleLighting.positions(v);
        // Bounds the beam to between 8 and 69 source blocks, and requires a source on the centre
        // column x = 530 at each distance from 1 to 7 ahead, z 531 to 537.
        check(src.size() > 7 && src.size() < 70, "continuous beam remains bounded");
        for (int z = 531; z <= 537; z++) {
            int row = z;
            check(src.stream().anyMatch(b -> b.getZ() == row && b.getX() == 530),
                    "no unlit centre gap at distance " + (z - 530));
        }

        // Moves the vehicle one block forward and sets its tick count to 3 before calling `tick`.
        // `second` is taken before the tick, so it is the layout the tick should place; blocks
        // only in `src` must no longer be lamps.
        v.setPos(530.5, 100, 531.5);
        v.tickCount = 3;
        Set<BlockPos> second = VehicleLighting.positions(v);
        v.tick();
        check(second.stream().allMatch(b -> world.getBlockState(b).is(TunnelCraft.VEHICLE_LIGHT.get())),
                "movement refreshes on intermediate tick formerly skipped");
        check(src.stream().filter(b -> !second.contains(b))
                        .noneMatch(b -> world.getBlockState(b).is(TunnelCraft.VEHICLE_LIGHT.get())),
                "dense beam leaves no trail after moving");
        // Resets the vehicle to its first position and refreshes it, so that `src` again matches
        // the placed lamps for the checks that follow.
        v.setPos(530.5, 100, 530.5);
        VehicleLighting.update(v);
        // Level 15 marks front sources, which must all sit at z 530 or more; `src` must also reach
        // both sides of x = 530.
        check(VehicleLighting.levels(v).entrySet().stream().filter(e -> e.getValue() == 15)
                        .allMatch(e -> e.getKey().getZ() >= 530)
                        && src.stream().anyMatch(b -> b.getX() < 530)
                        && src.stream().anyMatch(b -> b.getX() > 530),
                "forward spread reaches both sides");
        // Each placed lamp must emit exactly the level that `levels` planned for its position.
        check(src.stream().allMatch(b -> world.getBlockState(b).is(TunnelCraft.VEHICLE_LIGHT.get())
                        && world.getBlockState(b).getLightEmission(world, b) == VehicleLighting.levels(v).get(b)),
                "front and rear block-light strengths placed");
        // Sources at level 8 are taken as the rear lamps. They must lie in z 526 to 529, behind
        // the vehicle, and on both sides of the centre column.
        List<BlockPos> rear = VehicleLighting.levels(v).entrySet().stream()
                .filter(e -> e.getValue() == 8)
                .map(Map.Entry::getKey)
                .toList();
        check(!rear.isEmpty() && rear.stream().allMatch(b -> b.getZ() < 530 && b.getZ() >= 526),
                "rear sources are behind within short range");
        check(rear.stream().anyMatch(b -> b.getX() < 530) && rear.stream().anyMatch(b -> b.getX() > 530),
                "rear lamps spread left and right");
        check(TunnelCraft.VEHICLE_LIGHT.get().defaultBlockState()
                        .getValue(VehicleLightBlock.LEVEL) == 15,
                "old light blocks default to original strength");

        DrillVehicle following = TunnelCraft.VEHICLE.get()
                .create(world, EntitySpawnReason.COMMAND);
        // Puts a second vehicle two blocks lower and six blocks behind, with its own module.
        // `shared` is a rear source of `v` that this vehicle plans at 15. `orElseThrow` stops the
        // run if no such overlap exists.
        following.setPos(530.5, 98, 524.5);
        following.storage.setItem(169, light.copy());
        world.addFreshEntity(following);
        Map<BlockPos, Integer> followingLevels = VehicleLighting.levels(following);
        BlockPos shared = rear.stream()
                .filter(b -> followingLevels.getOrDefault(b, 0) == 15)
                .findFirst()
                .orElseThrow();
        VehicleLighting.update(following);
        // Where the two vehicles overlap, the lamp takes the brighter level. Discarding the bright
        // owner must fall back to the rear level 8 of `v`.
        check(world.getBlockState(shared).getValue(VehicleLightBlock.LEVEL) == 15,
                "overlap uses brighter front source");
        following.discard();
        check(world.getBlockState(shared).getValue(VehicleLightBlock.LEVEL) == 8,
                "removing bright source restores weaker rear source");
        // Builds a stone wall at z = 529, from x 525 to 535 and y 100 to 103, one block behind the
        // vehicle. It should remove every level 8 source and clear the rear lamps beyond it; the
        // wall is then removed again.
        for (BlockPos b : BlockPos.betweenClosed(525, 100, 529, 535, 103, 529)) {
            world.setBlock(b, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        }
        VehicleLighting.update(v);
        check(VehicleLighting.levels(v).values().stream().noneMatch(n -> n == 8),
                "rear wall blocks both lamps");
        check(rear.stream().filter(b -> b.getZ() < 529)
                        .noneMatch(b -> world.getBlockState(b).is(TunnelCraft.VEHICLE_LIGHT.get())),
                "rear wall clears light behind it");
        for (BlockPos b : BlockPos.betweenClosed(525, 100, 529, 535, 103, 529)) {
            world.setBlock(b, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        }
        VehicleLighting.update(v);
        ThreadedLevelLightEngine lighting = world.getChunkSource().getLightEngine();
        // Block 530 lies in chunk 530 >> 4 = 33, so the wait targets chunk 33, 33. The loop keeps
        // scheduling light updates every 10 ms for up to 5 seconds, so the brightness reads below
        // see finished propagation.
        CompletableFuture<?> done = lighting.waitForPendingTasks(33, 33);
        long end = System.nanoTime() + 5_000_000_000L;
        while (!done.isDone() && System.nanoTime() < end) {
            lighting.tryScheduleUpdate();
            LockSupport.parkNanos(10_000_000L);
        }
        check(done.isDone(), "light engine finished queued changes");
        check(world.getBrightness(LightLayer.BLOCK, new BlockPos(530, 101, 534)) > 0,
                "light propagates into surrounding air");
        // Starting `lowest` at 15 and `brightest` at 0 lets the min and max over floor rows 531 to
        // 537 work. The check needs every row at 11 or more and a spread of at most 2.
        int lowest = 15;
        int brightest = 0;
        for (int z = 531; z <= 537; z++) {
            int lightAtFloor = world.getBrightness(LightLayer.BLOCK, new BlockPos(530, 100, z));
            lowest = Math.min(lowest, lightAtFloor);
            brightest = Math.max(brightest, lightAtFloor);
        }
        check(lowest >= 11 && brightest - lowest <= 2,
                "floor illumination stays even through beam centre");
        // `v` was never given fuel or set drilling, so every earlier placement happened while it
        // was parked.
        check(v.fuel == 0 && !v.drilling(), "lights operate parked without fuel or drill");

        DrillVehicle neighbor = TunnelCraft.VEHICLE.get()
                .create(world, EntitySpawnReason.COMMAND);
        // A second vehicle at the same position claims the same sources. Releasing `v` must leave
        // them in place while `neighbor` holds them, and discarding `neighbor` must turn them all
        // back to air.
        neighbor.setPos(v.position());
        neighbor.storage.setItem(169, light.copy());
        world.addFreshEntity(neighbor);
        VehicleLighting.update(neighbor);
        VehicleLighting.release(v);
        check(src.stream().allMatch(b -> world.getBlockState(b).is(TunnelCraft.VEHICLE_LIGHT.get())),
                "overlapping vehicle retains shared sources");
        neighbor.discard();
        check(src.stream().allMatch(b -> world.getBlockState(b).isAir()
                        && !world.getBlockState(b).is(TunnelCraft.VEHICLE_LIGHT.get())),
                "last vehicle removal cleans sources");
        VehicleLighting.update(v);
        // The source with the largest z, the farthest one ahead, is replaced with stone before a
        // 180 degree turn. The turned beam must have all level 15 sources at z 530 or less, and
        // cleanup must leave that stone alone.
        BlockPos changed = src.stream().max(Comparator.comparingInt(b -> b.getZ())).orElseThrow();
        world.setBlock(changed, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        v.setYRot(180);
        VehicleLighting.update(v);
        Set<BlockPos> turned = VehicleLighting.positions(v);
        check(VehicleLighting.levels(v).entrySet().stream().filter(e -> e.getValue() == 15)
                        .allMatch(e -> e.getKey().getZ() <= 530),
                "turning moves lights ahead of new direction");
        check(world.getBlockState(changed).is(Blocks.STONE),
                "cleanup preserves player replacement");
        check(src.stream().filter(b -> !b.equals(changed) && !turned.contains(b))
                        .noneMatch(b -> world.getBlockState(b).is(TunnelCraft.VEHICLE_LIGHT.get())),
                "no light trail after turning");
        // Empties storage slot 169 and ticks with no passenger set. Every lamp in `turned` must
        // then be gone.
        v.storage.setItem(169, ItemStack.EMPTY);
        v.tick();
        check(turned.stream().noneMatch(b -> world.getBlockState(b).is(TunnelCraft.VEHICLE_LIGHT.get())),
                "module removal cleans even without passenger");

        v.setPos(530.5, 100, 530.5);
        v.setYRot(0);
        v.storage.setItem(169, light.copy());
        // A stone wall at z = 531, directly ahead, must keep every source behind it. After the
        // wall is replaced by water, the water block at 530, 102, 531 must stay water after the
        // refresh.
        for (BlockPos b : BlockPos.betweenClosed(525, 100, 531, 535, 105, 531)) {
            world.setBlock(b, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        }
        VehicleLighting.update(v);
        check(VehicleLighting.positions(v).stream().allMatch(b -> b.getZ() < 531),
                "solid wall blocks projection");
        for (BlockPos b : BlockPos.betweenClosed(525, 100, 531, 535, 105, 531)) {
            world.setBlock(b, Blocks.WATER.defaultBlockState(), Block.UPDATE_ALL);
        }
        VehicleLighting.update(v);
        check(world.getBlockState(new BlockPos(530, 102, 531)).is(Blocks.WATER),
                "water never replaced");
        BlockPos orphan = new BlockPos(540, 103, 540);
        // This lamp is placed by hand, and no vehicle's layout reaches x 540. Ticking its state
        // directly must turn it into air.
        world.setBlock(orphan, TunnelCraft.VEHICLE_LIGHT.get().defaultBlockState(), Block.UPDATE_ALL);
        world.getBlockState(orphan).tick(world, orphan, RandomSource.create());
        check(world.getBlockState(orphan).isAir()
                        && !world.getBlockState(orphan).is(TunnelCraft.VEHICLE_LIGHT.get()),
                "orphaned source expires after reload");
        // Shift-clicking menu slot 205 must empty storage slot 169 and turn the light off. The
        // vehicle is then discarded to end the test.
        menu.quickMoveStack(p, 205);
        check(!v.hasLight() && v.storage.getItem(169).isEmpty(),
                "shift removal returns module to player");
        v.discard();
    }
}
