/*
 * Invisible block whose behaviour is mostly passed to its ReinforcedBeltSpanBlockEntity: shapes,
 * replacement and removal all ask the block entity, and the ticker calls its tick(). A scheduled
 * block tick every 100 ticks, first queued in onPlace, calls checkOwner() and queues itself again
 * only while this block is still at the position. Breaking or sneak-wrenching it removes the belt
 * through its controller, unless the block entity agrees to share the position with the incoming
 * block.
 */
package com.solsarel.beltsnpieces;

import com.simibubi.create.content.equipment.wrench.IWrenchable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class ReinforcedBeltSpanBlock extends Block implements EntityBlock, IWrenchable {
    public ReinforcedBeltSpanBlock(BlockBehaviour.Properties p) {
        super(p);
    }

    @Override
    public void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean moving) {
        // Starts the periodic owner check on the server only; tick() keeps it going.
        if (!level.isClientSide) {
            level.scheduleTick(pos, this, 100);
        }
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ReinforcedBeltSpanBlockEntity(pos, state);
    }

    /**
     * A ticker is returned only for the span block entity type; it is null for any other type.
     */
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        return type == BeltsNPieces.SPAN_ENTITY.get() ? (world, pos, blockState, blockEntity) -> {
            if (blockEntity instanceof ReinforcedBeltSpanBlockEntity span) {
                span.tick();
            }
        } : null;
    }

    @Override
    public RenderShape getRenderShape(BlockState state) {
        // No block model is drawn for this block.
        return RenderShape.INVISIBLE;
    }

    @Override
    public ItemStack getCloneItemStack(BlockState state, HitResult target, LevelReader level, BlockPos pos, Player player) {
        // Pick-block gives the reinforced belt item, not this block.
        return new ItemStack(BeltsNPieces.REINFORCED_BELT.get());
    }

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Selection and collision shapes come from the block entity; without one the block has no
        // shape at all.
        return level.getBlockEntity(pos) instanceof ReinforcedBeltSpanBlockEntity be ? be.selectionShape() : Shapes.empty();
    }

    @Override
    public VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return level.getBlockEntity(pos) instanceof ReinforcedBeltSpanBlockEntity be ? be.shape() : Shapes.empty();
    }

    @Override
    public VoxelShape getOcclusionShape(BlockState state, BlockGetter level, BlockPos pos) {
        // An empty occlusion shape keeps the block from hiding neighbouring faces.
        return Shapes.empty();
    }

    /**
     * Needs a player who may build and interact here. The whole belt is removed through its
     * controller on the server, and the client just reports success.
     */
    @Override
    public InteractionResult onSneakWrenched(BlockState state, UseOnContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        if (context.getPlayer() == null || !context.getPlayer().mayBuild() || !level.mayInteract(context.getPlayer(), pos)) {
            return InteractionResult.FAIL;
        }
        if (level.getBlockEntity(pos) instanceof ReinforcedBeltSpanBlockEntity span && span.beltController() != null) {
            if (!level.isClientSide) {
                span.beltController().removeFromSpan(context.getPlayer());
                IWrenchable.playRemoveSound(level, pos);
            }
            // sidedSuccess reports SUCCESS on the client and CONSUME on the server.
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
        return InteractionResult.FAIL;
    }

    @Override
    public boolean canBeReplaced(BlockState state, BlockPlaceContext context) {
        // Another block may be placed here only if the block entity accepts sharing this position
        // with what is being placed.
        return context.getLevel().getBlockEntity(context.getClickedPos()) instanceof ReinforcedBeltSpanBlockEntity be && be.canShareWith(context);
    }

    @Override
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState replacement, boolean moving) {
        // Runs only on the server when the block actually changes type. The belt stays if the
        // block entity can share with the replacement; otherwise removeBelt() is called.
        if (!state.is(replacement.getBlock()) && !level.isClientSide
                && level.getBlockEntity(pos) instanceof ReinforcedBeltSpanBlockEntity be && !be.shareWith(replacement)) {
            be.removeBelt();
        }
        super.onRemove(state, level, pos, replacement, moving);
    }

    @Override
    public void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        if (level.getBlockEntity(pos) instanceof ReinforcedBeltSpanBlockEntity be) {
            be.checkOwner();
        }
        if (level.getBlockState(pos).is(this)) {
            level.scheduleTick(pos, this, 100);
        }
    }
}
