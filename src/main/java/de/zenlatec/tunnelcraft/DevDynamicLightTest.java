/*
 * Tests DynamicLightSupport's per-player capability state against one vehicle. The real player and
 * a second ServerPlayer with a random UUID report support on or off, and canUse is expected to
 * allow dynamic lights only when every nearby listed player supports them and the list is not
 * empty. Reports persist per player, so the order of report calls decides what each following
 * check sees.
 */
package de.zenlatec.tunnelcraft;

import com.mojang.authlib.GameProfile;

import java.util.List;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;

/** Each client reports its own dynamic-light capability; mixed or lapsed state uses block illumination. */
final class DevDynamicLightTest {
	static void check(boolean ok, String text) { DevSelfTest.check(ok, "optional lights: " + text); }

	static void run(MinecraftServer server, ServerPlayer player) {
		ServerLevel w = server.overworld();
		DrillVehicle v = TunnelCraft.VEHICLE.get().create(w, EntitySpawnReason.COMMAND);
		v.setPos(player.position());
		// Constructed but never added to the level; it appears only in the lists passed to canUse.
		ServerPlayer other = new ServerPlayer(server, w, new GameProfile(UUID.randomUUID(), "WithoutLights"),
				ClientInformation.createDefault());
		other.setPos(v.position());

		check(!DynamicLightSupport.canUse(v, List.of(player)), "no capability uses block lights");
		DynamicLightSupport.report(player, true);
		check(DynamicLightSupport.canUse(v, List.of(player)), "enabled client selects dynamic lighting");
		check(!DynamicLightSupport.canUse(v, List.of(player, other)), "mixed nearby clients use fallback");
		DynamicLightSupport.report(other, true);
		check(DynamicLightSupport.canUse(v, List.of(player, other)), "all nearby clients supported");
		DynamicLightSupport.report(other, false);
		// 193 blocks along x, so this unsupported player is expected to count as not nearby.
		other.setPos(v.position().add(193, 0, 0));
		check(DynamicLightSupport.canUse(v, List.of(player, other)), "distant unsupported client does not block");
		// Asked 61 ticks past the current game time, the player's earlier report is expected to
		// have lapsed.
		check(!DynamicLightSupport.supports(player, w.getGameTime() + 61L), "missing heartbeat expires safely");
		DynamicLightSupport.report(player, false);
		check(!DynamicLightSupport.canUse(v, List.of(player)), "disabled dynamic lighting falls back");
		// With no players listed, block lighting is expected.
		check(!DynamicLightSupport.canUse(v, List.of()), "unattended vehicle uses block lights");
	}
}
