package com.solsarel.beltsnpieces;

/** World-up offsets for a user-height control path between fixed endpoints. */
public final class BeltElevation {
    public record Control(double center, double height, double x, double z) {
        public Control(double center, double height) {
            this(center, height, 0, 0);
        }
    }

    private BeltElevation() {}

    /** Uses a smoothstep so each curved segment leaves its neighboring grade flat. */
    public static double offset(double position, double selected, double height) {
        // Non-finite input gives no offset instead of spreading NaN.
        if (!Double.isFinite(position) || !Double.isFinite(selected) || !Double.isFinite(height))
            return 0;

        double t = Math.clamp(position, 0, 1);
        double center = Math.clamp(selected, 0, 1);
        // Both endpoints always stay at zero offset; a center at 0 or 1 would also divide by zero
        // below.
        if (center <= 0 || center >= 1 || t <= 0 || t >= 1)
            return 0;

        double ratio = t < center ? t / center : (1 - t) / (1 - center);
        // Center 0.5, position 0.25: ratio 0.5 gives 0.5 × 0.5 × 2 = 0.5, half the height; at the
        // center the full height.
        return height * ratio * ratio * (3 - 2 * ratio);
    }
}
