// Stand-in for Minecraft's ArrayVoxelShape: a voxel grid with explicit cell boundaries per axis.
package net.minecraft.world.phys.shapes;

import net.minecraft.core.Direction;

public class ArrayVoxelShape extends VoxelShape {
    private final double[] xs;
    private final double[] ys;
    private final double[] zs;

    public ArrayVoxelShape(DiscreteVoxelShape shape, double[] xs, double[] ys, double[] zs) {
        super(shape);
        if (xs.length != shape.getXSize() + 1 || ys.length != shape.getYSize() + 1 || zs.length != shape.getZSize() + 1)
            throw new IllegalArgumentException("Lengths of point arrays must be consistent with the size of the VoxelShape.");
        this.xs = xs.clone();
        this.ys = ys.clone();
        this.zs = zs.clone();
    }

    @Override
    protected double[] getCoords(Direction.Axis axis) {
        // Minecraft's getCoords gives a DoubleList, while this stub hands back the double array
        // itself.
        return switch (axis) {
            case X -> xs;
            case Y -> ys;
            case Z -> zs;
        };
    }
}
