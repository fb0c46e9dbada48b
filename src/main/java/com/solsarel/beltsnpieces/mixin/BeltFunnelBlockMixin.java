/*
 * Makes a belt funnel sit retracted when it stands on a linked reinforced pulley and faces along
 * the pulley's travel axis. In every other case Create's own shape choice runs.
 */
package com.solsarel.beltsnpieces.mixin;

import com.simibubi.create.content.logistics.funnel.BeltFunnelBlock;
import com.solsarel.beltsnpieces.ReinforcedPulleyBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = BeltFunnelBlock.class, remap = false)
public abstract class BeltFunnelBlockMixin {
    @Inject(method = "getShapeForPosition", at = @At("HEAD"), cancellable = true)
    private static void beltsnpieces$alignFunnel(BlockGetter level, BlockPos pos, Direction facing, boolean pushing,
            CallbackInfoReturnable<BeltFunnelBlock.Shape> result) {
        // Only a pulley with a peer counts; an unlinked one leaves the shape unchanged.
        if (!(level.getBlockEntity(pos.below()) instanceof ReinforcedPulleyBlockEntity belt) || belt.peer == null) {
            return;
        }
        // The controller end uses startDirection and the other end uses endDirection. With travel
        // EAST, a funnel facing EAST or WEST is retracted.
        Direction travel = belt.controller ? belt.startDirection : belt.endDirection;
        if (travel.getAxis() == facing.getAxis()) {
            result.setReturnValue(BeltFunnelBlock.Shape.RETRACTED);
        }
    }
}
