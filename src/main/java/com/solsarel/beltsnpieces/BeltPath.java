/*
 * Builds a belt route between two block centres and answers position and distance queries on it.
 * The constructor picks the shape: a cubic Bézier whose handles follow the start and end
 * directions (also used for sideways U-turns), a filleted detour through a side lane when the end
 * arrives heading back toward the start, or a right-angle route for style 3. Each point is then
 * shifted by the summed BeltElevation offsets. It samples 193 points with cumulative chord
 * lengths, and later lookups by arc length interpolate between those samples. The surface, chunk
 * list and placement check are computed on first request and kept.
 */
package com.solsarel.beltsnpieces;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class BeltPath {
    /**
     * Number of sample intervals; samples and distances hold SAMPLES + 1 entries, with index 0 at
     * the start and index SAMPLES at the end.
     */
    public static final int SAMPLES = 192;
    public static final double SURFACE_HEIGHT = 13.0 / 16.0;
    public final Vec3 start;
    public final Vec3 end;
    public final Vec3 control1;
    public final Vec3 control2;
    public final Direction startDirection;
    public final Direction endDirection;
    public final int curveStyle;
    public final int pathRevision;
    public final double elevationCenter;
    public final double elevationHeight;
    public final List<BeltElevation.Control> elevationEdits;
    /**
     * Polyline corners and their cumulative lengths for the detour and right-angle shapes; both
     * are null when basePoint uses the Bézier.
     */
    private final Vec3[] straightPoints;
    private final double[] straightDistances;
    public final Vec3[] samples = new Vec3[SAMPLES + 1];
    public final double[] distances = new double[SAMPLES + 1];
    /**
     * Arc length approximated by the sum of chords between samples, equal to distances[SAMPLES].
     */
    public final double length;
    public final AABB bounds;
    private BeltSurface surface;
    /**
     * Set once the check has run, so a null error afterwards means the path passed rather than was
     * never checked.
     */
    private boolean placementGeometryChecked;
    private String placementGeometryError;
    private long[] routeChunks;

    /**
     * Returns a message for the first problem found, or null when the path is acceptable; later
     * calls return the stored outcome.
     */
    public String placementGeometryError() {
        if (placementGeometryChecked) return placementGeometryError;
        placementGeometryChecked = true;
        for (int i = 0; i < SAMPLES; i++) {
            // Consecutive samples closer than 0.0001 mean the curve has stalled in place.
            if (i > 0 && samples[i].distanceToSqr(samples[i - 1]) < 1e-8) {
                placementGeometryError = "This curve folds back on itself.";
                return placementGeometryError;
            }
            // Samples at least 24 steps and more than 0.9 along the belt apart must stay at least
            // 0.6 apart in space (0.36 is 0.6 squared); the step gap keeps close neighbours on a
            // bend from tripping the test.
            for (int j = i + 24; j <= SAMPLES; j++) {
                if (distances[j] - distances[i] > 0.9 && samples[i].distanceToSqr(samples[j]) < 0.36) {
                    placementGeometryError = "Curve is too tight or overlaps itself.";
                    return placementGeometryError;
                }
            }
        }
        return null;
    }

    /**
     * Collects chunk keys for both ends, every sample and every surface cell, with duplicates
     * removed by the set; array order follows set iteration, and the same cached array is returned
     * to each caller.
     */
    public long[] routeChunks() {
        if (routeChunks == null) {
            var chunks = new HashSet<Long>();
            chunks.add(ChunkPos.asLong(BlockPos.containing(start)));
            chunks.add(ChunkPos.asLong(BlockPos.containing(end)));
            for (var point : samples) chunks.add(ChunkPos.asLong(BlockPos.containing(point)));
            // Builds the surface if it does not exist yet.
            for (var cell : surface().cells.keySet()) chunks.add(ChunkPos.asLong(cell));
            routeChunks = chunks.stream().mapToLong(Long::longValue).toArray();
        }
        return routeChunks;
    }

    public BeltSurface surface() {
        // Created on first use and kept for the life of this path.
        if (surface == null) surface = new BeltSurface(this);
        return surface;
    }

    /**
     * Defaults: 0.3125 above block centres, style 0, revision 1.
     */
    public BeltPath(BlockPos start, BlockPos end, Direction startDirection, Direction endDirection) {
        this(start, end, startDirection, endDirection, 0.3125, 0, 1);
    }

    /**
     * Callers that give only a style get revision 4, the highest the clamp allows.
     */
    public BeltPath(BlockPos start, BlockPos end, Direction startDirection, Direction endDirection, int curveStyle) {
        this(start, end, startDirection, endDirection, 0.3125, curveStyle, 4);
    }

    public BeltPath(BlockPos start, BlockPos end, Direction startDirection, Direction endDirection, int curveStyle, int pathRevision) {
        this(start, end, startDirection, endDirection, 0.3125, curveStyle, pathRevision);
    }

    public BeltPath(BlockPos start, BlockPos end, Direction startDirection, Direction endDirection, int curveStyle, int pathRevision, double elevationCenter, double elevationHeight) {
        this(start, end, startDirection, endDirection, curveStyle, pathRevision, elevationCenter, elevationHeight, List.of());
    }

    public BeltPath(BlockPos start, BlockPos end, Direction startDirection, Direction endDirection, int curveStyle, int pathRevision, double elevationCenter, double elevationHeight, List<BeltElevation.Control> elevationEdits) {
        this(start, end, startDirection, endDirection, 0.3125, curveStyle, pathRevision, elevationCenter, elevationHeight, elevationEdits);
    }

    /**
     * Custom height, with style 0, revision 0 and a flat elevation (centre 0.5, height 0).
     */
    BeltPath(BlockPos start, BlockPos end, Direction startDirection, Direction endDirection, double height) {
        this(start, end, startDirection, endDirection, height, 0, 0);
    }

    private BeltPath(BlockPos start, BlockPos end, Direction startDirection, Direction endDirection, double height, int curveStyle, int pathRevision) {
        this(start, end, startDirection, endDirection, height, curveStyle, pathRevision, 0.5, 0.0);
    }

    private BeltPath(BlockPos start, BlockPos end, Direction startDirection, Direction endDirection, double height, int curveStyle, int pathRevision, double elevationCenter, double elevationHeight) {
        this(start, end, startDirection, endDirection, height, curveStyle, pathRevision, elevationCenter, elevationHeight, List.of());
    }

    private BeltPath(BlockPos startPos, BlockPos endPos, Direction startDirection, Direction endDirection, double height, int curveStyle, int pathRevision, double elevationCenter, double elevationHeight, List<BeltElevation.Control> elevationEdits) {
        // The ends sit at block centres raised by height. Style is clamped to 0..3 and revision to
        // 0..4, and non-finite elevation values fall back to 0.5 and 0.
        this.start = Vec3.atCenterOf(startPos).add(0.0, height, 0.0);
        this.end = Vec3.atCenterOf(endPos).add(0.0, height, 0.0);
        this.startDirection = startDirection;
        this.endDirection = endDirection;
        this.curveStyle = Math.clamp(curveStyle, 0, 3);
        this.pathRevision = Math.clamp(pathRevision, 0, 4);
        this.elevationCenter = Double.isFinite(elevationCenter) ? Math.clamp(elevationCenter, 0.0, 1.0) : 0.5;
        this.elevationHeight = Double.isFinite(elevationHeight) ? elevationHeight : 0.0;
        this.elevationEdits = List.copyOf(elevationEdits);
        // Handle length as a fraction of the straight distance between the ends: 0.25 for style 1,
        // 0.6 for style 2, 0.42 otherwise.
        double curveAmount = this.curveStyle == 1 ? 0.25 : this.curveStyle == 2 ? 0.6 : 0.42;
        Vec3 between = end.subtract(start);
        Vec3 incoming = Vec3.atLowerCornerOf(endDirection.getNormal());
        Vec3 outgoing = Vec3.atLowerCornerOf(startDirection.getNormal());
        // Horizontal cross product of the offset with the start direction: how far the end lies
        // sideways from the start's line of travel.
        double sideDrift = Math.abs(between.x * outgoing.z - between.z * outgoing.x);
        // A U-turn leaves one way and arrives travelling the opposite way with some sideways
        // offset; head-on cases with no offset fall to the branches below.
        boolean uTurn = this.pathRevision >= 2 && startDirection == endDirection.getOpposite() && sideDrift > 1e-6;
        // Clamped to 0.6..12; for example, ends 10 apart with style 0 give 4.2.
        double handleLength = Math.max(0.6, Math.min(12.0, start.distanceTo(end) * curveAmount));
        double startReach = handleLength;
        double endReach = handleLength;
        if (uTurn) {
            double turnAmount = this.curveStyle == 1 ? 0.55 : this.curveStyle == 2 ? 1.15 : this.curveStyle == 3 ? 0.75 : 0.8;
            turnAmount *= sideDrift;
            double turnLength = Math.max(1.5, Math.min(12.0, turnAmount));
            // The forward offset lengthens the handle on whichever end lies behind, so both
            // control points reach the same line. For example, style 0 with drift 4 and forward 2
            // gives turn 3.2, startReach 5.2 and endReach 3.2. Since incoming is the reverse of
            // outgoing, control2 also lands 5.2 ahead of start.
            double forward = between.dot(outgoing);
            startReach = turnLength + Math.max(0.0, forward);
            endReach = turnLength + Math.max(0.0, -forward);
        }
        control1 = start.add(outgoing.scale(startReach));
        control2 = end.subtract(incoming.scale(endReach));
        // True when the end lies behind its own arrival direction, so a direct curve would have to
        // loop back; a U-turn takes the earlier branch instead.
        boolean returnsTowardTravel = between.dot(incoming) < -1e-7;
        if (uTurn) {
            straightPoints = null;
            straightDistances = null;
        } else if (returnsTowardTravel) {
            // Horizontal perpendicular to the start direction, flipped toward the side where the
            // end lies; a tie keeps the unflipped side.
            Vec3 sideways = new Vec3(-outgoing.z, 0.0, outgoing.x);
            double side = between.dot(sideways) >= 0.0 ? 1.0 : -1.0;
            sideways = sideways.scale(side);
            boolean smoothArch = this.pathRevision >= 3 && this.curveStyle != 3;
            double clearance = smoothArch
                ? (this.curveStyle == 1 ? 3.0 : this.curveStyle == 2 ? 5.0 : 4.0)
                : (this.curveStyle == 1 ? 2.0 : this.curveStyle == 2 ? 3.25 : 2.5);
            // The lane runs clearance beyond whichever endpoint sits further out, so the detour
            // passes outside both.
            double laneDistance = Math.max(start.dot(sideways), end.dot(sideways)) + clearance;
            double lead = smoothArch
                ? Math.max(2.5, Math.min(5.0, start.distanceTo(end) * 0.45))
                : Math.max(1.5, Math.min(3.0, start.distanceTo(end) * 0.25));
            // Leads step straight out of the start and straight into the end before the route
            // turns toward the lane.
            Vec3 exitCorner = start.add(outgoing.scale(lead));
            Vec3 approachCorner = end.subtract(incoming.scale(lead));
            // An end arriving back across the lane has its approach corner lead out to that side.
            // From revision 4 the lane reaches at least that far, so the route never doubles back.
            if (this.pathRevision >= 4) laneDistance = Math.max(laneDistance, approachCorner.dot(sideways));
            // Each corner slides along sideways onto the lane line, giving start, exit corner,
            // lane entry, lane exit, approach corner and end.
            Vec3 exitLane = exitCorner.add(sideways.scale(laneDistance - exitCorner.dot(sideways)));
            Vec3 returnLane = approachCorner.add(sideways.scale(laneDistance - approachCorner.dot(sideways)));
            Vec3[] returnPoints = {start, exitCorner, exitLane, returnLane, approachCorner, end};
            var variableReturnPoints = new ArrayList<Vec3>();
            variableReturnPoints.add(start);
            // Fillet radius per style. Style 3 at revision 0 gets 0, which keeps sharp corners
            // through the inset check below.
            double filletRadius = smoothArch
                ? (this.curveStyle == 1 ? 2.0 : this.curveStyle == 2 ? 4.0 : 3.0)
                : (this.curveStyle == 3 ? (this.pathRevision == 0 ? 0.0 : 0.75) : (this.curveStyle == 1 ? 0.45 : this.curveStyle == 2 ? 1.1 : 0.75));
            for (int index = 1; index < returnPoints.length - 1; index++) {
                Vec3 corner = returnPoints[index];
                Vec3 previous = returnPoints[index - 1];
                Vec3 next = returnPoints[index + 1];
                double previousDistance = corner.distanceTo(previous);
                double nextDistance = corner.distanceTo(next);
                // Capping the inset at 0.45 of the shorter leg keeps the two fillets that share a
                // leg from overlapping. A zero-length leg gives inset 0, so the divisions below
                // are skipped.
                double inset = Math.min(filletRadius, Math.min(previousDistance, nextDistance) * 0.45);
                if (inset < 1e-7) {
                    variableReturnPoints.add(corner);
                    continue;
                }
                Vec3 beginCurve = corner.lerp(previous, inset / previousDistance);
                Vec3 endCurve = corner.lerp(next, inset / nextDistance);
                variableReturnPoints.add(beginCurve);
                // Five quadratic Bézier points with the corner as control; step 5 lands exactly on
                // endCurve.
                for (int step = 1; step <= 5; step++) {
                    double progress = step / 5.0;
                    variableReturnPoints.add(beginCurve.scale((1 - progress) * (1 - progress))
                        .add(corner.scale(2 * progress * (1 - progress)))
                        .add(endCurve.scale(progress * progress)));
                }
            }
            variableReturnPoints.add(end);
            straightPoints = variableReturnPoints.toArray(Vec3[]::new);
            straightDistances = new double[straightPoints.length];
            // Cumulative lengths start at 0 and let basePoint turn t into a distance along the
            // polyline.
            for (int i = 1; i < straightPoints.length; i++) {
                straightDistances[i] = straightDistances[i - 1] + straightPoints[i].distanceTo(straightPoints[i - 1]);
            }
        } else if (this.curveStyle == 3) {
            Vec3 firstTurn;
            Vec3 secondTurn;
            // Perpendicular directions get a single corner: a start along X turns at (end.x,
            // start.y, start.z), otherwise at (start.x, start.y, end.z).
            if (startDirection.getAxis() != endDirection.getAxis()) {
                firstTurn = secondTurn = startDirection.getAxis() == Direction.Axis.X
                    ? new Vec3(end.x, start.y, start.z)
                    : new Vec3(start.x, start.y, end.z);
            } else if (startDirection.getAxis() == Direction.Axis.X) {
                double middle = (start.x + end.x) * 0.5;
                firstTurn = new Vec3(middle, start.y, start.z);
                secondTurn = new Vec3(middle, start.y, end.z);
            } else {
                double middle = (start.z + end.z) * 0.5;
                firstTurn = new Vec3(start.x, start.y, middle);
                secondTurn = new Vec3(end.x, start.y, middle);
            }
            // All corners use start.y because basePoint replaces the polyline height with a
            // straight ramp from start.y to end.y.
            Vec3[] rightAngle = {start, firstTurn, secondTurn, new Vec3(end.x, start.y, end.z)};
            // Revision 0 keeps sharp right angles; later revisions round each corner by up to
            // 0.75.
            straightPoints = this.pathRevision == 0 ? rightAngle : roundedCorners(rightAngle, 0.75);
            straightDistances = new double[straightPoints.length];
            for (int i = 1; i < straightPoints.length; i++) {
                straightDistances[i] = straightDistances[i - 1] + straightPoints[i].distanceTo(straightPoints[i - 1]);
            }
        } else {
            straightPoints = null;
            straightDistances = null;
        }
        AABB box = new AABB(this.start, this.end);
        // Sampling must come after every shape field is set, since point reads them; the box grows
        // to include each sample.
        for (int i = 0; i <= SAMPLES; i++) {
            samples[i] = point(i / (double) SAMPLES);
            if (i > 0) distances[i] = distances[i - 1] + samples[i].distanceTo(samples[i - 1]);
            box = box.minmax(new AABB(samples[i], samples[i]));
        }
        length = distances[SAMPLES];
        // 0.65 margin around the sampled centreline.
        bounds = box.inflate(0.65);
    }

    /**
     * Returns the polyline with each real bend replaced by a quadratic fillet of up to radius,
     * eight points per bend.
     */
    private static Vec3[] roundedCorners(Vec3[] corners, double radius) {
        var cleaned = new ArrayList<Vec3>();
        for (var corner : corners) {
            // Consecutive near-duplicates are dropped so that no leg has zero length when it is
            // divided by below.
            if (cleaned.isEmpty() || corner.distanceToSqr(cleaned.getLast()) > 1e-10) cleaned.add(corner);
        }
        if (cleaned.size() < 3) return cleaned.toArray(Vec3[]::new);
        var points = new ArrayList<Vec3>();
        points.add(cleaned.getFirst());
        for (int index = 1; index < cleaned.size() - 1; index++) {
            Vec3 previous = cleaned.get(index - 1);
            Vec3 corner = cleaned.get(index);
            Vec3 next = cleaned.get(index + 1);
            Vec3 before = corner.subtract(previous);
            Vec3 after = next.subtract(corner);
            double beforeLength = before.length();
            double afterLength = after.length();
            // Nearly straight corners (cosine above 0.9999) stay as plain points.
            if (before.normalize().dot(after.normalize()) > 0.9999) {
                points.add(corner);
                continue;
            }
            double inset = Math.min(radius, Math.min(beforeLength, afterLength) * 0.45);
            Vec3 beginCurve = corner.lerp(previous, inset / beforeLength);
            Vec3 endCurve = corner.lerp(next, inset / afterLength);
            points.add(beginCurve);
            int curveSamples = 8;
            for (int step = 1; step <= curveSamples; step++) {
                double progress = step / (double) curveSamples;
                points.add(beginCurve.scale((1 - progress) * (1 - progress))
                    .add(corner.scale(2 * progress * (1 - progress)))
                    .add(endCurve.scale(progress * progress)));
            }
        }
        points.add(cleaned.getLast());
        return points.toArray(Vec3[]::new);
    }

    /**
     * Picks the horizontal direction across axis (SOUTH for X, EAST otherwise), turned to face
     * along intended, then reversed when swapped. For example, X with intended (0,0,-1) gives
     * NORTH, or SOUTH if swapped. A zero dot keeps the default.
     */
    public static Direction tangent(Direction.Axis axis, Vec3 intended, boolean swapped) {
        Direction direction = axis == Direction.Axis.X ? Direction.SOUTH : Direction.EAST;
        if (intended.dot(Vec3.atLowerCornerOf(direction.getNormal())) < 0.0) direction = direction.getOpposite();
        return swapped ? direction.getOpposite() : direction;
    }

    /**
     * Adds the base elevation and each edit's vertical, x and z offsets to the unshifted route.
     * All offsets come from BeltElevation.offset at t.
     */
    public Vec3 point(double t) {
        double vertical = BeltElevation.offset(t, elevationCenter, elevationHeight);
        double offsetX = 0.0;
        double offsetZ = 0.0;
        for (var control : elevationEdits) {
            vertical += BeltElevation.offset(t, control.center(), control.height());
            offsetX += BeltElevation.offset(t, control.center(), control.x());
            offsetZ += BeltElevation.offset(t, control.center(), control.z());
        }
        return basePoint(t).add(offsetX, vertical, offsetZ);
    }

    /**
     * Polyline shapes are walked at constant speed: t is a fraction of total polyline length, and
     * height is linear between the ends. The Bézier uses t unclamped.
     */
    private Vec3 basePoint(double t) {
        if (straightPoints != null) {
            double clamped = Math.clamp(t, 0.0, 1.0);
            double targetDistance = clamped * straightDistances[straightDistances.length - 1];
            for (int i = 1; i < straightPoints.length; i++) {
                double segmentLength = straightDistances[i] - straightDistances[i - 1];
                // The first non-empty segment that reaches the target holds it; zero-length
                // segments are skipped.
                if (segmentLength > 1e-9 && targetDistance <= straightDistances[i]) {
                    double progress = (targetDistance - straightDistances[i - 1]) / segmentLength;
                    Vec3 planar = straightPoints[i - 1].lerp(straightPoints[i], progress);
                    return new Vec3(planar.x, start.y + (end.y - start.y) * clamped, planar.z);
                }
            }
            // Reached only if no segment qualifies, for instance when every segment has zero
            // length.
            return end;
        }
        double inverse = 1 - t;
        return start.scale(inverse * inverse * inverse)
            .add(control1.scale(3 * inverse * inverse * t))
            .add(control2.scale(3 * inverse * t * t))
            .add(end.scale(t * t * t));
    }

    /**
     * Clamps to [0, length] and interpolates linearly between the two samples that bracket the
     * distance.
     */
    public Vec3 atDistance(double distance) {
        double clamped = Math.clamp(distance, 0.0, length);
        int high = upperSample(clamped);
        int low = high - 1;
        double span = distances[high] - distances[low];
        double progress = span < 1e-9 ? 0.0 : (clamped - distances[low]) / span;
        return samples[low].lerp(samples[high], progress);
    }

    /**
     * Binary search for the smallest index from 1 to SAMPLES whose cumulative distance is at least
     * distance. This relies on distances never decreasing, which holds because each entry adds a
     * chord length. A distance of 0 returns 1, so the caller's low index is never below 0.
     */
    private int upperSample(double distance) {
        int low = 0;
        int high = SAMPLES;
        while (low + 1 < high) {
            int middle = (low + high) / 2;
            if (distances[middle] < distance) {
                low = middle;
            } else {
                high = middle;
            }
        }
        return high;
    }

    /**
     * Uses the same bracketing as atDistance but returns a fractional sample index over SAMPLES.
     * For example, halfway between samples 95 and 96 gives 95.5 / 192.
     */
    public double parameterAtDistance(double distance) {
        double clamped = Math.clamp(distance, 0.0, length);
        int high = upperSample(clamped);
        int low = high - 1;
        double span = distances[high] - distances[low];
        double progress = span < 1e-9 ? 0.0 : (clamped - distances[low]) / span;
        return (low + progress) / SAMPLES;
    }

    /**
     * Beyond the belt the route continues in straight lines. Negative distances run back from
     * start against the start direction; distances past length continue from end along the end
     * direction.
     */
    public Vec3 atExtendedDistance(double distance) {
        if (distance < 0.0) {
            return start.add(Vec3.atLowerCornerOf(startDirection.getNormal()).scale(distance));
        }
        if (distance > length) {
            return end.add(Vec3.atLowerCornerOf(endDirection.getNormal()).scale(distance - length));
        }
        return atDistance(distance);
    }

    /**
     * Half-width offset (7/16) across the belt. The ends use the block directions; inner samples
     * take a central difference two samples each way, clamped to the array.
     */
    public Vec3 sideAtSample(int index) {
        Vec3 tangent;
        if (index == 0) tangent = Vec3.atLowerCornerOf(startDirection.getNormal());
        else if (index == SAMPLES) tangent = Vec3.atLowerCornerOf(endDirection.getNormal());
        else tangent = samples[Math.min(SAMPLES, index + 2)].subtract(samples[Math.max(0, index - 2)]);
        // Quarter turn in the horizontal plane: travel east (1,0,0) gives (0,0,-7/16), toward
        // north.
        return new Vec3(tangent.z, 0.0, -tangent.x).normalize().scale(7.0 / 16.0);
    }

    /**
     * Normal perpendicular to a 0.1-long chord, lying in the chord's vertical plane and tilted
     * back against a climb; the ends and near-vertical chords give straight up.
     */
    public Vec3 surfaceNormal(double distance) {
        if (distance <= 0 || distance >= length) return new Vec3(0, 1, 0);
        Vec3 chord = atDistance(Math.min(length, distance + .05))
            .subtract(atDistance(Math.max(0, distance - .05)));
        double horizontal = Math.hypot(chord.x, chord.z);
        if (horizontal < 1e-8) return new Vec3(0, 1, 0);
        return new Vec3(-chord.x * chord.y / horizontal, horizontal, -chord.z * chord.y / horizontal)
            .normalize();
    }

    /**
     * grabReach is a fraction of the sampled parameter and is accepted only strictly between 0.02
     * and 0.98. Its arc-length point must also be at least 1.5 from both ends.
     */
    public boolean canGrab(double grabReach) {
        if (!Double.isFinite(grabReach) || grabReach <= 0.02 || grabReach >= 0.98) return false;
        double point = grabReach * SAMPLES;
        // The cap keeps sample + 1 inside the arrays; the fraction then becomes arc length by
        // interpolating between the bracketing samples.
        int sample = Math.min(SAMPLES - 1, (int)point);
        double sampleDistance = distances[sample]
            + (distances[sample + 1] - distances[sample]) * (point - sample);
        double spatialMargin = 1.5;
        return sampleDistance >= spatialMargin
            && length - sampleDistance >= spatialMargin;
    }

    /**
     * Projects location onto every sample segment and returns the arc length at the closest
     * projection. Because the comparison is strict, ties keep the earlier segment. Zero-length
     * segments project to their start.
     */
    public double nearestDistance(Vec3 location) {
        double closest = Double.MAX_VALUE;
        double nearestDistance = 0.0;
        for (int i = 0; i < SAMPLES; i++) {
            Vec3 segment = samples[i + 1].subtract(samples[i]);
            double lengthSquared = segment.lengthSqr();
            double progress = lengthSquared < 1e-12 ? 0.0
                : Math.clamp(location.subtract(samples[i]).dot(segment) / lengthSquared, 0.0, 1.0);
            double separation = location.distanceToSqr(samples[i].add(segment.scale(progress)));
            if (separation < closest) {
                closest = separation;
                nearestDistance = distances[i] + progress * (distances[i + 1] - distances[i]);
            }
        }
        return nearestDistance;
    }

    /**
     * Compares the tangent with axle × up, where X gives SOUTH (0,0,1) and Z gives WEST (-1,0,0)
     * as the +1 direction. Perpendicular tangents, and a Y axis whose cross product is zero,
     * return +1.
     */
    public static int driveSign(Direction.Axis rollerAxis, Direction tangent) {
        Vec3 axle = Vec3.atLowerCornerOf(Direction.fromAxisAndDirection(rollerAxis,
            Direction.AxisDirection.POSITIVE).getNormal());
        return axle.cross(new Vec3(0, 1, 0)).dot(Vec3.atLowerCornerOf(tangent.getNormal())) >= 0 ? 1 : -1;
    }
}
