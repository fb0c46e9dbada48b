/*
 * Extends the crosshair ray test to reinforced belt surfaces. pick collects belt span block
 * entities in a box around the look ray and groups them by their controlling pulley. It then
 * intersects each pulley's path with the ray. The nearest hit closer than the original result
 * becomes a BlockHitResult on the span position nearest the hit point. Intersection tests each
 * path segment as two thin slabs in a local frame, and the segments are cached per path in a weak
 * map.
 */
package com.solsarel.beltsnpieces.client;

import com.solsarel.beltsnpieces.BeltPath;
import com.solsarel.beltsnpieces.ReinforcedBeltSpanBlockEntity;
import com.solsarel.beltsnpieces.ReinforcedPulleyBlockEntity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class BeltPicking {
    private BeltPicking() {
    }

    /**
     * One segment between consecutive samples. bounds is the world-space broad-phase box. upper
     * and lower are local boxes with x along side, y along normal and z along tangent.
     */
    private record Segment(Vec3 origin, Vec3 side, Vec3 normal, Vec3 tangent,
                           AABB bounds, AABB upper, AABB lower) {
    }

    private static final Map<BeltPath, Segment[]> GEOMETRY = new WeakHashMap<>();

    private static Segment[] geometry(BeltPath path) {
        return GEOMETRY.computeIfAbsent(path, p -> {
            // SAMPLES + 1 samples give SAMPLES segments.
            var result = new Segment[BeltPath.SAMPLES];
            for (var i = 0; i < result.length; i++) {
                var a = p.samples[i];
                var b = p.samples[i + 1];
                var tangent = b.subtract(a).normalize();
                var side = new Vec3(tangent.z, 0, -tangent.x).normalize();
                // For a vertical segment the level side vector comes out zero, so that slot stays
                // null and is skipped later.
                if (side.lengthSqr() < 0.5)
                    continue;
                result[i] = new Segment(a, side, tangent.cross(side).normalize(), tangent,
                        new AABB(a, b).inflate(0.80),
                        new AABB(-0.4375, -0.125, 0, 0.4375, 0, a.distanceTo(b)).inflate(0.003),
                        new AABB(-0.4375, -0.625, 0, 0.4375, -0.5, a.distanceTo(b)).inflate(0.003));
            }
            return result;
        });
    }

    public static HitResult pick(Entity camera, double reach, float partial, HitResult original) {
        var eye = camera.getEyePosition(partial);
        var limit = reach;
        if (original.getType() != HitResult.Type.MISS)
            limit = Math.min(limit, eye.distanceTo(original.getLocation()));
        var end = eye.add(camera.getViewVector(partial).scale(limit));
        var search = new AABB(eye, end).inflate(1.0);
        var belts = new HashMap<ReinforcedPulleyBlockEntity, List<BlockPos>>();

        for (var pos : BlockPos.betweenClosed(BlockPos.containing(search.minX, search.minY, search.minZ),
                BlockPos.containing(search.maxX, search.maxY, search.maxZ))) {
            if (!camera.level().hasChunkAt(pos))
                continue;
            if (!(camera.level().getBlockEntity(pos) instanceof ReinforcedBeltSpanBlockEntity span))
                continue;
            var owner = span.beltController();
            if (owner == null || owner.path() == null)
                continue;
            // immutable() is needed because betweenClosed hands out one reused mutable position.
            belts.computeIfAbsent(owner, k -> new ArrayList<>()).add(pos.immutable());
        }

        HitResult best = original;
        for (var entry : belts.entrySet()) {
            var path = entry.getKey().path();
            var world = intersect(path, eye, end);
            if (world == null)
                continue;
            var distance = eye.distanceTo(world);
            // The small margin makes a belt replace the current best only when strictly nearer.
            if (distance >= limit - 0.000001)
                continue;
            // Each list holds at least one position, added when its entry was made, so a minimum
            // always exists.
            var target = entry.getValue().stream()
                    .min(Comparator.comparingDouble(candidate ->
                            Vec3.atCenterOf(candidate).distanceToSqr(world))).orElseThrow();
            var facing = eye.subtract(world);
            // The face is the axis direction nearest to the vector from the hit back to the eye.
            // Shrinking the limit makes later pulleys beat this hit only if they are nearer.
            best = new BlockHitResult(world, Direction.getNearest(facing.x, facing.y, facing.z), target, false);
            limit = distance;
        }
        return best;
    }

    static Vec3 intersect(BeltPath path, Vec3 eye, Vec3 end) {
        var bounds = path.bounds.inflate(0.80);
        // Broad phase: a path is skipped when the eye is outside its inflated bounds and the ray
        // misses them.
        if (!bounds.contains(eye) && bounds.clip(eye, end).isEmpty())
            return null;
        var limit = eye.distanceTo(end);
        Vec3 result = null;

        for (var segment : geometry(path)) {
            if (segment == null || !(segment.bounds.contains(eye) || !segment.bounds.clip(eye, end).isEmpty()))
                continue;
            var a = segment.origin;
            var side = segment.side;
            var normal = segment.normal;
            var tangent = segment.tangent;
            // Side is horizontal and at right angles to the tangent, and the normal is their cross
            // product, so the three axes are orthonormal. Dot products therefore give exact local
            // coordinates, which the sum below turns back into world space.
            var localEye = local(eye.subtract(a), side, normal, tangent);
            var localEnd = local(end.subtract(a), side, normal, tangent);

            // Both slabs are clipped, and a point is kept only if nearer than everything found so
            // far on this path.
            for (var run = 0; run < 2; run++) {
                var hit = (run == 0 ? segment.upper : segment.lower).clip(localEye, localEnd);
                if (hit.isEmpty())
                    continue;
                var point = hit.get();
                var world = a.add(side.scale(point.x)).add(normal.scale(point.y))
                        .add(tangent.scale(point.z));
                var distance = eye.distanceTo(world);
                if (distance >= limit - 0.000001)
                    continue;
                result = world;
                limit = distance;
            }
        }
        return result;
    }

    private static Vec3 local(Vec3 point, Vec3 side, Vec3 normal, Vec3 tangent) {
        return new Vec3(point.dot(side), point.dot(normal), point.dot(tangent));
    }
}
