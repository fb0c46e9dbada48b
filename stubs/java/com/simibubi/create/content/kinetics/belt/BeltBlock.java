// Stand-in for Create's BeltBlock: one segment of a Create belt, with facing, slope, part and casing flag.
package com.simibubi.create.content.kinetics.belt;

import com.simibubi.create.AllBlockEntityTypes;
import com.simibubi.create.AllBlocks;
import com.simibubi.create.content.kinetics.base.KineticBlock;
import com.simibubi.create.foundation.block.IBE;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BeltBlock extends KineticBlock implements IBE<BeltBlockEntity> {
    public static final DirectionProperty HORIZONTAL_FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final EnumProperty<BeltSlope> SLOPE = EnumProperty.create("slope", BeltSlope.class);
    public static final EnumProperty<BeltPart> PART = EnumProperty.create("part", BeltPart.class);
    public static final BooleanProperty CASING = BooleanProperty.create("casing");

    /** A flat belt is 10 pixels thick, its top at 13/16. */
    private static final VoxelShape FLAT = Block.box(0, 3, 0, 16, 13, 16);

    public BeltBlock(Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(HORIZONTAL_FACING, Direction.NORTH)
                .setValue(SLOPE, BeltSlope.HORIZONTAL).setValue(PART, BeltPart.START).setValue(CASING, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(HORIZONTAL_FACING, SLOPE, PART, CASING);
        super.createBlockStateDefinition(builder);
    }

    @Override
    public Direction.Axis getRotationAxis(BlockState state) {
        if (state.getValue(SLOPE) == BeltSlope.SIDEWAYS)
            return Direction.Axis.Y;
        return state.getValue(HORIZONTAL_FACING).getClockWise().getAxis();
    }

    /** Only the end segments hold a shaft (the pulley), along the rotation axis. */
    @Override
    public boolean hasShaftTowards(LevelReader world, BlockPos pos, BlockState state, Direction face) {
        return state.getValue(PART) != BeltPart.MIDDLE && face.getAxis() == getRotationAxis(state);
    }

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Every sloped or vertical segment is a full cube in this stub, unlike Create, which gives
        // sloped and vertical belts their own thinner shapes.
        return state.getValue(SLOPE) == BeltSlope.HORIZONTAL || state.getValue(SLOPE) == BeltSlope.SIDEWAYS
                ? FLAT : Shapes.block();
    }

    /** A casing item encases this segment; on the client the use just succeeds. */
    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
            InteractionHand hand, BlockHitResult hit) {
        // This stub handles only casings. Create's belt also takes a dye to colour the belt and a
        // shaft to add a pulley to a segment.
        BeltBlockEntity.CasingType type = AllBlocks.ANDESITE_CASING.isIn(stack) ? BeltBlockEntity.CasingType.ANDESITE
                : AllBlocks.BRASS_CASING.isIn(stack) ? BeltBlockEntity.CasingType.BRASS : null;
        if (type == null)
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        if (level.isClientSide)
            return ItemInteractionResult.SUCCESS;
        withBlockEntityDo(level, pos, belt -> belt.setCasingType(type));
        updateCoverProperty(level, pos, level.getBlockState(pos));
        return ItemInteractionResult.SUCCESS;
    }

    /** A wrench takes the casing off a cased segment; a belt is not turned by the wrench. */
    @Override
    public InteractionResult onWrenched(BlockState state, UseOnContext context) {
        // This stub does nothing with a pulley segment. In Create the wrench turns a PULLEY part
        // back into a MIDDLE part and gives the shaft back.
        if (!state.getValue(CASING))
            return InteractionResult.PASS;
        if (!context.getLevel().isClientSide)
            withBlockEntityDo(context.getLevel(), context.getClickedPos(), belt -> belt.setCasingType(BeltBlockEntity.CasingType.NONE));
        return InteractionResult.SUCCESS;
    }

    /** Brings the CASING flag of the state in line with the block entity's casing. */
    public void updateCoverProperty(LevelAccessor level, BlockPos pos, BlockState state) {
        if (level.isClientSide() || !state.hasProperty(CASING) || !(level.getBlockEntity(pos) instanceof BeltBlockEntity belt))
            return;
        boolean cased = belt.casing != BeltBlockEntity.CasingType.NONE;
        if (state.getValue(CASING) != cased)
            level.setBlock(pos, state.setValue(CASING, cased), 3);
    }

    /** Links the belt through pos: walks back to its START and numbers every segment up to its END. */
    public static void initBelt(Level level, BlockPos pos) {
        BlockPos start = pos;
        for (int guard = 0; guard < 1000 && level.getBlockState(start).getBlock() instanceof BeltBlock
                && level.getBlockState(start).getValue(PART) != BeltPart.START; guard++)
            start = BeltHelper.step(start, level.getBlockState(start), -1);
        List<BeltBlockEntity> segments = new ArrayList<>();
        BlockPos current = start;
        for (int guard = 0; guard < 1000; guard++) {
            BlockState state = level.getBlockState(current);
            if (!(state.getBlock() instanceof BeltBlock) || !(level.getBlockEntity(current) instanceof BeltBlockEntity belt))
                return;
            segments.add(belt);
            if (state.getValue(PART) == BeltPart.END)
                break;
            current = BeltHelper.step(current, state, 1);
        }
        for (int i = 0; i < segments.size(); i++) {
            BeltBlockEntity belt = segments.get(i);
            belt.setController(start);
            belt.beltLength = segments.size();
            belt.index = i;
            belt.attachKinetics();
            belt.notifyUpdate();
        }
    }

    @Override
    public Class<BeltBlockEntity> getBlockEntityClass() {
        return BeltBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends BeltBlockEntity> getBlockEntityType() {
        return AllBlockEntityTypes.BELT;
    }
}
