// Stand-in for Create's IBE: a block that owns one block entity type, with helpers and a ticker for smart block entities.
package com.simibubi.create.foundation.block;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;

import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public interface IBE<T extends BlockEntity> extends EntityBlock {
    Class<T> getBlockEntityClass();

    BlockEntityType<? extends T> getBlockEntityType();

    @Override
    default BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return getBlockEntityType().create(pos, state);
    }

    /** Smart block entities of this block's type tick through SmartBlockEntity.tick(). */
    @Override
    default <S extends BlockEntity> BlockEntityTicker<S> getTicker(Level level, BlockState state, BlockEntityType<S> type) {
        if (type != getBlockEntityType())
            return null;
        return (l, pos, s, be) -> {
            if (be instanceof SmartBlockEntity smart)
                smart.tick();
        };
    }

    default void withBlockEntityDo(BlockGetter world, BlockPos pos, Consumer<T> action) {
        T be = getBlockEntity(world, pos);
        if (be != null)
            action.accept(be);
    }

    default T getBlockEntity(BlockGetter world, BlockPos pos) {
        BlockEntity be = world.getBlockEntity(pos);
        Class<T> expected = getBlockEntityClass();
        return expected.isInstance(be) ? expected.cast(be) : null;
    }

    /** Removes the block entity when the block itself changes. */
    static void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState) {
        if (!state.hasBlockEntity() || state.is(newState.getBlock()))
            return;
        // Create first calls destroy() on a smart block entity so its behaviours can react; this
        // stub only removes it.
        level.removeBlockEntity(pos);
    }
}
