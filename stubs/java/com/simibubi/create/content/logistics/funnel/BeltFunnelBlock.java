// Stand-in for Create's BeltFunnelBlock: a funnel sitting on a belt, facing a horizontal direction, in one of four shapes.
package com.simibubi.create.content.logistics.funnel;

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
        if (pushing)
            return Shape.PUSHING;
        BlockState below = world.getBlockState(pos.below());
        BlockState belowFront = world.getBlockState(pos.relative(facing).below());
        if (!below.isAir() && belowFront.getBlock() == below.getBlock())
            return Shape.RETRACTED;
        return belowFront.isAir() ? Shape.EXTENDED : Shape.PULLING;
    }

    @Override
    public BlockState updateShape(BlockState state, Direction direction, BlockState neighbourState,
            LevelAccessor level, BlockPos pos, BlockPos neighbourPos) {
        Shape shape = getShapeForPosition(level, pos, state.getValue(HORIZONTAL_FACING),
                state.getValue(SHAPE) == Shape.PUSHING);
        return state.setValue(SHAPE, shape);
    }
}
