// Stand-in for Create's IWrenchable: what a block does when a wrench rotates it (use) or removes it (sneak use).
package com.simibubi.create.content.equipment.wrench;

import com.simibubi.create.AllSoundEvents;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public interface IWrenchable {
    default InteractionResult onWrenched(BlockState state, UseOnContext context) {
        Level level = context.getLevel();
        BlockState rotated = getRotatedBlockState(state, context.getClickedFace());
        if (rotated == state)
            return InteractionResult.PASS;
        // No canSurvive check is made here, whereas Create's onWrenched passes when the rotated
        // state could not survive.
        if (!level.isClientSide) {
            level.setBlock(context.getClickedPos(), rotated, 3);
            playRotateSound(level, context.getClickedPos());
        }
        return InteractionResult.SUCCESS;
    }

    /** Removes the block; a survival player gets its item back. */
    default InteractionResult onSneakWrenched(BlockState state, UseOnContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        Player player = context.getPlayer();
        if (level.isClientSide)
            return InteractionResult.SUCCESS;
        if (player != null && !player.isCreative()) {
            // Only the block's own item is given back here, whereas Create gives the player the
            // block's loot drops.
            ItemStack drop = new ItemStack(state.getBlock().asItem());
            if (!drop.isEmpty())
                player.getInventory().placeItemBackInInventory(drop);
        }
        level.levelEvent(2001, pos, Block.getId(state));
        level.removeBlock(pos, false);
        playRemoveSound(level, pos);
        return InteractionResult.SUCCESS;
    }

    /** Turns an AXIS about the clicked face's axis, or a horizontal facing clockwise when the face is up or down. */
    default BlockState getRotatedBlockState(BlockState original, Direction targetedFace) {
        Direction.Axis around = targetedFace.getAxis();
        if (original.hasProperty(BlockStateProperties.AXIS)) {
            Direction.Axis axis = original.getValue(BlockStateProperties.AXIS);
            if (axis == around)
                return original;
            for (Direction.Axis other : Direction.Axis.values())
                if (other != axis && other != around)
                    return original.setValue(BlockStateProperties.AXIS, other);
        }
        if (original.hasProperty(BlockStateProperties.HORIZONTAL_FACING) && around == Direction.Axis.Y)
            return original.setValue(BlockStateProperties.HORIZONTAL_FACING,
                    original.getValue(BlockStateProperties.HORIZONTAL_FACING).getClockWise());
        // A block with only a FACING property comes back unchanged here, whereas Create's version
        // turns FACING as well.
        return original;
    }

    static void playRemoveSound(Level level, BlockPos pos) {
        AllSoundEvents.WRENCH_REMOVE.playOnServer(level, pos, 1, .5f + level.random.nextFloat() * .5f);
    }

    static void playRotateSound(Level level, BlockPos pos) {
        AllSoundEvents.WRENCH_ROTATE.playOnServer(level, pos, 1, 1);
    }
}
