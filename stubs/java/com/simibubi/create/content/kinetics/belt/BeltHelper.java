// Stand-in for Create's BeltHelper: positions and block entities of belt segments.
package com.simibubi.create.content.kinetics.belt;

import com.simibubi.create.content.fluids.transfer.GenericItemEmptying;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class BeltHelper {
    /** Items holding a fluid stand upright on a belt. */
    public static boolean isItemUpright(ItemStack stack) {
        return GenericItemEmptying.canItemBeEmptied(null, stack);
    }

    public static BeltBlockEntity getSegmentBE(LevelAccessor level, BlockPos pos) {
        if (level == null || !level.hasChunkAt(pos))
            return null;
        return level.getBlockEntity(pos) instanceof BeltBlockEntity belt ? belt : null;
    }

    /** The position of the segment at the given index, counted from the controller along its facing and slope. */
    public static BlockPos getPositionForOffset(BeltBlockEntity controller, int offset) {
        return step(controller.getBlockPos(), controller.getBlockState(), offset);
    }

    /** The point on the belt's centre line at a belt position (0 is the START edge). */
    public static Vec3 getVectorForOffset(BeltBlockEntity controller, float offset) {
        BlockState state = controller.getBlockState();
        Direction facing = state.getValue(BeltBlock.HORIZONTAL_FACING);
        BeltSlope slope = state.getValue(BeltBlock.SLOPE);
        double along = offset - .5;
        Vec3 centre = Vec3.atCenterOf(controller.getBlockPos());
        if (slope == BeltSlope.VERTICAL)
            return centre.add(0, along, 0);
        int vertical = slope == BeltSlope.UPWARD ? 1 : slope == BeltSlope.DOWNWARD ? -1 : 0;
        return centre.add(facing.getStepX() * along, vertical * along, facing.getStepZ() * along);
    }

    /** The position offset segments further along the belt of the given segment state. */
    static BlockPos step(BlockPos pos, BlockState state, int offset) {
        Direction facing = state.getValue(BeltBlock.HORIZONTAL_FACING);
        BeltSlope slope = state.getValue(BeltBlock.SLOPE);
        if (slope == BeltSlope.VERTICAL)
            return pos.above(offset);
        int vertical = slope == BeltSlope.UPWARD ? 1 : slope == BeltSlope.DOWNWARD ? -1 : 0;
        return pos.offset(facing.getStepX() * offset, vertical * offset, facing.getStepZ() * offset);
    }
}
