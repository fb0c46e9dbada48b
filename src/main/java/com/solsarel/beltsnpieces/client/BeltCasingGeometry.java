/*
 * Builds casing frames (position, side, normal) along a belt path. Within a block of each end, the
 * frame eases from a level frame anchored at that end's sample to the path's own frame.
 * Separately, a per-path deformation factor, cached in a weak map, limits how far the normal may
 * lean away from straight up. The factor is chosen so the casing's corner edges do not run
 * backwards between neighbouring samples.
 */
package com.solsarel.beltsnpieces.client;

import com.solsarel.beltsnpieces.BeltPath;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.phys.Vec3;

/** End-cap geometry for belt casings. */
public final class BeltCasingGeometry {
    private static final Vec3 UP = new Vec3(0, 1, 0);
    /**
     * Reach along the normal used to judge how far a change of normal pushes the casing forward.
     */
    private static final double DEPTH = 6.5 / 8;
    private static final Map<BeltPath, Double> DEFORMATION = new WeakHashMap<>();

    private BeltCasingGeometry() {
    }

    /**
     * Returns the position, side vector and normal of the casing at the given
     * distance, relative to origin. The normal is blended toward straight up by
     * the path's deformation factor.
     */
    public static Vec3[] frame(BeltPath path, Vec3 origin, double distance, Vec3 position, Vec3 side, Vec3 normal) {
        var transformed = rawFrame(path, origin, distance, position, side, normal);
        // Factor 0 leaves the normal straight up, and 1 keeps the eased path normal.
        transformed[2] = UP.lerp(transformed[2], deformation(path));
        return transformed;
    }

    public static double deformation(BeltPath path) {
        return DEFORMATION.computeIfAbsent(path, BeltCasingGeometry::calculateDeformation);
    }

    // Largest normal blend that keeps the casing corners from moving backwards along the path.
    private static double calculateDeformation(BeltPath path) {
        var scale = 1.0;
        var previous = sample(path, 0);
        // Steps two samples at a time, comparing each frame with the one two samples earlier.
        for (var index = 2; index <= BeltPath.SAMPLES; index += 2) {
            var current = sample(path, index);
            var direction = path.samples[index].subtract(path.samples[index - 2]);
            // Forward push caused by the turning normal, measured along the direction of travel;
            // only a positive push can limit the factor.
            var rise = current[2].subtract(previous[2]).scale(DEPTH).dot(direction);
            if (rise > 1.0e-12) {
                for (var sign : new int[] {-1, 1}) {
                    // Corners sit 8/7 of the side vector out. With the 0.4375 side used at the
                    // ends, that is 0.5, half a block from the centre.
                    var previousCorner = previous[0].add(previous[1].scale(sign * 8 / 7.0));
                    var currentCorner = current[0].add(current[1].scale(sign * 8 / 7.0));
                    var forward = currentCorner.subtract(previousCorner).dot(direction);
                    // Keeps scale * rise at most 85% of the corners' forward motion, and at least
                    // 0. For example, forward 0.5 and rise 1 cap scale at 0.425, while a corner
                    // moving backwards forces it to 0.
                    scale = Math.min(scale, Math.max(0, forward * 0.85 / rise));
                }
            }
            previous = current;
        }
        return scale;
    }

    private static Vec3[] sample(BeltPath path, int index) {
        var side = path.sideAtSample(index);
        var distance = path.distances[index];
        var normal = path.surfaceNormal(distance);
        return rawFrame(path, Vec3.ZERO, distance, path.samples[index], side, normal);
    }

    private static Vec3[] rawFrame(BeltPath path, Vec3 origin, double distance, Vec3 position, Vec3 side, Vec3 normal) {
        // The first half of the path is measured from the start and the second half from the end.
        var start = distance <= path.length / 2;
        var endDistance = start ? distance : path.length - distance;
        // Blend is 0 within 0.5 of the nearest end and 1 beyond 1.0, with a smoothstep between.
        // For example, 0.75 gives 0.5, and 0.5 * 0.5 * (3 - 1) = 0.5.
        var blend = Math.clamp((endDistance - 0.5) / 0.5, 0.0, 1.0);
        blend = blend * blend * (3 - 2 * blend);

        var facing = Vec3.atLowerCornerOf((start ? path.startDirection : path.endDirection).getNormal());
        // The anchor is the end sample moved endDistance along the end's facing: forward at the
        // start and backward at the end.
        var anchor = path.samples[start ? 0 : BeltPath.SAMPLES]
                .subtract(origin)
                .add(facing.scale(start ? endDistance : -endDistance));
        // Level side vector at right angles to the facing, 0.4375 long.
        var horizontalSide = new Vec3(facing.z, 0, -facing.x).scale(0.4375);

        return new Vec3[] {
                anchor.lerp(position, blend),
                horizontalSide.lerp(side, blend),
                UP.lerp(normal, blend)
        };
    }
}
