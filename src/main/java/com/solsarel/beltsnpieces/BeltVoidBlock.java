/*
 * Defines a block that faces one of the four horizontal directions and creates a
 * BeltVoidBlockEntity. It installs a ticker only on the client, to animate the flaps, and hands
 * every block event it receives to its block entity. When placed, it faces opposite to the
 * direction the placing player looks, and its default state faces north.
 */
package com.solsarel.beltsnpieces;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

/**
 * Sits on a Create belt and voids the items held back under it (see BeltInventoryVoidMixin).
 */
public final class BeltVoidBlock extends Block implements EntityBlock {
    /**
     * Only horizontal values are allowed. createBlockStateDefinition must add this property,
     * because any state that sets it relies on it being registered.
     */
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;

    public BeltVoidBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Runs after super, once createBlockStateDefinition has added FACING to the state
        // definition. Setting a property that the definition lacks throws.
        registerDefaultState(defaultBlockState().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The flaps face the placing player.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new BeltVoidBlockEntity(pos, state);
    }

    /**
     * Returns null on the server and for any other block entity type, so no ticker runs there. The
     * cast in the lambda relies on the type check made just before it.
     */
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Only the client animates the flaps.
        return level.isClientSide && type == BeltsNPieces.BELT_VOID_ENTITY.get() ? (world, pos, blockState, blockEntity) ->
                BeltVoidBlockEntity.clientTick(world, pos, blockState, (BeltVoidBlockEntity) blockEntity) : null;
    }

    @Override
    protected boolean triggerEvent(BlockState state, Level level, BlockPos pos, int id, int param) {
        // Hands the block event on, so the void mixin's blockEvent reaches the flaps.
        BlockEntity blockEntity = level.getBlockEntity(pos);
        // Drops the event with false when there is no block entity. Otherwise the block entity's
        // answer is returned. On a server level, a true answer is what lets the block event be
        // broadcast to clients.
        return blockEntity != null && blockEntity.triggerEvent(id, param);
    }
}
