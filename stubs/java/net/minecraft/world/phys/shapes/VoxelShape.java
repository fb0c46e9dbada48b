// Stand-in for Minecraft's VoxelShape: a grid of cells (DiscreteVoxelShape) over per-axis coordinates.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public abstract class VoxelShape {
    static final double EPSILON = 1.0E-7D;
    protected final DiscreteVoxelShape shape;
    private List<AABB> boxes;

    protected VoxelShape(DiscreteVoxelShape shape) {
        this.shape = shape;
    }

    /** Cell boundaries along the axis: size + 1 ascending values. */
    protected abstract double[] getCoords(Direction.Axis axis);

    public boolean isEmpty() { return shape.isEmpty(); }

    public double min(Direction.Axis axis) {
        double result = Double.POSITIVE_INFINITY;
        for (AABB box : toAabbs()) result = Math.min(result, box.min(axis));
        return result;
    }

    public double max(Direction.Axis axis) {
        double result = Double.NEGATIVE_INFINITY;
        for (AABB box : toAabbs()) result = Math.max(result, box.max(axis));
        return result;
    }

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
    int cellIndex(Direction.Axis axis, double value) {
        double[] coords = getCoords(axis);
        int low = 0, high = coords.length - 2;
        if (high < 0 || value < coords[0] || value >= coords[coords.length - 1]) return -1;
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

    /** The same volume with redundant cell boundaries and empty border slabs removed. */
    public VoxelShape optimize() {
        if (isEmpty()) return Shapes.empty();
        int nx = shape.getXSize(), ny = shape.getYSize(), nz = shape.getZSize();
        int[][] keep = new int[3][];
        for (Direction.Axis axis : Direction.Axis.VALUES) {
            int n = shape.getSize(axis);
            int first = 0, last = n - 1;
            while (slabEmpty(axis, first)) first++;
            while (slabEmpty(axis, last)) last--;
            List<Integer> starts = new ArrayList<>();
            starts.add(first);
            for (int i = first + 1; i <= last; i++)
                if (!slabsEqual(axis, i - 1, i)) starts.add(i);
            starts.add(last + 1);
            keep[axis.ordinal()] = starts.stream().mapToInt(Integer::intValue).toArray();
        }
        int[] kx = keep[0], ky = keep[1], kz = keep[2];
        BitSetDiscreteVoxelShape grid = new BitSetDiscreteVoxelShape(kx.length - 1, ky.length - 1, kz.length - 1);
        for (int x = 0; x < kx.length - 1; x++)
            for (int y = 0; y < ky.length - 1; y++)
                for (int z = 0; z < kz.length - 1; z++)
                    if (shape.isFull(kx[x], ky[y], kz[z])) grid.fill(x, y, z);
        return new ArrayVoxelShape(grid, pick(getCoords(Direction.Axis.X), kx), pick(getCoords(Direction.Axis.Y), ky),
                pick(getCoords(Direction.Axis.Z), kz));
    }

    private static double[] pick(double[] coords, int[] indices) {
        double[] result = new double[indices.length];
        for (int i = 0; i < indices.length; i++) result[i] = coords[indices[i]];
        return result;
    }

    private boolean cell(Direction.Axis axis, int slab, int u, int v) {
        return switch (axis) {
            case X -> shape.isFull(slab, u, v);
            case Y -> shape.isFull(u, slab, v);
            case Z -> shape.isFull(u, v, slab);
        };
    }

    private int[] otherSizes(Direction.Axis axis) {
        return switch (axis) {
            case X -> new int[] {shape.getYSize(), shape.getZSize()};
            case Y -> new int[] {shape.getXSize(), shape.getZSize()};
            case Z -> new int[] {shape.getXSize(), shape.getYSize()};
        };
    }

    private boolean slabEmpty(Direction.Axis axis, int slab) {
        int[] sizes = otherSizes(axis);
        for (int u = 0; u < sizes[0]; u++)
            for (int v = 0; v < sizes[1]; v++)
                if (cell(axis, slab, u, v)) return false;
        return true;
    }

    private boolean slabsEqual(Direction.Axis axis, int a, int b) {
        int[] sizes = otherSizes(axis);
        for (int u = 0; u < sizes[0]; u++)
            for (int v = 0; v < sizes[1]; v++)
                if (cell(axis, a, u, v) != cell(axis, b, u, v)) return false;
        return true;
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
                    if (!free(used, x, y, z)) continue;
                    int z2 = z + 1;
                    while (z2 < nz && free(used, x, y, z2)) z2++;
                    int y2 = y + 1;
                    while (y2 < ny && rowFree(used, x, y2, z, z2)) y2++;
                    int x2 = x + 1;
                    while (x2 < nx && rectFree(used, x2, y, y2, z, z2)) x2++;
                    for (int a = x; a < x2; a++)
                        for (int b = y; b < y2; b++)
                            for (int c = z; c < z2; c++)
                                used.set((a * ny + b) * nz + c);
                    result.add(new AABB(xs[x], ys[y], zs[z], xs[x2], ys[y2], zs[z2]));
                }
        boxes = List.copyOf(result);
        return boxes;
    }

    private boolean free(BitSet used, int x, int y, int z) {
        return shape.isFull(x, y, z) && !used.get((x * shape.getYSize() + y) * shape.getZSize() + z);
    }

    private boolean rowFree(BitSet used, int x, int y, int z, int z2) {
        for (int c = z; c < z2; c++)
            if (!free(used, x, y, c)) return false;
        return true;
    }

    private boolean rectFree(BitSet used, int x, int y, int y2, int z, int z2) {
        for (int b = y; b < y2; b++)
            if (!rowFree(used, x, b, z, z2)) return false;
        return true;
    }

    /**
     * How far the box may move along the axis (towards movement's sign, at most |movement|) before
     * touching this shape. Boxes already overlapping the moving box are ignored.
     */
    public double collide(Direction.Axis axis, AABB box, double movement) {
        if (Math.abs(movement) < EPSILON || isEmpty()) return movement;
        for (AABB solid : toAabbs()) {
            if (!overlapsOthers(axis, solid, box)) continue;
            if (movement > 0 && solid.min(axis) >= box.max(axis) - EPSILON) {
                movement = Math.min(movement, solid.min(axis) - box.max(axis));
            } else if (movement < 0 && solid.max(axis) <= box.min(axis) + EPSILON) {
                movement = Math.max(movement, solid.max(axis) - box.min(axis));
            }
        }
        return Math.abs(movement) < EPSILON ? 0 : movement;
    }

    private static boolean overlapsOthers(Direction.Axis axis, AABB a, AABB b) {
        for (Direction.Axis other : Direction.Axis.VALUES) {
            if (other == axis) continue;
            if (a.max(other) <= b.min(other) + EPSILON || a.min(other) >= b.max(other) - EPSILON) return false;
        }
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

    @Override
    public String toString() { return "VoxelShape" + toAabbs(); }
}
