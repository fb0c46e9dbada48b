/*
 * Finds where an operator block can act on a belt and which blocks a stretch of belt passes
 * through. station memoises one result per path and block position, storing misses too, so find
 * runs once per pair. find accepts a spot only where the belt passes flat through the block near
 * its centre at surface height. No other span of the belt may pass over the same spot.
 */
package com.solsarel.beltsnpieces;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

public final class BeltProcessingGeometry {
    public record Station(double distance, Vec3 position) {
    }

    /**
     * Weak keys let a path's entries go once the path is no longer reachable. Optional lets
     * computeIfAbsent keep a miss, since a null result would not be stored.
     */
    private static final Map<BeltPath, Map<BlockPos, Optional<Station>>> CACHE =
        Collections.synchronizedMap(new WeakHashMap<>());

    private BeltProcessingGeometry() {
    }

    public static Station station(BeltPath path, BlockPos operator) {
        // Compound operations on a synchronized map need its own lock, which also guards the plain
        // inner HashMap. immutable() keeps a mutable position from changing under its key.
        synchronized (CACHE) {
            return CACHE.computeIfAbsent(path, key -> new HashMap<>())
                .computeIfAbsent(operator.immutable(),
                    key -> Optional.ofNullable(find(path, key)))
                .orElse(null);
        }
    }

    private static Station find(BeltPath path, BlockPos operator) {
        Vec3 center = Vec3.atLowerCornerOf(operator)
            .add(0.5, BeltPath.SURFACE_HEIGHT, 0.5);
        double distance = path.nearestDistance(center);
        Vec3 cargo = path.atDistance(distance);
        if (!BlockPos.containing(cargo).equals(operator)) return null;
        if (Math.abs(cargo.y - center.y) > 0.0625) return null;
        if (Math.hypot(cargo.x - center.x, cargo.z - center.z) > 0.25) return null;
        // Heights 0.125 and 0.25 to either side must stay within 1/64 of the cargo, so stations
        // sit only on level stretches.
        for (double offset : new double[]{-0.25, -0.125, 0.125, 0.25}) {
            double rise = Math.abs(path.atDistance(distance + offset).y - cargo.y);
            if (rise > 1.0 / 64.0) return null;
        }
        // Rejects a spot that the belt passes again more than 1 away along its length, such as a
        // crossing or a stacked loop.
        for (int sample = 0; sample <= BeltPath.SAMPLES; sample++) {
            Vec3 other = path.samples[sample];
            boolean separateSpan = Math.abs(path.distances[sample] - distance) > 1.0;
            boolean sameStation = Math.abs(other.y - center.y) <= 0.0625
                && Math.hypot(other.x - center.x, other.z - center.z) <= 0.25;
            if (separateSpan && sameStation) return null;
        }
        return new Station(distance, cargo);
    }

    /**
     * Returns the cells the centreline covers between two distances, given in either order,
     * widened by one sample at each end and clamped to the sample range. For example, indices 38.4
     * to 57.6 read samples 37 through 59.
     */
    static Set<BlockPos> traversed(BeltPath path, double from, double to) {
        int first = Math.max(0, (int)Math.floor(path.parameterAtDistance(Math.min(from, to))
            * BeltPath.SAMPLES) - 1);
        int last = Math.min(BeltPath.SAMPLES, (int)Math.ceil(path.parameterAtDistance(Math.max(from, to))
            * BeltPath.SAMPLES) + 1);
        var cells = new HashSet<BlockPos>();
        for (int sample = first; sample <= last; sample++) cells.add(BlockPos.containing(path.samples[sample]));
        return cells;
    }
}
