/*
 * Lets a belt funnel on a linked reinforced pulley behave as if it sat on a Create belt. It
 * enables the amount setting on its filter and resolves its mode from the pulley's travel
 * direction. Both hooks only step in when Create's own answer is a refusal: false for the filter
 * and INVALID for the mode.
 */
package com.solsarel.beltsnpieces.mixin;

import com.simibubi.create.content.logistics.funnel.BeltFunnelBlock;
import com.simibubi.create.content.logistics.funnel.FunnelBlockEntity;
import com.solsarel.beltsnpieces.ReinforcedPulleyBlockEntity;

import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = FunnelBlockEntity.class, remap = false)
public abstract class FunnelBlockEntityMixin {
    @Inject(method = "supportsAmountOnFilter", at = @At("RETURN"), cancellable = true)
    private void beltsnpieces$reinforcedAmount(CallbackInfoReturnable<Boolean> callback) {
        // A true result from Create is never overridden.
        if (callback.getReturnValue()) {
            return;
        }
        BlockEntity self = (BlockEntity) (Object) this;
        Level level = self.getLevel();
        // Requires a belt funnel block sitting directly above a reinforced pulley that has a peer.
        if (level != null && self.getBlockState().getBlock() instanceof BeltFunnelBlock &&
                level.getBlockEntity(self.getBlockPos().below()) instanceof ReinforcedPulleyBlockEntity belt &&
                belt.peer != null) {
            callback.setReturnValue(true);
        }
    }

    @Inject(method = "determineCurrentMode", at = @At("RETURN"), cancellable = true)
    private void beltsnpieces$reinforcedMode(CallbackInfoReturnable<Object> callback) {
        // The mode is matched by constant name through Enum, so the code works on Create's return
        // value without naming its enum type.
        if (!(callback.getReturnValue() instanceof Enum<?> mode) || !mode.name().equals("INVALID")) {
            return;
        }
        BlockEntity self = (BlockEntity) (Object) this;
        Level level = self.getLevel();
        BlockState state = self.getBlockState();
        if (level == null || !(state.getBlock() instanceof BeltFunnelBlock) ||
                !(level.getBlockEntity(self.getBlockPos().below()) instanceof ReinforcedPulleyBlockEntity belt) ||
                belt.peer == null || belt.root() == null) {
            return;
        }
        Direction travel = belt.controller ? belt.startDirection : belt.endDirection;
        // Negative root velocity reverses travel. For example, startDirection NORTH with velocity
        // -1 becomes SOUTH.
        if (belt.root().velocity() < 0) {
            travel = travel.getOpposite();
        }
        // A funnel facing the travel direction pushes onto the belt; any other facing takes from
        // it.
        String resolved = travel == state.getValue(BeltFunnelBlock.HORIZONTAL_FACING) ? "PUSHING_TO_BELT"
                : "TAKING_FROM_BELT";
        callback.setReturnValue(Enum.valueOf(mode.getDeclaringClass(), resolved));
    }
}
