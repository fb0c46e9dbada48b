/*
 * Lets chain blocks from the Create Transmission add-on attach to and link with reinforced
 * pulleys. Both hooks check whether the neighbouring pulley has a shaft pointing back at the
 * chain, and they answer early only when it does. Because the mixin is @Pseudo, it is skipped when
 * that add-on is absent.
 */
package com.solsarel.beltsnpieces.mixin;

import com.serpenssolida.createtransmission.content.chain.AbstractTransmissionChainBlock;
import com.serpenssolida.createtransmission.content.chain.TransmissionChainHelpers;
import com.solsarel.beltsnpieces.ReinforcedPulleyBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "com.serpenssolida.createtransmission.content.chain.AbstractTransmissionChainBlock", remap = false)
public abstract class TransmissionChainBlockMixin {
    @Inject(method = "canSurvive", at = @At("HEAD"), cancellable = true)
    private void beltsnpieces$attachToPulley(BlockState state, LevelReader world, BlockPos pos,
            CallbackInfoReturnable<Boolean> callback) {
        // The support is the block the chain faces.
        Direction facing = state.getValue(AbstractTransmissionChainBlock.FACING);
        BlockPos supportPos = pos.relative(facing);
        BlockState support = world.getBlockState(supportPos);
        // Returns true before the chain's own survival check when the pulley has a shaft toward
        // the chain; otherwise the original check runs.
        if (support.getBlock() instanceof ReinforcedPulleyBlock pulley &&
                pulley.hasShaftTowards(world, supportPos, support, facing.getOpposite())) {
            callback.setReturnValue(true);
        }
    }

    @Inject(method = "queryWorldForConnection", at = @At("HEAD"), cancellable = true)
    private static void beltsnpieces$connectToPulley(LevelAccessor world, BlockPos pos, BlockState state,
            TransmissionChainHelpers.ChainSide side, CallbackInfoReturnable<TransmissionChainHelpers.ConnectionType> callback) {
        // The chain's facing and the queried side give the neighbour to inspect.
        TransmissionChainHelpers.ChainDirection facing =
                TransmissionChainHelpers.ChainDirection.of(state.getValue(AbstractTransmissionChainBlock.FACING));
        Direction direction = facing.getDirectionFromSide(side);
        BlockPos neighbourPos = pos.relative(direction);
        BlockState neighbour = world.getBlockState(neighbourPos);
        // A matching pulley is reported as a BELT connection. Any other neighbour falls through to
        // the add-on's own lookup.
        if (neighbour.getBlock() instanceof ReinforcedPulleyBlock pulley &&
                pulley.hasShaftTowards(world, neighbourPos, neighbour, direction.getOpposite())) {
            callback.setReturnValue(TransmissionChainHelpers.ConnectionType.BELT);
        }
    }
}
