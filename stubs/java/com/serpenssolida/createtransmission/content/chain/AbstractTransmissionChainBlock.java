// Stand-in for Create Transmission's AbstractTransmissionChainBlock: a chain beside a shaft, linked to a neighbour on one side.
package com.serpenssolida.createtransmission.content.chain;

import com.serpenssolida.createtransmission.content.chain.TransmissionChainHelpers.ChainDirection;
import com.serpenssolida.createtransmission.content.chain.TransmissionChainHelpers.ChainSide;
import com.serpenssolida.createtransmission.content.chain.TransmissionChainHelpers.ConnectionType;
import com.simibubi.create.AllBlocks;
import com.simibubi.create.content.kinetics.base.IRotate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;

public abstract class AbstractTransmissionChainBlock extends Block {
    /** Points from the chain toward the shaft it wraps. */
    public static final DirectionProperty FACING = BlockStateProperties.FACING;
    public static final EnumProperty<ConnectionType> CONNECTION_TYPE =
            EnumProperty.create("connection_type", ConnectionType.class);
    public static final EnumProperty<ChainSide> CONNECTION_SIDE = EnumProperty.create("connection_side", ChainSide.class);

    protected AbstractTransmissionChainBlock(Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH)
                .setValue(CONNECTION_TYPE, ConnectionType.NONE).setValue(CONNECTION_SIDE, ChainSide.UP));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, CONNECTION_TYPE, CONNECTION_SIDE);
    }

    /** A chain needs a Create shaft, or a Create belt segment, with its shaft pointing back at the chain. */
    @Override
    public boolean canSurvive(BlockState state, LevelReader world, BlockPos pos) {
        Direction facing = state.getValue(FACING);
        BlockPos supportPos = pos.relative(facing);
        BlockState support = world.getBlockState(supportPos);
        return (AllBlocks.SHAFT.has(support) || AllBlocks.BELT.has(support)) && support.getBlock() instanceof IRotate rotate
                && rotate.hasShaftTowards(world, supportPos, support, facing.getOpposite());
    }

    /** Another chain with the same facing on that side links as CHAIN, a Create belt end with its shaft toward the chain as BELT; anything else is NONE. */
    public static ConnectionType queryWorldForConnection(LevelAccessor world, BlockPos pos, BlockState state,
            ChainSide side) {
        Direction direction = ChainDirection.of(state.getValue(FACING)).getDirectionFromSide(side);
        BlockState neighbour = world.getBlockState(pos.relative(direction));
        if (neighbour.getBlock() instanceof AbstractTransmissionChainBlock
                && neighbour.getValue(FACING) == state.getValue(FACING))
            return ConnectionType.CHAIN;
        if (AllBlocks.BELT.has(neighbour) && ((IRotate) neighbour.getBlock()).hasShaftTowards(world, pos.relative(direction),
                neighbour, direction.getOpposite()))
            return ConnectionType.BELT;
        return ConnectionType.NONE;
    }

    @Override
    public BlockState updateShape(BlockState state, Direction direction, BlockState neighbourState, LevelAccessor level,
            BlockPos pos, BlockPos neighbourPos) {
        if (!canSurvive(state, level, pos))
            return Blocks.AIR.defaultBlockState();
        ChainSide side = state.getValue(CONNECTION_SIDE);
        if (ChainDirection.of(state.getValue(FACING)).getDirectionFromSide(side) != direction)
            return state;
        return state.setValue(CONNECTION_TYPE, queryWorldForConnection(level, pos, state, side));
    }
}
