package com.solsarel.beltsnpieces;

import net.minecraft.world.phys.Vec3;

/** Ray-plane math for dragging belt heights against a fixed plane. */
public final class BeltDragWorld {
    private BeltDragWorld() {}

    /**
     * Returns the world height where the aim ray meets the plane, or NaN when the ray does not point along the
     * plane normal or the hit lies behind the eye or more than 128 blocks away.
     */
    public static double rayHeight(Vec3 eye, Vec3 look, Vec3 planePoint, Vec3 planeNormal) {
        double denominator = look.dot(planeNormal);
        // Rejects rays parallel to the plane or pointing against its normal, which also avoids
        // dividing by near zero.
        if (denominator < 0.0001)
            return Double.NaN;

        double distance = planePoint.subtract(eye).dot(planeNormal) / denominator;
        // The distance is measured in multiples of look; with a unit look vector the limit is 128
        // blocks.
        return distance < 0 || distance > 128 ? Double.NaN : eye.y + look.y * distance;
    }

    /** Snaps the target height implied by the ray movement to a quarter-block step. */
    public static double snappedDelta(double anchorHeight, double baselineRayHeight, double rayHeight) {
        return snappedDelta(anchorHeight, 0, baselineRayHeight, rayHeight);
    }

    /** Offsets a base delta by the ray movement, snapped to quarter blocks and clamped to four blocks either way. */
    public static double snappedDelta(double anchorHeight, double baseDelta, double baselineRayHeight, double rayHeight) {
        if (!Double.isFinite(anchorHeight) || !Double.isFinite(baseDelta) || !Double.isFinite(baselineRayHeight)
                || !Double.isFinite(rayHeight))
            return Double.NaN;

        double movement = rayHeight - baselineRayHeight;
        // Negligible ray movement keeps the base delta unsnapped, so a press without dragging
        // changes nothing.
        if (Math.abs(movement) < 0.0001)
            return Math.clamp(baseDelta, -4.0, 4.0);

        double target = anchorHeight + baseDelta + movement;
        // The absolute target height is snapped, not the delta: anchor 64, base 0, movement 0.6
        // gives 64.6, rounds to 64.5, delta 0.5.
        return Math.clamp(Math.round(target * 4) / 4d - anchorHeight, -4.0, 4.0);
    }
}
