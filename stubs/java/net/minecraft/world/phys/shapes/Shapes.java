// Stand-in for Minecraft's Shapes: factories and boolean operations for VoxelShapes.
package net.minecraft.world.phys.shapes;

import java.util.Arrays;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;

/**
 * Minecraft's or, join and related operations are not present in this stub.
 */
public final class Shapes {
    private static final VoxelShape EMPTY = new ArrayVoxelShape(new BitSetDiscreteVoxelShape(0, 0, 0),
            new double[] {0}, new double[] {0}, new double[] {0});
    private static final VoxelShape BLOCK = create(0, 0, 0, 1, 1, 1);

    private Shapes() {}

    public static VoxelShape empty() { return EMPTY; }

    public static VoxelShape block() { return BLOCK; }

    public static VoxelShape box(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        if (minX > maxX || minY > maxY || minZ > maxZ) throw new IllegalArgumentException("The min values need to be smaller or equals to the max values");
        return create(minX, minY, minZ, maxX, maxY, maxZ);
    }

    public static VoxelShape create(AABB box) { return create(box.minX, box.minY, box.minZ, box.maxX, box.maxY, box.maxZ); }

    /**
     * Minecraft's create returns a CubeVoxelShape when the bounds fall on a grid of 1, 2, 4 or 8
     * cells per axis, while this stub always makes a single full cell spanning the exact bounds.
     */
    public static VoxelShape create(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        if (maxX - minX < VoxelShape.EPSILON || maxY - minY < VoxelShape.EPSILON || maxZ - minZ < VoxelShape.EPSILON) return EMPTY;
        BitSetDiscreteVoxelShape grid = new BitSetDiscreteVoxelShape(1, 1, 1);
        grid.fill(0, 0, 0);
        return new ArrayVoxelShape(grid, new double[] {minX, maxX}, new double[] {minY, maxY}, new double[] {minZ, maxZ});
    }

    public static boolean joinIsNotEmpty(VoxelShape first, VoxelShape second, BooleanOp op) {
        if (op.apply(false, false)) throw new IllegalArgumentException("Cannot join an infinite shape");
        return !sample(first, second, op, merge(first, second, Direction.Axis.X), merge(first, second, Direction.Axis.Y),
                merge(first, second, Direction.Axis.Z)).isEmpty();
    }

    /** A shape on the given grid whose cells are op of the two shapes at each cell's centre. */
    static VoxelShape sample(VoxelShape a, VoxelShape b, BooleanOp op, double[] xs, double[] ys, double[] zs) {
        if (xs.length < 2 || ys.length < 2 || zs.length < 2) return EMPTY;
        BitSetDiscreteVoxelShape grid = new BitSetDiscreteVoxelShape(xs.length - 1, ys.length - 1, zs.length - 1);
        for (int x = 0; x < xs.length - 1; x++)
            for (int y = 0; y < ys.length - 1; y++)
                for (int z = 0; z < zs.length - 1; z++) {
                    double cx = (xs[x] + xs[x + 1]) / 2, cy = (ys[y] + ys[y + 1]) / 2, cz = (zs[z] + zs[z + 1]) / 2;
                    if (op.apply(a.isFullAt(cx, cy, cz), b.isFullAt(cx, cy, cz))) grid.fill(x, y, z);
                }
        return new ArrayVoxelShape(grid, xs, ys, zs);
    }

    /** Sorted union of both shapes' boundaries on the axis, values closer than 1e-7 counted once. */
    private static double[] merge(VoxelShape first, VoxelShape second, Direction.Axis axis) {
        double[] a = first.getCoords(axis), b = second.getCoords(axis);
        double[] all = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        Arrays.sort(all);
        int count = 0;
        for (double v : all)
            if (count == 0 || v - all[count - 1] > VoxelShape.EPSILON) all[count++] = v;
        return Arrays.copyOf(all, count);
    }

    /** Movement along the axis that box can make before hitting any of the shapes. */
    public static double collide(Direction.Axis axis, AABB box, Iterable<VoxelShape> shapes, double movement) {
        for (VoxelShape shape : shapes) {
            if (Math.abs(movement) < VoxelShape.EPSILON) return 0;
            movement = shape.collide(axis, box, movement);
        }
        return movement;
    }
}
