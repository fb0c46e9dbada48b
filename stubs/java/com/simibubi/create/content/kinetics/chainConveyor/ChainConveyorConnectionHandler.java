// Stand-in for Create's ChainConveyorConnectionHandler: checks and records a chain conveyor link between two conveyors.
package com.simibubi.create.content.kinetics.chainConveyor;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;

public final class ChainConveyorConnectionHandler {
    public record Connection(BlockPos from, BlockPos to) {
    }

    /** Every connection made so far, in order. */
    public static final List<Connection> CONNECTIONS = new ArrayList<>();

    private ChainConveyorConnectionHandler() {
    }

    /** Links the two conveyors unless they coincide or the link rises more than it runs (45°). */
    public static boolean validateAndConnect(BlockPos from, BlockPos to) {
        int dx = to.getX() - from.getX();
        int dy = to.getY() - from.getY();
        int dz = to.getZ() - from.getZ();
        // The allowed vertical rise: the horizontal distance. This is the method's first double local.
        double steep = Math.sqrt(dx * dx + dz * dz);
        if (from.equals(to) || Math.abs(dy) > steep)
            return false;
        CONNECTIONS.add(new Connection(from.immutable(), to.immutable()));
        return true;
    }
}
