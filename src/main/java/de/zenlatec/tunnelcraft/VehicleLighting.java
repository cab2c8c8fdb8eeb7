/*
 * Places and removes invisible light blocks along headlight beams cast from each DrillVehicle when
 * dynamic lighting is not in use. Each server level keeps a map from vehicle UUID to the positions
 * and strengths that vehicle claims; update replaces a vehicle's claim and release drops it. After
 * any change, clean matches each touched position to the strongest claim left on it. Light blocks
 * also recheck themselves every 20 ticks through checkLease, so blocks whose claims vanished
 * without a release are still removed.
 */
package de.zenlatec.tunnelcraft;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

final class VehicleLighting {
    /**
     * Weak keys let the entry for a level that is no longer referenced be collected. The inner
     * maps go from vehicle UUID to block position to light level.
     */
    private static final Map<ServerLevel, Map<UUID, Map<BlockPos, Integer>>> LEASES = new WeakHashMap<>();

    static Set<BlockPos> positions(DrillVehicle vehicle) {
        return levels(vehicle).keySet();
    }

    /**
     * Traces five beams in the vehicle's facing. Three front beams (left, centre, right) start
     * 2.65 above the vehicle, are sampled every 0.25 up to 8 blocks, and have strength 15. Two
     * rear beams start 0.75 up and 0.78 behind, are sampled up to 3 blocks, and have strength 8. A
     * beam stops at an unloaded chunk or at the first block that is neither air nor a vehicle
     * light, and overlapping beams keep the higher strength.
     */
    static Map<BlockPos, Integer> levels(DrillVehicle vehicle) {
        Map<BlockPos, Integer> result = new HashMap<>();
        Level level = vehicle.level();
        double yaw = Math.toRadians(vehicle.getYRot());
        // At yaw 0, forward is (0,0,1) and side is (1,0,0). At yaw 90, forward is (-1,0,0) and
        // side is (0,0,1).
        Vec3 forward = new Vec3(-Math.sin(yaw), 0, Math.cos(yaw));
        Vec3 side = new Vec3(Math.cos(yaw), 0, Math.sin(yaw));

        for (boolean rear : new boolean[] {false, true}) {
            for (int sign : new int[] {-1, 0, 1}) {
                // The rear has only the two side beams and no centre beam.
                if (rear && sign == 0) continue;

                Vec3 start = rear
                        ? vehicle.position()
                        .add(0, 0.75, 0)
                        .add(forward.scale(-0.78))
                        .add(side.scale(sign * 0.47))
                        : vehicle.position().add(0, 2.65, 0).add(side.scale(sign * 0.40));
                // Each beam fans outward by a quarter of the side vector and tilts slightly down,
                // more steeply at the front (-0.13) than at the rear (-0.08).
                Vec3 ray = forward.scale(rear ? -1 : 1)
                        .add(side.scale(sign * 0.25))
                        .add(0, rear ? -0.08 : -0.13, 0)
                        .normalize();

                for (double distance = 0.25; distance <= (rear ? 3 : 8); distance += 0.25) {
                    BlockPos pos = BlockPos.containing(start.add(ray.scale(distance)));

                    if (!level.hasChunkAt(pos)) break;

                    BlockState state = level.getBlockState(pos);

                    // Existing vehicle light blocks don't stop a beam, so lights placed by an
                    // earlier update don't cut it short.
                    if (!state.isAir() && !state.is(TunnelCraft.VEHICLE_LIGHT.get())) break;

                    result.merge(pos.immutable(), rear ? 8 : 15, Math::max);
                }
            }
        }

        return result;
    }

    static void update(DrillVehicle vehicle) {
        if (vehicle.level() instanceof ServerLevel level) {
            boolean dynamic = vehicle.hasLight() && DynamicLightSupport.canUse(vehicle, level.players());

            vehicle.setDynamicLighting(dynamic);

            if (vehicle.hasLight() && !dynamic) {
                Map<UUID, Map<BlockPos, Integer>> map = LEASES.computeIfAbsent(level, key -> new HashMap<>());
                Map<BlockPos, Integer> desired = levels(vehicle);
                Map<BlockPos, Integer> old = map.put(vehicle.getUUID(), desired);
                // Old and new positions are both cleaned, so spots the beam has left lose their
                // light while new spots gain one.
                Set<BlockPos> touched = new HashSet<>(desired.keySet());

                if (old != null) touched.addAll(old.keySet());

                for (BlockPos pos : touched) {
                    clean(level, pos);

                    if (level.hasChunkAt(pos)
                            && level.getBlockState(pos).is(TunnelCraft.VEHICLE_LIGHT.get())) {
                        // Each light block present gets a check in 20 ticks, and checkLease keeps
                        // renewing it while the block exists.
                        level.scheduleTick(pos, TunnelCraft.VEHICLE_LIGHT.get(), 20);
                    }
                }
            } else {
                release(vehicle);
            }
        }
    }

    static void release(DrillVehicle vehicle) {
        if (vehicle.level() instanceof ServerLevel level) {
            Map<UUID, Map<BlockPos, Integer>> map = LEASES.get(level);

            if (map == null) return;

            Map<BlockPos, Integer> old = map.remove(vehicle.getUUID());

            if (old != null) {
                for (BlockPos pos : old.keySet()) clean(level, pos);
            }

            // Dropping an empty inner map keeps LEASES free of levels that have no claims.
            if (map.isEmpty()) LEASES.remove(level);
        }
    }

    /**
     * Before reading, prunes each claim whose UUID no longer resolves to a DrillVehicle that is in
     * the level, not removed and lit, so stale claims stop keeping lights alive. Returns the
     * strongest remaining claim at pos, or 0; for example, claims of 8 and 15 give 15.
     */
    private static int claimed(ServerLevel level, BlockPos pos) {
        Map<UUID, Map<BlockPos, Integer>> map = LEASES.get(level);

        if (map == null) return 0;

        map.entrySet().removeIf(entry -> {
            Entity entity = level.getEntity(entry.getKey());
            return !(entity instanceof DrillVehicle vehicle)
                    || vehicle.isRemoved()
                    || !vehicle.hasLight();
        });
        return map.values().stream()
                .mapToInt(levels -> levels.getOrDefault(pos, 0))
                .max()
                .orElse(0);
    }

    private static void clean(ServerLevel level, BlockPos pos) {
        // Positions in unloaded chunks are skipped rather than read.
        if (!level.hasChunkAt(pos)) return;

        int strength = claimed(level, pos);
        BlockState state = level.getBlockState(pos);

        if (strength == 0) {
            if (state.is(TunnelCraft.VEHICLE_LIGHT.get())) {
                level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
            }
            return;
        }

        // A claimed position that now holds some other block is left alone, so lights never
        // replace other blocks.
        if (!state.isAir() && !state.is(TunnelCraft.VEHICLE_LIGHT.get())) return;

        BlockState desired = TunnelCraft.VEHICLE_LIGHT
                .get()
                .defaultBlockState()
                .setValue(VehicleLightBlock.LEVEL, strength);

        // Writing only when the state differs avoids a block update on every refresh.
        if (!state.equals(desired)) level.setBlock(pos, desired, Block.UPDATE_ALL);
    }

    static void checkLease(ServerLevel level, BlockPos pos) {
        clean(level, pos);

        if (level.getBlockState(pos).is(TunnelCraft.VEHICLE_LIGHT.get())) {
            level.scheduleTick(pos, TunnelCraft.VEHICLE_LIGHT.get(), 20);
        }
    }
}
