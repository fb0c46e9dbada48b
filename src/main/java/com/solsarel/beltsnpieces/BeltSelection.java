/*
 * Helpers for choosing and outlining stretches of a belt path. draggableSection keeps 1.5 blocks
 * clear at each end and splits the rest into an odd number of equal sections, returning the one
 * holding a distance. section outlines the whole-block stretch under a looked-at point, using
 * frames to build nine cross-section rectangles that tilt with the slope.
 */
package com.solsarel.beltsnpieces;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.phys.Vec3;

/**
 * Selection sections and outline frames along a belt path.
 */
public final class BeltSelection {
    private BeltSelection() {
    }

    public record Frame(Vec3 topLeft, Vec3 topRight, Vec3 bottomLeft, Vec3 bottomRight) {
    }

    public record Section(double start, double end) {
        public double center() {
            return (start + end) * 0.5D;
        }
    }

    /**
     * Returns null when the path is too short or the distance falls outside the middle. For a
     * length of 7, the span of 4 gives 4 sections, reduced to an odd 3 of length 1.333. A distance
     * of 3 then lands in index 1, which is Section(2.833, 4.167).
     */
    public static Section draggableSection(BeltPath path, double distance) {
        double firstStart = 1.5D;
        double lastEnd = path.length - 1.5D;
        double span = lastEnd - firstStart;
        if (span <= 1.0E-8D || distance < firstStart || distance > lastEnd) {
            return null;
        } else {
            // Split the draggable length into an odd number of equal sections.
            int count = Math.max(1, (int) Math.floor(span));
            if (count % 2 == 0) {
                count--;
            }
            double length = span / count;
            // The clamp keeps a distance exactly at lastEnd in the last section.
            int index = Math.min(count - 1, Math.max(0, (int) ((distance - firstStart) / length)));
            return new Section(firstStart + index * length, firstStart + (index + 1) * length);
        }
    }

    public static List<Frame> section(BeltPath path, Vec3 lookedAt) {
        // Flooring selects the whole block of length that holds the nearest point, clipped at the
        // path's end.
        double start = Math.floor(path.nearestDistance(lookedAt));
        double end = Math.min(path.length, start + 1);
        return frames(path, start, end);
    }

    public static List<Frame> frames(BeltPath path, double start, double end) {
        List<Frame> frames = new ArrayList<>();
        for (int index = 0; index <= 8; index++) {
            // Nine cross-sections, evenly spaced and including both ends.
            double distance = start + (end - start) * index / 8;
            Vec3 center = path.atDistance(distance);
            Vec3 tangent = path.atDistance(Math.min(path.length, distance + 0.05D)).subtract(path.atDistance(Math.max(0, distance - 0.05D)));
            double horizontal = Math.hypot(tangent.x, tangent.z);
            // The up vector tilts with the slope, perpendicular to the tangent. At the path ends,
            // or where the tangent has no horizontal part, it falls back to straight up.
            Vec3 up = distance <= 0 || distance >= path.length || horizontal < 1.0E-8D
                    ? new Vec3(0, 1, 0)
                    : new Vec3(-tangent.x * tangent.y / horizontal, horizontal, -tangent.z * tangent.y / horizontal).normalize();
            // Each rectangle is 0.4395 to either side, from 0.0645 above the centreline down to
            // 0.627 below it.
            Vec3 side = new Vec3(tangent.z, 0, -tangent.x).normalize().scale(0.4395D);
            Vec3 raise = up.scale(0.0645D);
            Vec3 lower = up.scale(-0.627D);
            frames.add(new Frame(center.add(side).add(raise), center.subtract(side).add(raise), center.add(side).add(lower), center.subtract(side).add(lower)));
        }
        return frames;
    }
}
