/*
 * Checks TrackMotion track animation against successive positions and yaw values. It covers equal
 * travel, reverse, turning on the spot, standing still, large jumps and yaw wraparound. It also
 * checks that link placement along the loop closes and stays bounded. It ends with one check on
 * the vehicle's movement emission.
 */
package de.zenlatec.tunnelcraft;

import de.zenlatec.tunnelcraft.core.TrackMotion;

final class DevTrackTest {
	static void run(DrillVehicle vehicle) {
		TrackMotion motion = new TrackMotion();
		// The first update sets the baseline. A one-unit step must read 1.0 on both tracks at
		// partial tick 1 and 0.5 at 0.5.
		motion.update(0.0, 0.0, 0.0);
		motion.update(0.0, 1.0, 0.0);
		DevSelfTest.check(Math.abs(motion.left(1.0F) - 1.0) < 1.0E-8
				&& Math.abs(motion.right(1.0F) - 1.0) < 1.0E-8, "tracks advance equally with forward travel");
		DevSelfTest.check(Math.abs(motion.left(0.5F) - 0.5) < 1.0E-8,
				"track animation interpolates between ticks");
		// Moving back to the origin must cancel the earlier 1.0.
		motion.update(0.0, 0.0, 0.0);
		DevSelfTest.check(Math.abs(motion.left(1.0F)) < 1.0E-8
				&& Math.abs(motion.right(1.0F)) < 1.0E-8, "tracks reverse with backward travel");
		// A 90-degree turn with no translation must drive the left track forward and the right
		// track backward.
		motion.update(0.0, 0.0, 90.0);
		DevSelfTest.check(motion.left(1.0F) > 0.0 && motion.right(1.0F) < 0.0,
				"tracks counterrotate during pivot turn");
		double stopped = motion.left(1.0F);
		motion.update(0.0, 0.0, 90.0);
		DevSelfTest.check(motion.left(1.0F) == stopped, "stationary tracks remain still");
		// A 100-unit jump must leave the tracks unchanged.
		motion.update(100.0, 100.0, 90.0);
		DevSelfTest.check(motion.left(1.0F) == stopped, "teleport does not spin tracks");

		TrackMotion wrap = new TrackMotion();
		// Going from 179 to -179 is a 2-degree turn, so the tracks must barely move.
		wrap.update(0.0, 0.0, 179.0);
		wrap.update(0.0, 0.0, -179.0);
		DevSelfTest.check(Math.abs(wrap.left(1.0F)) < 0.1, "yaw wrap does not create a full track revolution");

		TrackMotion.Link start = TrackMotion.link(0.0, 0);
		TrackMotion.Link end = TrackMotion.link(TrackMotion.LOOP / 16.0, 0);
		DevSelfTest.check(Math.abs(start.y() - end.y()) < 1.0E-5
				&& Math.abs(start.z() - end.z()) < 1.0E-5, "track loop closes without position jump");
		boolean bounded = true;
		// Samples 1000 phases 0.017 apart. The &= makes any out-of-range link fail the single
		// check.
		for (int i = 0; i < 1000; i++) {
			TrackMotion.Link link = TrackMotion.link(i * 0.017, 0);
			bounded &= link.y() >= -8.001 && link.y() <= 0.001
					&& Math.abs(link.z()) <= 14.001 && Float.isFinite(link.rotation());
		}
		DevSelfTest.check(bounded, "all links stay on track perimeter");
		DevSelfTest.check(!vehicle.getMovementEmission().emitsSounds()
				&& vehicle.getMovementEmission().emitsEvents(),
				"vehicle suppresses walking sounds while preserving movement events");
	}
}
