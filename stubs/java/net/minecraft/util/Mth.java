// Stand-in for Minecraft's Mth: small math helpers.
package net.minecraft.util;

public final class Mth {
    private Mth() {}

    public static float lerp(float t, float from, float to) { return from + t * (to - from); }

    /** log2 rounded down; 0 for 1 and below. */
    public static int log2(int v) { return v <= 1 ? 0 : 31 - Integer.numberOfLeadingZeros(v); }
}
