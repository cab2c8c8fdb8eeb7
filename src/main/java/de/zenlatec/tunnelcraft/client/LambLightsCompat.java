/*
 * Feeds drill-vehicle headlights into LambDynamicLights as per-block light sources. The
 * initializer reads the enabled switch by reflection and installs it and tick as the static hooks
 * that DynamicLightClient calls each client tick. tick keeps one Headlights per lit vehicle: it
 * registers new ones with the behaviour manager and drops them when the option goes off or the
 * vehicle stops qualifying. Each Headlights ray-traces four lamps into a block-to-brightness
 * snapshot, which the manager reads back through lightAtPos, getBoundingBox and hasChanged.
 */
package de.zenlatec.tunnelcraft.client;

import de.zenlatec.tunnelcraft.DrillVehicle;
import de.zenlatec.tunnelcraft.TunnelCraft;

import dev.lambdaurora.lambdynlights.api.DynamicLightsContext;
import dev.lambdaurora.lambdynlights.api.DynamicLightsInitializer;
import dev.lambdaurora.lambdynlights.api.behavior.DynamicLightBehavior;
import dev.lambdaurora.lambdynlights.api.behavior.DynamicLightBehaviorManager;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Optional LambDynamicLights bridge. The dynamic lights mode is read
 * reflectively from the LambDynamicLights config; if that fails, the
 * bridge stays disabled and block lights are used instead.
 */
public final class LambLightsCompat implements DynamicLightsInitializer {
    private final Map<DrillVehicle, Headlights> lights = new HashMap<>();
    private DynamicLightBehaviorManager manager;
    private BooleanSupplier enabled = () -> false;

    public void onInitializeDynamicLights(DynamicLightsContext context) {
        manager = context.dynamicLightBehaviorManager();
        try {
            // Resolves LambDynLights.INSTANCE.config.getDynamicLightsMode().isEnabled(); a missing
            // class, field or method lands in the catch, and enabled keeps returning false.
            Class<?> root = Class.forName("dev.lambdaurora.lambdynlights.LambDynLights");
            Object instance = root.getField("INSTANCE").get(null);
            Object config = root.getField("config").get(instance);
            Method getMode = config.getClass().getMethod("getDynamicLightsMode");
            Method isEnabled = getMode.getReturnType().getMethod("isEnabled");
            // The mode is fetched on every call, so changes to the config show up without
            // reinitializing, and a failed invoke counts as disabled.
            enabled = () -> {
                try { return (Boolean) isEnabled.invoke(getMode.invoke(config)); }
                catch (ReflectiveOperationException exception) { return false; }
            };
        } catch (ReflectiveOperationException exception) {
            System.err.println("TunnelCraft: LambDynamicLights config unavailable; using block lights");
        }
        // The hooks are installed even when reflection failed, so tick still runs, sees the option
        // off and keeps the map empty.
        DynamicLightClient.available = enabled;
        DynamicLightClient.update = this::tick;
        System.out.println("TUNNELCRAFT LDL OPTIONAL INITIALIZER READY");
    }

    private void tick() {
        Minecraft client = Minecraft.getInstance();
        boolean optionEnabled = enabled.getAsBoolean();
        // With the option off, every source is unregistered; otherwise only sources whose vehicle
        // no longer qualifies are removed.
        lights.entrySet().removeIf(entry -> {
            if (!optionEnabled || entry.getValue().isRemoved()) {
                manager.remove(entry.getValue());
                return true;
            }
            return false;
        });
        if (!optionEnabled || client.level == null) return;
        for (Entity entity : client.level.entitiesForRendering()) {
            if (!(entity instanceof DrillVehicle vehicle) || !vehicle.hasLight() || !vehicle.dynamicLighting()) continue;
            Headlights source = lights.get(vehicle);
            // A new source is refreshed before manager.add, so its first samples already hold the
            // beam; existing sources are refreshed every tick, and refresh decides whether to
            // recompute.
            if (source == null) {
                source = new Headlights(vehicle);
                source.refresh();
                lights.put(vehicle, source);
                manager.add(source);
            } else {
                source.refresh();
            }
        }
    }

