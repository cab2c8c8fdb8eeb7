/*
 * Accumulates how far each track has rolled from successive body positions and yaws, and maps a
 * rolled distance to a chain link pose. Call update once per step, after which left and right
 * blend the two latest totals by partial.
 */
package de.zenlatec.tunnelcraft.core;

/** Travelled distance of the left and right tracks and the placement of their chain links. */
public final class TrackMotion {
    public static final int LINKS = 18;
    public static final double LOOP = 65.13274122871834;
    private boolean initialized;
    private double lastX, lastZ, lastYaw, left, right, oldLeft, oldRight;

    public void update(double x, double z, double yaw) {
        // The previous totals are saved first so that left(partial) and right(partial) can
        // interpolate from them.
        oldLeft = left;
        oldRight = right;
        if (initialized) {
            // IEEEremainder folds the yaw change into -180..180, so going from 350 to 10 counts as
            // a 20-degree turn.
            double dx = x - lastX, dz = z - lastZ, turn = Math.IEEEremainder(yaw - lastYaw, 360.0);
            // Jumps longer than 4 units add no distance, but they still reset the reference
            // position below.
            if (dx * dx + dz * dz <= 16.0) {
                double heading = Math.toRadians(lastYaw + turn * 0.5);
                // The displacement is projected onto the forward axis at the mid-turn heading, and
                // a turn then adds to one track what it subtracts from the other.
                double travel = -dx * Math.sin(heading) + dz * Math.cos(heading);
                double differential = Math.toRadians(turn) * 0.71875;
                left += travel + differential;
                right += travel - differential;
            }
        }
        initialized = true;
        lastX = x;
        lastZ = z;
        lastYaw = yaw;
    }

    public double left(float partial) {
        return oldLeft + (left - oldLeft) * partial;
    }

    public double right(float partial) {
        return oldRight + (right - oldRight) * partial;
    }

    public record Link(float y, float z, float rotation) {
    }

    /** Position and rotation of one chain link on the track loop: two straights joined by two half circles. */
    public static Link link(double distance, int index) {
        // LOOP equals 2*20 + 2*4π, the loop's two straights and two radius-4 arcs. Links sit
        // LOOP/18 apart, and the double modulo wraps negative values into 0..LOOP. Example:
        // distance 1 and index 0 give s 16, a link at y -8 and z -6.
        double s = ((distance * 16.0 + index * LOOP / LINKS) % LOOP + LOOP) % LOOP;
        if (s < 20)
            return new Link(-8, (float) (10 - s), (float) Math.PI);
        s -= 20;
        if (s < 4 * Math.PI) {
            double a = s / 4;
            return new Link((float) (-4 - 4 * Math.cos(a)), (float) (-10 - 4 * Math.sin(a)), (float) (Math.PI + a));
        }
        s -= 4 * Math.PI;
        if (s < 20)
            return new Link(0, (float) (-10 + s), 0);
        double a = (s - 20) / 4;
        return new Link((float) (-4 + 4 * Math.cos(a)), (float) (10 + 4 * Math.sin(a)), (float) a);
    }
}
