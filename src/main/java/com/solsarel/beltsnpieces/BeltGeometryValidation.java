/*
 * Checks that the underside of a sampled belt path keeps moving forward. It sets a root half a
 * unit below each sample, against the local surface normal, and the path fails if any root steps
 * backward against its segment's direction of travel.
 */
package com.solsarel.beltsnpieces;

import net.minecraft.world.phys.Vec3;

public final class BeltGeometryValidation {
    private BeltGeometryValidation() {
    }

    /**
     * The result is perpendicular to a 0.1-long chord and lies in the chord's vertical plane; for
     * chord (1,1,0), horizontal is 1 and the normal is (-1,1,0)/√2. Both ends and vertical chords
     * give straight up.
     */
    private static Vec3 surfaceNormal(BeltPath path, double distance) {
        if (distance <= 0.0 || distance >= path.length) {
            return new Vec3(0.0, 1.0, 0.0);
        }
        Vec3 chord = path.atDistance(Math.min(path.length, distance + 0.05))
            .subtract(path.atDistance(Math.max(0.0, distance - 0.05)));
        double horizontal = Math.hypot(chord.x, chord.z);
        if (horizontal < 1e-8) {
            return new Vec3(0.0, 1.0, 0.0);
        }
        return new Vec3(-chord.x * chord.y / horizontal, horizontal, -chord.z * chord.y / horizontal).normalize();
    }

    public static boolean returnRunDoesNotFold(BeltPath path) {
        // The two end samples sit at distance 0 and length, so both use the straight-up normal.
        Vec3 previousRoot = path.samples[0].add(surfaceNormal(path, 0.0).scale(-0.5));
        for (int index = 1; index <= BeltPath.SAMPLES; index++) {
            Vec3 root = path.samples[index].add(surfaceNormal(path, path.distances[index]).scale(-0.5));
            Vec3 travel = path.samples[index].subtract(path.samples[index - 1]);
            // Zero-length steps are skipped. A zero dot counts as folding, so the roots must
            // strictly advance.
            if (travel.lengthSqr() > 1e-12 && root.subtract(previousRoot).dot(travel) <= 0.0) {
                return false;
            }
            previousRoot = root;
        }
        return true;
    }
}
