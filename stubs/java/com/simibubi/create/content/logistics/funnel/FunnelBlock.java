// Stand-in for Create's FunnelBlock: a funnel facing any direction, its inventory behind it.
package com.simibubi.create.content.logistics.funnel;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

public class FunnelBlock extends AbstractFunnelBlock {
    public static final DirectionProperty FACING = BlockStateProperties.FACING;

    public FunnelBlock(Properties properties) {
        super(properties);
        // This stub never turns into a belt funnel when placed on a belt, as Create's funnel does.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(POWERED, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(FACING);
    }
}
