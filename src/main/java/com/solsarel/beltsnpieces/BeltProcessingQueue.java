/*
 * Orders cargo on a belt and spaces out cargo marked as a remainder. Marks live in a weak set, so
 * they drop once the cargo object is no longer reachable. order puts the lead cargo for the travel
 * direction first and breaks distance ties with unmarked cargo ahead. advance holds marked cargo
 * 0.3 further behind its leader before handing off to BeltCargoMotion.
 */
package com.solsarel.beltsnpieces;

import java.util.Collections;
import java.util.Comparator;
import java.util.Set;
import java.util.WeakHashMap;

public final class BeltProcessingQueue {
    private static final Set<ReinforcedPulleyBlockEntity.Cargo> REMAINDERS =
        Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));

    private BeltProcessingQueue() {
    }

    static void remainder(ReinforcedPulleyBlockEntity.Cargo cargo, boolean remainder) {
        if (remainder) REMAINDERS.add(cargo);
        else REMAINDERS.remove(cargo);
    }

    static boolean isRemainder(ReinforcedPulleyBlockEntity.Cargo cargo) {
        return REMAINDERS.contains(cargo);
    }

    static int priority(ReinforcedPulleyBlockEntity.Cargo cargo) {
        return isRemainder(cargo) ? 1 : 0;
    }

    static Comparator<ReinforcedPulleyBlockEntity.Cargo> order(double speed) {
        Comparator<ReinforcedPulleyBlockEntity.Cargo> comparator = Comparator
            .comparingDouble(cargo -> cargo.distance);
        // Positive speed sorts the highest distance first. The priority tie-break is added after
        // the reversal, so unmarked cargo comes first in both directions.
        if (speed > 0.0) comparator = comparator.reversed();
        return comparator.thenComparingInt(BeltProcessingQueue::priority);
    }

    static double advance(ReinforcedPulleyBlockEntity.Cargo cargo, double speed,
                          double leaderDistance, double length) {
        // For example, a leader at 5.0 gives 4.7 for positive speed and 5.3 for negative speed.
        // The sign follows speed's sign bit, so +0.0 and -0.0 give different results.
        double leader = isRemainder(cargo)
            ? leaderDistance - Math.copySign(0.3, speed)
            : leaderDistance;
        return BeltCargoMotion.advance(cargo.distance, speed, leader, length);
    }
}
