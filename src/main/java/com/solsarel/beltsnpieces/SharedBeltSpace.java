/*
 * Decides whether an ordinary block may occupy a block that also holds part of the belt surface.
 * The cell must cover between 1 and 32 footprint columns. The block state must exist, must not be
 * air and must hold no fluid. Encased chain drives and adjustable chain gearshifts are then
 * accepted outright. Any other block must leave part of the cube empty and must not touch the belt
 * cell's shape.
 */
package com.solsarel.beltsnpieces;

import com.simibubi.create.AllBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.BooleanOp;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Coarse compatibility rules for placing a normal block in the continuous belt
 * span.
 */
public final class SharedBeltSpace {
    /** Largest belt footprint, in sub-block columns, that may share a block. */
    public static final int MAX_COLUMNS = 32;

    private SharedBeltSpace() {}

    public static boolean smallOverlap(BeltSurface.Cell cell) {
        // A null cell or zero columns is rejected. A 32-column cell passes and a 33-column cell
        // does not.
        return cell != null && cell.footprintColumns() > 0 && cell.footprintColumns() <= MAX_COLUMNS;
    }

    public static boolean isDrive(BlockState state) {
        return (AllBlocks.ENCASED_CHAIN_DRIVE.has(state) || AllBlocks.ADJUSTABLE_CHAIN_GEARSHIFT.has(state))
                && state.getFluidState().isEmpty();
    }

    public static BlockState placementState(BlockPlaceContext ctx) {
        // Gives null for items that are not block items. compatible rejects a null state,
        // including a null returned by getStateForPlacement.
        return ctx.getItemInHand().getItem() instanceof BlockItem item ? item.getBlock().getStateForPlacement(ctx) : null;
    }

    public static boolean compatible(BlockGetter level, BlockPos pos, BlockState state,
                                     BeltSurface.Cell cell) {
        if (state == null || state.isAir() || !state.getFluidState().isEmpty()
                || !smallOverlap(cell)) return false;
        VoxelShape block = state.getCollisionShape(level, pos);
        return allowsShape(cell, block, isDrive(state));
    }

    public static boolean allowsShape(BeltSurface.Cell cell, VoxelShape block, boolean encasedDrive) {
        if (!smallOverlap(cell)) return false;
        if (encasedDrive) return true;
        // ONLY_FIRST leaves the full cube minus the block's shape, so an empty result means the
        // block fills its whole space and is refused.
        if (!Shapes.joinIsNotEmpty(Shapes.block(), block, BooleanOp.ONLY_FIRST)) return false;
        // Passes only when the belt cell's shape and the block's collision shape have no
        // overlapping volume.
        return !Shapes.joinIsNotEmpty(cell.shape(), block, BooleanOp.AND);
    }
}
