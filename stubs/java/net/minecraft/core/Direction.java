// Stand-in for Minecraft's Direction: the six block faces with axis, step and index helpers.
package net.minecraft.core;

import net.minecraft.util.StringRepresentable;

public enum Direction implements StringRepresentable {
    DOWN(1, "down", AxisDirection.NEGATIVE, Axis.Y, new Vec3i(0, -1, 0)),
    UP(0, "up", AxisDirection.POSITIVE, Axis.Y, new Vec3i(0, 1, 0)),
    NORTH(3, "north", AxisDirection.NEGATIVE, Axis.Z, new Vec3i(0, 0, -1)),
    SOUTH(2, "south", AxisDirection.POSITIVE, Axis.Z, new Vec3i(0, 0, 1)),
    WEST(5, "west", AxisDirection.NEGATIVE, Axis.X, new Vec3i(-1, 0, 0)),
    EAST(4, "east", AxisDirection.POSITIVE, Axis.X, new Vec3i(1, 0, 0));

    private static final Direction[] BY_3D = values();
    private static final Direction[] BY_2D = {SOUTH, WEST, NORTH, EAST};
    private final int opposite;
    private final String name;
    private final AxisDirection axisDirection;
    private final Axis axis;
    private final Vec3i normal;

    Direction(int opposite, String name, AxisDirection axisDirection, Axis axis, Vec3i normal) {
        this.opposite = opposite;
        this.name = name;
        this.axisDirection = axisDirection;
        this.axis = axis;
        this.normal = normal;
    }

    public int get3DDataValue() { return ordinal(); }
    public Axis getAxis() { return axis; }
    public Direction getOpposite() { return BY_3D[opposite]; }
    public Vec3i getNormal() { return normal; }
    public int getStepX() { return normal.getX(); }
    public int getStepY() { return normal.getY(); }
    public int getStepZ() { return normal.getZ(); }

    /**
     * Negative values wrap with floorMod here (-1 gives EAST), while Minecraft's takes the
     * absolute remainder (-1 gives UP).
     */
    public static Direction from3DDataValue(int value) { return BY_3D[Math.floorMod(value, 6)]; }

    public static Direction fromAxisAndDirection(Axis axis, AxisDirection direction) { return get(direction, axis); }

    public static Direction get(AxisDirection direction, Axis axis) {
        for (Direction d : BY_3D)
            if (d.axisDirection == direction && d.axis == axis) return d;
        throw new IllegalArgumentException("No such direction: " + direction + " " + axis);
    }

    /** The face whose normal points most along (x, y, z), the first in 3D order on a tie; NORTH for zero. */
    public static Direction getNearest(double x, double y, double z) {
        Direction best = NORTH;
        double bestDot = 0;
        for (Direction d : BY_3D) {
            double dot = x * d.getStepX() + y * d.getStepY() + z * d.getStepZ();
            if (dot > bestDot) {
                bestDot = dot;
                best = d;
            }
        }
        return best;
    }

    /** The horizontal facing of a yaw in degrees (0 = south, 90 = west). */
    public static Direction fromYRot(double yRot) { return BY_2D[(int) Math.floor(yRot / 90.0D + 0.5D) & 3]; }

    /** Clockwise seen from above (NORTH -> EAST -> SOUTH -> WEST). */
    public Direction getClockWise() {
        return switch (this) {
            case NORTH -> EAST;
            case EAST -> SOUTH;
            case SOUTH -> WEST;
            case WEST -> NORTH;
            default -> throw new IllegalStateException("Unable to get Y-rotated facing of " + this);
        };
    }

    @Override
    public String toString() { return name; }

    public enum Axis implements StringRepresentable {
        X("x"), Y("y"), Z("z");

        public static final Axis[] VALUES = values();
        private final String name;

        Axis(String name) { this.name = name; }

        public double choose(double x, double y, double z) { return this == X ? x : this == Y ? y : z; }

        @Override
        public String toString() { return name; }
    }

    public enum AxisDirection {
        POSITIVE, NEGATIVE
    }
}
