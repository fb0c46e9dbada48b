// Stand-in for Create's BeltFunnelBlock: a funnel sitting on a belt, facing a horizontal direction, in one of four shapes.
package com.simibubi.create.content.logistics.funnel;

import com.simibubi.create.AllBlocks;
import com.simibubi.create.content.kinetics.belt.behaviour.DirectBeltInputBehaviour;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;

public class BeltFunnelBlock extends AbstractFunnelBlock {
    public enum Shape implements StringRepresentable {
        RETRACTED, PULLING, PUSHING, EXTENDED;
    }

    /** The side the funnel opens to; its inventory is behind it. */
    public static final DirectionProperty HORIZONTAL_FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final EnumProperty<Shape> SHAPE = EnumProperty.create("shape", Shape.class);

    public BeltFunnelBlock(Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(HORIZONTAL_FACING, Direction.NORTH)
                .setValue(SHAPE, Shape.PULLING).setValue(POWERED, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(HORIZONTAL_FACING, SHAPE);
    }

    /** RETRACTED over a continuing block, EXTENDED over nothing, else PULLING; a pushing funnel stays PUSHING. */
    public static Shape getShapeForPosition(BlockGetter world, BlockPos pos, Direction facing, boolean pushing) {
        // Create picks the shape from the belt's part, slope and facing; this stub only compares
        // the blocks below and in front and checks for air.
        if (pushing)
            return Shape.PUSHING;
        BlockState below = world.getBlockState(pos.below());
        BlockState belowFront = world.getBlockState(pos.relative(facing).below());
        if (!below.isAir() && belowFront.getBlock() == below.getBlock())
            return Shape.RETRACTED;
        return belowFront.isAir() ? Shape.EXTENDED : Shape.PULLING;
    }

    /** Over a belt, or over a block whose belt input supports belt funnels. */
    private static boolean isOnValidBelt(BlockGetter world, BlockPos pos) {
        // Any belt counts here; Create also requires that the belt can carry objects, so a
        // vertical belt holds no belt funnel there.
        if (AllBlocks.BELT.has(world.getBlockState(pos.below())))
            return true;
        DirectBeltInputBehaviour input = BlockEntityBehaviour.get(world, pos.below(), DirectBeltInputBehaviour.TYPE);
        return input != null && input.canSupportBeltFunnels();
    }

    /** Off a valid belt it turns back into the plain funnel, facing the same way. */
    @Override
    public BlockState updateShape(BlockState state, Direction direction, BlockState neighbourState,
            LevelAccessor level, BlockPos pos, BlockPos neighbourPos) {
        if (direction == Direction.DOWN && !isOnValidBelt(level, pos))
            return AllBlocks.BRASS_FUNNEL.getDefaultState().setValue(FunnelBlock.FACING, state.getValue(HORIZONTAL_FACING))
                    .setValue(POWERED, state.getValue(POWERED));
        Shape shape = getShapeForPosition(level, pos, state.getValue(HORIZONTAL_FACING),
                state.getValue(SHAPE) == Shape.PUSHING);
        return state.setValue(SHAPE, shape);
    }
}
