package com.solsarel.beltsnpieces.mixin;

import com.solsarel.beltsnpieces.BeltsNPiecesConfig;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(targets = "com.simibubi.create.content.kinetics.chainConveyor.ChainConveyorConnectionHandler", remap = false)
public abstract class ChainConveyorConnectionHandlerMixin {
    // Scales the allowed vertical rise so it matches the configured maximum angle.
    @ModifyVariable(method = "validateAndConnect", at = @At("STORE"), ordinal = 0, require = 1, allow = 1,
            remap = false)
    private static double beltsnpieces$configuredInclination(double steep) {
        // 45 keeps Create's value because tan 45° = 1. 30 turns steep into about steep × 0.577.
        int degrees = BeltsNPiecesConfig.maxChainConveyorAngle();
        // 90 removes the limit entirely.
        if (degrees == 90) {
            return Double.POSITIVE_INFINITY;
        }
        // Non-positive values pass through unchanged.
        if (steep <= 0 || degrees == 45) {
            return steep;
        }
        // 0 returns the smallest positive normal double, so only level connections pass.
        if (degrees == 0) {
            return Double.MIN_NORMAL;
        }
        return steep * Math.tan(Math.toRadians(degrees));
    }
}
