// Stand-in for Minecraft's Mth: small math helpers.
package net.minecraft.util;

public final class Mth {
    public static final float PI = (float) Math.PI;
    public static final float DEG_TO_RAD = PI / 180.0F;

    private Mth() {}

    public static double lerp(double t, double from, double to) { return from + t * (to - from); }

    public static float lerp(float t, float from, float to) { return from + t * (to - from); }

    public static int floor(double v) { return (int) Math.floor(v); }

    public static int ceil(double v) { return (int) Math.ceil(v); }

    public static int clamp(int v, int min, int max) { return Math.min(Math.max(v, min), max); }

    public static float clamp(float v, float min, float max) { return v < min ? min : Math.min(v, max); }

    public static double clamp(double v, double min, double max) { return v < min ? min : Math.min(v, max); }

    public static float sin(float radians) { return (float) Math.sin(radians); }

    public static float cos(float radians) { return (float) Math.cos(radians); }

    public static float sqrt(float v) { return (float) Math.sqrt(v); }

    public static int smallestEncompassingPowerOfTwo(int v) {
        int result = 1;
        while (result < v) result <<= 1;
        return result;
    }

    public static boolean isPowerOfTwo(int v) { return v != 0 && (v & v - 1) == 0; }

    /** log2 rounded up: the exponent of the smallest power of two not below v. */
    public static int ceillog2(int v) { return Integer.numberOfTrailingZeros(smallestEncompassingPowerOfTwo(v)); }

    /** log2 rounded down (ceillog2 less one unless v is a power of two). */
    public static int log2(int v) { return ceillog2(v) - (isPowerOfTwo(v) ? 0 : 1); }

}
