// Stand-in for Create Transmission's TransmissionChainHelpers: chain sides, their world directions and connection kinds.
package com.serpenssolida.createtransmission.content.chain;

import net.minecraft.core.Direction;
import net.minecraft.util.StringRepresentable;

public final class TransmissionChainHelpers {
    private TransmissionChainHelpers() {
    }

    /** The four sides of a chain, seen from the shaft it faces (clockwise). */
    public enum ChainSide implements StringRepresentable {
        UP, RIGHT, DOWN, LEFT;
    }

    public enum ConnectionType implements StringRepresentable {
        NONE, CHAIN, BELT;
    }

    /** A chain's facing, with the world direction of each of its sides. */
    public enum ChainDirection {
        DOWN(Direction.DOWN), UP(Direction.UP), NORTH(Direction.NORTH), SOUTH(Direction.SOUTH),
        WEST(Direction.WEST), EAST(Direction.EAST);

        private final Direction facing;

        ChainDirection(Direction facing) {
            this.facing = facing;
        }

        public static ChainDirection of(Direction facing) {
            return values()[facing.ordinal()];
        }

        public Direction getDirectionFromSide(ChainSide side) {
            // Horizontal facings keep world up as their UP side; vertical ones take north as UP.
            boolean vertical = facing.getAxis() == Direction.Axis.Y;
            Direction up = vertical ? Direction.NORTH : Direction.UP;
            Direction right = vertical ? Direction.EAST : facing.getClockWise();
            return switch (side) {
                case UP -> up;
                case DOWN -> up.getOpposite();
                case RIGHT -> right;
                case LEFT -> right.getOpposite();
            };
        }

        public ChainSide getSideFromDirection(Direction direction) {
            for (ChainSide side : ChainSide.values())
                if (getDirectionFromSide(side) == direction)
                    return side;
            throw new IllegalArgumentException(direction + " is not a side of a chain facing " + facing);
        }
    }
}
