// Stand-in for Minecraft's WorldBorder: vanilla's default border around the whole world.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;

public class WorldBorder {
    /**
     * Fixed here; vanilla's border can change.
     */
    private static final double HALF = 2.9999984E7;

    public boolean isWithinBounds(BlockPos pos) {
        return pos.getX() + 1 > -HALF && pos.getX() < HALF && pos.getZ() + 1 > -HALF && pos.getZ() < HALF;
    }
}
