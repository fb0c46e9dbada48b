/*
 * Kinetic end block of a reinforced belt that turns about its AXIS property and links to shafts
 * only on the two faces along that axis. Wrench rotation leaves the state unchanged.
 * Sneak-wrenching a pulley that has a peer removes the belt span through its block entity.
 * Removing the block in any way other than a same-block state change dismantles the assembly on
 * the server.
 */
package com.solsarel.beltsnpieces;

import com.simibubi.create.content.equipment.wrench.IWrenchable;
import com.simibubi.create.content.kinetics.base.RotatedPillarKineticBlock;
import com.simibubi.create.foundation.block.IBE;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** The kinetic half of the reinforced belt assembly. */
public final class ReinforcedPulleyBlock extends RotatedPillarKineticBlock
        implements IBE<ReinforcedPulleyBlockEntity> {

    public ReinforcedPulleyBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override public Direction.Axis getRotationAxis(BlockState state) { return state.getValue(AXIS); }

    @Override
    public boolean hasShaftTowards(LevelReader world, BlockPos pos, BlockState state, Direction face) {
        return face.getAxis() == getRotationAxis(state);
    }

    /**
     * Returns the state unchanged, so wrench rotation never changes the axis.
     */
    @Override
    public BlockState getRotatedBlockState(
            BlockState state, Direction targetedFace) { return state; }

    @Override public Class<ReinforcedPulleyBlockEntity> getBlockEntityClass() { return ReinforcedPulleyBlockEntity.class; }
    @Override public BlockEntityType<? extends ReinforcedPulleyBlockEntity> getBlockEntityType() { return BeltsNPieces.PULLEY_ENTITY.get(); }

    @Override
    public ItemStack getCloneItemStack(
            BlockState state, HitResult target, LevelReader world, BlockPos pos, Player player) {
        // Pick-block gives the belt item, not a pulley item.
        return new ItemStack(BeltsNPieces.REINFORCED_BELT.get());
    }

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter world, BlockPos pos, CollisionContext ctx) {
        // Box units are pixels of a 16-unit block. On the X axis the shape spans the full length
        // in X, 2 to 14 in Z and 2 to 13 in height, and the Z case swaps the X and Z bounds.
        return state.getValue(AXIS) == Direction.Axis.X
                ? box(0, 2, 2, 16, 13, 14)
                : box(2, 2, 0, 14, 13, 16);
    }

    @Override
    public InteractionResult onSneakWrenched(BlockState state, UseOnContext ctx) {
        Level level = ctx.getLevel();
        BlockPos pos = ctx.getClickedPos();
        // Fails unless a player is present who may build and may interact at this position.
        if (ctx.getPlayer() == null || !ctx.getPlayer().mayBuild()
                || !level.mayInteract(ctx.getPlayer(), pos)) return InteractionResult.FAIL;
        // A pulley without a peer is not part of a span, so there is nothing to remove.
        if (!(level.getBlockEntity(pos) instanceof ReinforcedPulleyBlockEntity be)
                || be.peer == null) return InteractionResult.FAIL;
        // The client only reports success, and the server performs the removal and plays the
        // sound.
        if (!level.isClientSide) {
            be.removeFromSpan(ctx.getPlayer());
            IWrenchable.playRemoveSound(level, pos);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    public void onRemove(BlockState state, Level world, BlockPos pos,
            BlockState newState, boolean moved) {
        // A state change that keeps the same block (such as a new AXIS value) skips dismantling.
        // The call runs before super so the block entity is still present.
        if (!state.is(newState.getBlock()) && !world.isClientSide
                && world.getBlockEntity(pos) instanceof ReinforcedPulleyBlockEntity be)
            be.dismantle();
        super.onRemove(state, world, pos, newState, moved);
    }
}
