// Stand-in for Minecraft's Mth: small math helpers (floor, clamp, angle wrapping, lerp).
package net.minecraft.util;

public final class Mth {
    private Mth() {
    }

    public static int floor(double v) {
        return (int) Math.floor(v);
    }

    public static int floor(float v) {
        return (int) Math.floor(v);
    }

    public static int clamp(int v, int min, int max) {
        return Math.min(Math.max(v, min), max);
    }

    public static float clamp(float v, float min, float max) {
        return v < min ? min : Math.min(v, max);
    }

    public static double clamp(double v, double min, double max) {
        return v < min ? min : Math.min(v, max);
    }

    /** The angle in degrees wrapped into [-180, 180). */
    public static float wrapDegrees(float degrees) {
        float d = degrees % 360.0F;
        if (d >= 180.0F) d -= 360.0F;
        if (d < -180.0F) d += 360.0F;
        return d;
    }

    public static double lerp(double t, double from, double to) {
        return from + t * (to - from);
    }

    /** Interpolates angles in degrees along the shorter arc. */
    public static float rotLerp(float t, float from, float to) {
        return from + t * wrapDegrees(to - from);
    }
}
