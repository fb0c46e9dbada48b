/*
 * Asks a funnel directly above a reinforced pulley to recompute its shape against the pulley's
 * current state. The new state is written only if it differs. This runs only on the server, for a
 * pulley with a peer whose upper neighbor's chunk is loaded.
 */
package com.solsarel.beltsnpieces;

import com.simibubi.create.content.logistics.funnel.AbstractFunnelBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

final class BeltFunnelConnections {
    private BeltFunnelConnections() {}

    static void refresh(ReinforcedPulleyBlockEntity pulley) {
        Level level = pulley.getLevel();
        if (level == null || level.isClientSide || pulley.peer == null)
            return;

        BlockPos pos = pulley.getBlockPos().above();
        if (!level.hasChunkAt(pos))
            return;

        BlockState state = level.getBlockState(pos);
        if (!(state.getBlock() instanceof AbstractFunnelBlock))
            return;

        BlockState updated = state.updateShape(Direction.DOWN, pulley.getBlockState(), level, pos, pulley.getBlockPos());
        // Equal states are skipped, which avoids a needless block update.
        if (!updated.equals(state))
            level.setBlock(pos, updated, Block.UPDATE_ALL);
    }
}
