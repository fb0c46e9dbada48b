// Stand-in for Create's ChainConveyorConnectionHandler: checks a chain conveyor link between two conveyors.
package com.simibubi.create.content.kinetics.chainConveyor;

import net.minecraft.core.BlockPos;

public final class ChainConveyorConnectionHandler {
    private ChainConveyorConnectionHandler() {
    }

    /** Refuses a link between one conveyor and itself or one that rises more than it runs (45°). */
    public static boolean validateAndConnect(BlockPos from, BlockPos to) {
        // Unlike Create, no length limit or chain items are checked here.
        int dx = to.getX() - from.getX();
        int dy = to.getY() - from.getY();
        int dz = to.getZ() - from.getZ();
        // The allowed rise, the horizontal distance: the method's first double local (a mixin changes it).
        double steep = Math.sqrt(dx * dx + dz * dz);
        return !from.equals(to) && Math.abs(dy) <= steep;
    }
}