    public static void selfTest() {
        // Fails unless the initializer replaced the default supplier and the option is currently
        // on.
        if (!DynamicLightClient.available.getAsBoolean()) throw new IllegalStateException("LDL initializer or enabled state missing");
        var origin = Vec3.ZERO;
        var forward = new Vec3(0, 0, 1);
        double centre = Headlights.beam(origin, forward, new Vec3(0, 0, 4));
        double nudged = Headlights.beam(new Vec3(0, 0, 0.1), forward, new Vec3(0, 0, 4));
        // Straight ahead at 4 blocks gives 15 × (1 - 0.16) = 12.6. Points behind the source or 11
        // blocks away give 0, and mirrored side offsets must match. Moving the source 0.1 closer
        // gives about 12.72, which is brighter but by less than 1.
        if (centre <= 0 || Headlights.beam(origin, forward, new Vec3(0, 0, -4)) != 0
                || Headlights.beam(origin, forward, new Vec3(0, 0, 11)) != 0
                || Math.abs(Headlights.beam(origin, forward, new Vec3(1, 0, 4))
                - Headlights.beam(origin, forward, new Vec3(-1, 0, 4))) > 1.0E-9
                || nudged <= centre || nudged - centre >= 1.0) {
            throw new IllegalStateException("Directional light geometry");
        }
        var rear = new Vec3(0, 0, -1);
        // The rear lamp at 2 blocks gives 8 × 0.75 = 6, which must lie below the front's 15 × 0.96
        // = 14.4; at 4 blocks it reaches its range limit and gives 0.
        double rearLight = Headlights.beam(origin, rear, new Vec3(0, 0, -2), 4, 8);
        if (rearLight <= 0 || rearLight >= Headlights.beam(origin, forward, new Vec3(0, 0, 2))
                || Headlights.beam(origin, rear, new Vec3(0, 0, -4), 4, 8) != 0
                || Headlights.beam(origin, rear, new Vec3(0, 0, 2), 4, 8) != 0
                || Math.abs(Headlights.beam(origin, rear, new Vec3(1, 0, -2), 4, 8)
                - Headlights.beam(origin, rear, new Vec3(-1, 0, -2), 4, 8)) > 1.0E-9) {
            throw new IllegalStateException("Rear light direction, symmetry or intensity");
        }
        System.out.println("TUNNELCRAFT REAR LIGHT PASS: weaker, short range, backward, symmetric");
        Minecraft client = Minecraft.getInstance();
        if (client.getResourceManager().getResource(TunnelCraft.id("sounds/vehicle_engine.ogg")).isEmpty()) {
            throw new IllegalStateException("Engine audio missing");
        }
        System.out.println("TUNNELCRAFT LDL PASS: optional initializer, configuration, symmetric beam, dark rear, range, fractional movement");
    }

    static final class Headlights implements DynamicLightBehavior {
        private final DrillVehicle vehicle;
        /**
         * These are immutable snapshots swapped as whole references, so a reader sees either the
         * old or the new value, never one still being filled.
         */
        private volatile Map<BlockPos, Double> samples = Map.of();
        private volatile BoundingBox box = new BoundingBox(0, 0, 0, 0, 0, 0);
        /**
         * Starts true so the first hasChanged call reports the new source; refresh sets it again
         * only when the sample map actually differs.
         */
        private final AtomicBoolean changed = new AtomicBoolean(true);
        private Vec3 previous;
        private float yaw;

        Headlights(DrillVehicle vehicle) {
            this.vehicle = vehicle;
        }

        /**
         * The tick loop unregisters on true, which covers despawn, a change of client level, and
         * the vehicle's light or dynamic-lighting flag turning off.
         */
        public boolean isRemoved() {
            return vehicle.isRemoved() || vehicle.level() != Minecraft.getInstance().level
                    || !vehicle.hasLight() || !vehicle.dynamicLighting();
        }

