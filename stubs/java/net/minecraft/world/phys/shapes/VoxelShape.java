// Stand-in for Minecraft's VoxelShape: a grid of cells (DiscreteVoxelShape) over per-axis coordinates.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;
import java.util.TreeSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public abstract class VoxelShape {
    static final double EPSILON = 1.0E-7D;
    protected final DiscreteVoxelShape shape;
    private List<AABB> boxes;

    protected VoxelShape(DiscreteVoxelShape shape) { this.shape = shape; }

    /** Cell boundaries along the axis: size + 1 ascending values. */
    protected abstract double[] getCoords(Direction.Axis axis);

    public boolean isEmpty() { return shape.isEmpty(); }

    public AABB bounds() {
        if (isEmpty()) throw new UnsupportedOperationException("No bounds for empty shape.");
        AABB result = null;
        for (AABB box : toAabbs()) result = result == null ? box : result.minmax(box);
        return result;
    }

    public VoxelShape move(double dx, double dy, double dz) {
        if (isEmpty()) return Shapes.empty();
        return new ArrayVoxelShape(shape, shift(getCoords(Direction.Axis.X), dx), shift(getCoords(Direction.Axis.Y), dy),
                shift(getCoords(Direction.Axis.Z), dz));
    }

    private static double[] shift(double[] coords, double by) {
        double[] result = coords.clone();
        for (int i = 0; i < result.length; i++) result[i] += by;
        return result;
    }

    /** Index of the cell containing value along the axis, or -1 outside the grid. */
    private int cellIndex(Direction.Axis axis, double value) {
        double[] coords = getCoords(axis);
        if (coords.length < 2 || value < coords[0] || value >= coords[coords.length - 1]) return -1;
        int low = 0, high = coords.length - 2;
        while (low < high) {
            int mid = (low + high + 1) >>> 1;
            if (coords[mid] <= value) low = mid;
            else high = mid - 1;
        }
        return low;
    }

    boolean isFullAt(double x, double y, double z) {
        int i = cellIndex(Direction.Axis.X, x), j = cellIndex(Direction.Axis.Y, y), k = cellIndex(Direction.Axis.Z, z);
        return i >= 0 && j >= 0 && k >= 0 && shape.isFull(i, j, k);
    }

    /** The same volume on the coarsest grid its merged boxes need. */
    public VoxelShape optimize() {
        if (isEmpty()) return Shapes.empty();
        List<TreeSet<Double>> cuts = List.of(new TreeSet<>(), new TreeSet<>(), new TreeSet<>());
        for (AABB box : toAabbs())
            for (Direction.Axis axis : Direction.Axis.VALUES) {
                cuts.get(axis.ordinal()).add(box.min(axis));
                cuts.get(axis.ordinal()).add(box.max(axis));
            }
        double[][] c = cuts.stream().map(set -> set.stream().mapToDouble(Double::doubleValue).toArray()).toArray(double[][]::new);
        return Shapes.sample(this, this, BooleanOp.FIRST, c[0], c[1], c[2]);
    }

    /** The filled volume as boxes, neighbouring cells merged greedily (z, then y, then x). */
    public List<AABB> toAabbs() {
        if (boxes != null) return boxes;
        int nx = shape.getXSize(), ny = shape.getYSize(), nz = shape.getZSize();
        BitSet used = new BitSet(nx * ny * nz);
        double[] xs = getCoords(Direction.Axis.X), ys = getCoords(Direction.Axis.Y), zs = getCoords(Direction.Axis.Z);
        List<AABB> result = new ArrayList<>();
        for (int x = 0; x < nx; x++)
            for (int y = 0; y < ny; y++)
                for (int z = 0; z < nz; z++) {
                    if (!free(used, x, x + 1, y, y + 1, z, z + 1)) continue;
                    int z2 = z + 1, y2 = y + 1, x2 = x + 1;
                    while (z2 < nz && free(used, x, x + 1, y, y + 1, z2, z2 + 1)) z2++;
                    while (y2 < ny && free(used, x, x + 1, y2, y2 + 1, z, z2)) y2++;
                    while (x2 < nx && free(used, x2, x2 + 1, y, y2, z, z2)) x2++;
                    for (int a = x; a < x2; a++)
                        for (int b = y; b < y2; b++)
                            used.set((a * ny + b) * nz + z, (a * ny + b) * nz + z2);
                    result.add(new AABB(xs[x], ys[y], zs[z], xs[x2], ys[y2], zs[z2]));
                }
        // Minecraft's toAabbs builds a new modifiable list on every call, while this stub caches
        // one unmodifiable list per shape.
        boxes = List.copyOf(result);
        return boxes;
    }

    /** Whether every cell in the index box is full and not yet taken by a box. */
    private boolean free(BitSet used, int x1, int x2, int y1, int y2, int z1, int z2) {
        for (int x = x1; x < x2; x++)
            for (int y = y1; y < y2; y++)
                for (int z = z1; z < z2; z++)
                    if (!shape.isFull(x, y, z) || used.get((x * shape.getYSize() + y) * shape.getZSize() + z)) return false;
        return true;
    }

    /** How far box may move along the axis (at most movement) before touching this shape. */
    public double collide(Direction.Axis axis, AABB box, double movement) {
        // A movement below EPSILON comes back unchanged here, whereas Minecraft's collide returns
        // 0 for it when the shape is not empty.
        if (Math.abs(movement) < EPSILON || isEmpty()) return movement;
        // The shape is tested box by box here, while Minecraft scans the grid cells along the axis
        // instead.
        for (AABB solid : toAabbs()) {
            if (!overlapsOthers(axis, solid, box)) continue;
            if (movement > 0 && solid.min(axis) >= box.max(axis) - EPSILON) movement = Math.min(movement, solid.min(axis) - box.max(axis));
            else if (movement < 0 && solid.max(axis) <= box.min(axis) + EPSILON) movement = Math.max(movement, solid.max(axis) - box.min(axis));
        }
        return Math.abs(movement) < EPSILON ? 0 : movement;
    }

    private static boolean overlapsOthers(Direction.Axis axis, AABB a, AABB b) {
        for (Direction.Axis other : Direction.Axis.VALUES)
            if (other != axis && (a.max(other) <= b.min(other) + EPSILON || a.min(other) >= b.max(other) - EPSILON)) return false;
        return true;
    }

    /** Ray test of this block-local shape placed at pos; null when the segment misses. */
    public BlockHitResult clip(Vec3 from, Vec3 to, BlockPos pos) {
        if (isEmpty()) return null;
        Vec3 delta = to.subtract(from);
        if (delta.lengthSqr() < EPSILON) return null;
        Vec3 inner = from.add(delta.scale(0.001D));
        if (isFullAt(inner.x - pos.getX(), inner.y - pos.getY(), inner.z - pos.getZ()))
            return new BlockHitResult(inner, Direction.getNearest(delta.x, delta.y, delta.z).getOpposite(), pos, true);
        BlockHitResult best = null;
        double bestT = Double.POSITIVE_INFINITY;
        for (AABB box : toAabbs()) {
            double[] t = {0};
            Direction face = box.move(pos).clipFace(from, to, t);
            if (face != null && t[0] < bestT) {
                bestT = t[0];
                best = new BlockHitResult(from.lerp(to, t[0]), face, pos, false);
            }
        }
        return best;
    }
}
