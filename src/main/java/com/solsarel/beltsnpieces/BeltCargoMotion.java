package com.solsarel.beltsnpieces;

public final class BeltCargoMotion {
    private BeltCargoMotion() {}

    /**
     * Moves cargo with the leader in either direction without letting it cross:
     * forward leads clamp from behind, backward leads clamp from ahead.
     */
    public static double advance(double distance, double speed, double leader, double length) {
        // Cargo may overrun each end by one block, e.g. length 5 allows -1 to 6, so end funnels
        // can catch it.
        double next = Math.clamp(distance + speed, -1, length + 1);
        // Cargo never moves against its own motion and stays 0.7 behind the leader; if already
        // closer, it holds still.
        if (speed > 0)
            return Math.max(distance, Math.min(next, leader - 0.7));
        return speed < 0 ? Math.min(distance, Math.max(next, leader + 0.7)) : distance;
    }
}