        void refresh() {
            Vec3 position = vehicle.position();
            float direction = vehicle.getYRot();
            // Recomputation is skipped while the vehicle has moved less than 0.01 blocks and
            // turned less than 0.05 degrees since the last pass, except on every tenth vehicle
            // tick.
            if (previous != null && position.distanceToSqr(previous) < 1.0E-4
                && Math.abs(direction - yaw) < 0.05f && vehicle.tickCount % 10 != 0) {
                return;
            }
            previous = position;
            yaw = direction;
            double radians = Math.toRadians(direction);
            // Yaw 0 gives forward (0, 0, 1) and side (1, 0, 0); index -1 and 1 place the left and
            // right lamps along side.
            Vec3 forward = new Vec3(-Math.sin(radians), 0, Math.cos(radians));
            Vec3 side = new Vec3(Math.cos(radians), 0, Math.sin(radians));
            var result = new HashMap<BlockPos, Double>();
            Level level = vehicle.level();
            for (boolean rear : new boolean[]{false, true}) {
                for (int index = -1; index <= 1; index += 2) {
                    // Front lamps sit 2.65 up, 0.47 ahead and 0.41 to each side. Rear lamps sit
                    // 0.75 up, 0.78 behind and 0.47 to each side. Each beam then splays 0.24
                    // outward and tips down before it is normalized.
                    Vec3 source = rear
                            ? position.add(0, 0.75, 0).add(forward.scale(-0.78)).add(side.scale(index * 0.47))
                            : position.add(0, 2.65, 0).add(forward.scale(0.47)).add(side.scale(index * 0.41));
                    Vec3 beamDirection = forward.scale(rear ? -1.0 : 1.0)
                            .add(side.scale(index * 0.24)).add(0, rear ? -0.08 : -0.22, 0).normalize();
                    var origin = BlockPos.containing(source);
                    int range = rear ? 4 : 10;
                    // Scans 21 × 11 × 21 cells per front lamp and 9 × 9 × 9 per rear lamp. Cells
                    // with no beam value or in unloaded chunks are skipped before the ray cast.
                    for (int x = -range; x <= range; x++) for (int y = rear ? -4 : -6; y <= 4; y++) for (int z = -range; z <= range; z++) {
                        var blockPos = origin.offset(x, y, z);
                        Vec3 target = Vec3.atCenterOf(blockPos);
                        double value = rear ? beam(source, beamDirection, target, 4, 8) : beam(source, beamDirection, target);
                        if (value <= 0 || !level.hasChunkAt(blockPos)) continue;
                        BlockHitResult hit = level.clip(new ClipContext(
                                source, target, ClipContext.Block.COLLIDER,
                                ClipContext.Fluid.NONE, vehicle));
                        // A cell counts when the ray to its centre hits nothing or stops on that
                        // very block, so lit surfaces get light while blocks behind them stay
                        // dark; where lamps overlap, the brightest value wins instead of the
                        // values adding up.
                        if (hit.getType() == HitResult.Type.MISS || hit.getBlockPos().equals(blockPos)) {
                            result.merge(blockPos.immutable(), value, Math::max);
                        }
                    }
                }
            }
            var next = Map.copyOf(result);
            if (!next.equals(samples)) {
                samples = next;
                changed.set(true);
            }
            // The reported region spans from 11 below to 12 above horizontally and from 4 below to
            // 8 above vertically around the vehicle's block.
            BlockPos center = BlockPos.containing(position);
            box = new BoundingBox(center.getX() - 11, center.getY() - 4, center.getZ() - 11,
                    center.getX() + 12, center.getY() + 8, center.getZ() + 12);
        }

        static double beam(Vec3 source, Vec3 direction, Vec3 target) {
            return beam(source, direction, target, 10, 15);
        }

        // Widening cone: brightness falls off quadratically with distance and fades across the cone edge.
        static double beam(Vec3 source, Vec3 direction, Vec3 target, double maximum, double brightness) {
            Vec3 offset = target.subtract(source);
            double distance = offset.length();
            // Targets at or beyond maximum, and any behind the source's plane, return 0, which
            // also keeps eased from going negative.
            if (distance >= maximum) return 0;
            double forward = offset.dot(direction);
            if (forward < 0) return 0;
            double side = Math.sqrt(Math.max(0, offset.lengthSqr() - forward * forward));
            // The cone's half-width grows as 0.8 + 0.48 per block ahead, and cut fades from 1 to 0
            // over the last 0.8 before that edge; 4 blocks ahead the edge is at 2.72, so full
            // strength holds out to 1.92 sideways.
            double cone = 0.8 + forward * 0.48;
            double cut = Math.clamp((cone - side) / 0.8, 0.0, 1.0);
            double eased = 1 - (distance / maximum) * (distance / maximum);
            return brightness * eased * cut;
        }

        @Override public double lightAtPos(BlockPos pos, double ratio) { return samples.getOrDefault(pos, 0.0); }
        @Override public BoundingBox getBoundingBox() { return box; }
        /**
         * Each change is reported once: reading clears the flag until refresh stores a different
         * snapshot.
         */
        @Override public boolean hasChanged() { return changed.getAndSet(false); }
    }
}
