/*
 * Tracks which players reported dynamic light as enabled, keyed weakly by player and stamped with
 * the game time of the report. A report counts for 60 ticks after its stamp. canUse needs at least
 * one player in the vehicle's level within 192 blocks, and every such player must have a current
 * report.
 */
package de.zenlatec.tunnelcraft;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerPlayer;

final class DynamicLightSupport {
    private static final Map<ServerPlayer, Long> ENABLED = new WeakHashMap<>();
    static void report(ServerPlayer player, boolean enabled) {
        if (enabled) ENABLED.put(player, player.level().getGameTime()); else ENABLED.remove(player);
    }
    static boolean supports(ServerPlayer player, long now) {
        // With a stamp of 1000, ticks 1000 to 1060 count; 1061, or any time before the stamp, does
        // not.
        Long stamp = ENABLED.get(player); return stamp != null && now >= stamp && now - stamp <= 60L;
    }
    static boolean canUse(DrillVehicle vehicle, List<ServerPlayer> players) {
        boolean viewer = false; long now = vehicle.level().getGameTime();
        for (var player : players) if (player.level() == vehicle.level() && player.distanceToSqr(vehicle) <= 192 * 192) { viewer = true; if (!supports(player, now)) return false; }
        return viewer;
    }
}
