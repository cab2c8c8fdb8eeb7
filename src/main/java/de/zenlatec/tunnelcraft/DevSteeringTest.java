/*
 * Spawns a drill vehicle in the overworld, mounts the player and steps both entities tick by tick
 * to check the player's interpolated yaw. For each partial frame, `scenario` checks that the view
 * follows the vehicle's turn smoothly and keeps a fixed offset from the vehicle. It also checks
 * that repeated seat positioning in one tick changes nothing. Remount and mouse-look checks
 * follow, and `finally` dismounts the player and discards the vehicle whatever fails.
 */
package de.zenlatec.tunnelcraft;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntitySpawnReason;

/**
 * Regression coverage for vehicle-frame camera steering. A turning vehicle must carry the
 * rider's view smoothly through every partial frame rather than snapping once per tick.
 */
final class DevSteeringTest {
    static void run(MinecraftServer server, ServerPlayer player) {
        DrillVehicle vehicle = TunnelCraft.VEHICLE.get().create(server.overworld(), EntitySpawnReason.COMMAND);
        vehicle.setPos(100.5, 80.0, 100.5);
        // Unlike the fuel test, the vehicle must be in the level so the player can ride it.
        server.overworld().addFreshEntity(vehicle);
        try {
            player.stopRiding();
            vehicle.setYRot(170f);
            player.startRiding(vehicle, true, false);

            // 3 degrees for 160 ticks is 480 degrees from a start of 170, so the yaw crosses the
            // ±180 wrap within the first few ticks.
            scenario(vehicle, player, 3f, 160, 0f,
                    "continuous right turn through a full revolution");
            scenario(vehicle, player, -3f, 160, 0f,
                    "reversed left turn through a full revolution");
            // A 0.9375-degree step accumulates to 37.5 degrees over 40 ticks, while the view stays
            // 35 degrees off the vehicle's heading.
            scenario(vehicle, player, 0.9375f, 40, 35f,
                    "fractional network interpolation preserves free-look offset");
            scenario(vehicle, player, 0f, 4, 35f, "stopping does not leave camera drift");

            player.stopRiding();
            vehicle.setYRot(-45f);
            player.startRiding(vehicle, true, false);
            angle(player.getYRot(0f), -45f, "remount start");
            angle(player.getYRot(1f), -45f, "remount end");
            DevSelfTest.check(true, "steering camera: remount resets both frame endpoints");

            // Vanilla `Entity.turn` scales mouse input by 0.15, so 40 gives 6 degrees: -45 + 6 =
            // -39 at both frame endpoints.
            player.turn(40, 0);
            angle(player.getYRot(0f), -39f, "mouse start");
            angle(player.getYRot(1f), -39f, "mouse end");
            DevSelfTest.check(true, "steering camera: mouse look remains immediate");
        } finally {
            player.stopRiding();
            vehicle.discard();
        }
    }

    private static void scenario(DrillVehicle vehicle, ServerPlayer player, float turn,
            int ticks, float lookOffset, String label) {
        player.setYRot(vehicle.getYRot() + lookOffset);
        // Setting the previous yaw equal to the current one starts interpolation with no leftover
        // turn.
        player.yRotO = player.getYRot();
        for (int i = 0; i < ticks; i++) {
            // The vehicle ticks before its yaw changes, so its previous yaw holds the old heading
            // and `getYRot(frame)` blends across exactly one `turn`.
            vehicle.commonTick();
            vehicle.setYRot(Mth.wrapDegrees(vehicle.getYRot() + turn));
            player.commonTick();
            float before = player.getYRot();
            vehicle.positionRider(player);
            for (float frame : new float[] { 0f, 0.25f, 0.5f, 0.75f, 1f }) {
                // For example, a turn of 3 at frame 0.25 expects `before` + 0.75.
                angle(player.getYRot(frame), before + turn * frame, label + " frame " + frame);
                angle(player.getYRot(frame) - vehicle.getYRot(frame), lookOffset,
                        label + " relative view");
            }
            // Seat positioning may run more than once per tick; repeating it must not
            // re-apply the vehicle's rotation.
            vehicle.positionRider(player);
            angle(player.getYRot(0.5f), before + turn * 0.5f, label + " repeated seat positioning");
        }
        DevSelfTest.check(true, "steering camera: " + label);
    }

    private static void angle(float actual, float expected, String label) {
        // Wrapping the difference lets headings on either side of ±180 compare as nearly equal.
        if (Math.abs(Mth.wrapDegrees(actual - expected)) > 0.002f) {
            throw new AssertionError(label + ": expected " + expected + ", actual " + actual);
        }
    }
}
