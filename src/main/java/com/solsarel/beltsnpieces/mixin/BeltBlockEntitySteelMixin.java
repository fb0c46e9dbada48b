/*
 * Turns a Create belt's brass casing into a steel variant, tracked by one extra flag and saved
 * under its own NBT key. The flag is set only through beltsnpieces$applySteel, which routes the
 * casing change through setCasingType while the beltsnpieces$applyingSteel guard is raised. Every
 * other setCasingType call ends the steel state, with the material's break effects. The flag
 * reaches rendering through the model data property, and beltsnpieces$notify triggers a client
 * re-render whenever it flips.
 */
package com.solsarel.beltsnpieces.mixin;

import com.simibubi.create.content.kinetics.belt.BeltBlockEntity;
import com.solsarel.beltsnpieces.BeltCasingUpdates;
import com.solsarel.beltsnpieces.BeltCasings;
import com.solsarel.beltsnpieces.SteelBeltCasing;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = BeltBlockEntity.class, remap = false)
public abstract class BeltBlockEntitySteelMixin implements SteelBeltCasing {
    /**
     * True while the belt's casing is shown as steel; it stays true only while the casing is not
     * NONE.
     */
    @Unique private boolean beltsnpieces$steel;
    /**
     * Raised only for the duration of the BRASS call inside beltsnpieces$applySteel, so the
     * setCasingType hooks below leave the steel flag alone.
     */
    @Unique private boolean beltsnpieces$applyingSteel;

    @Unique
    private BeltBlockEntity beltsnpieces$self() {
        return (BeltBlockEntity) (Object) this;
    }

    @Override
    public boolean beltsnpieces$isSteel() {
        return beltsnpieces$steel;
    }

    // Casing changes are batched instead of syncing each belt segment immediately.
    @Redirect(
            method = "setCasingType",
            at = @At(value = "INVOKE", target = "Lcom/simibubi/create/content/kinetics/belt/BeltBlockEntity;sendData()V")
    )
    private void beltsnpieces$deferCasingPacket(BeltBlockEntity belt) {
        BeltCasingUpdates.defer(belt);
    }

    /**
     * Marks the block entity changed, and on the client also refreshes model data and queues a
     * block re-render, so a flag change becomes visible.
     */
    @Unique
    private void beltsnpieces$notify() {
        BeltBlockEntity self = beltsnpieces$self();
        self.notifyUpdate();
        if (self.hasLevel() && self.getLevel().isClientSide) {
            self.requestModelDataUpdate();
            self.getLevel().sendBlockUpdated(self.getBlockPos(), self.getBlockState(), self.getBlockState(),
                    Block.UPDATE_KNOWN_SHAPE);
        }
    }

    /**
     * Returns early if already steel, so a repeat call leaves the belt unchanged.
     */
    @Override
    public void beltsnpieces$applySteel() {
        BeltBlockEntity self = beltsnpieces$self();
        if (beltsnpieces$steel) {
            return;
        }
        // Both hooks are inert here because the flag is still false. The BRASS call below
        // therefore starts from NONE rather than from the current type.
        self.setCasingType(BeltBlockEntity.CasingType.NONE);
        beltsnpieces$steel = true;
        // The try/finally lowers the guard even if setCasingType throws. Otherwise later casing
        // changes would never clear steel.
        beltsnpieces$applyingSteel = true;
        try {
            self.setCasingType(BeltBlockEntity.CasingType.BRASS);
        } finally {
            beltsnpieces$applyingSteel = false;
        }
        beltsnpieces$notify();
    }

    /**
     * Runs for both saves and packets, so clients receive the flag along with the casing.
     */
    @Inject(method = "write", at = @At("TAIL"))
    private void beltsnpieces$write(CompoundTag tag, HolderLookup.Provider registries, boolean packet, CallbackInfo ci) {
        tag.putBoolean("BeltsNPiecesSteelCasing", beltsnpieces$steel);
    }

    @Inject(method = "read", at = @At("RETURN"))
    private void beltsnpieces$read(CompoundTag tag, HolderLookup.Provider registries, boolean packet,
            CallbackInfo ci) {
        // The previous value is kept so the client only re-renders when the flag actually changes.
        boolean previous = beltsnpieces$steel;
        BeltCasings.Material material = BeltCasings.find(BLOCK);
        // Steel survives a load only if the tag says so, the belt has a casing and the looked-up
        // material reports available(). An absent key reads as false.
        beltsnpieces$steel = tag.getBoolean("BeltsNPiecesSteelCasing") &&
                beltsnpieces$self().casing != BeltBlockEntity.CasingType.NONE && material.available();
        if (previous != beltsnpieces$steel && beltsnpieces$self().hasLevel() &&
                beltsnpieces$self().getLevel().isClientSide) {
            beltsnpieces$notify();
        }
    }

    /**
     * Publishes the flag as a model property, which the belt model reads to swap brass textures
     * for steel.
     */
    @Inject(method = "getModelData", at = @At("RETURN"), cancellable = true)
    private void beltsnpieces$modelData(CallbackInfoReturnable<ModelData> result) {
        result.setReturnValue(result.getReturnValue().derive()
                .with(SteelBeltCasing.MODEL_PROPERTY, beltsnpieces$steel).build());
    }

    /**
     * Handles re-applying the casing type a steel belt already has, for example BRASS onto a
     * steel-shown BRASS belt. The steel material's particles play on the server and the flag
     * drops, so the belt reverts to plain brass.
     */
    @Inject(method = "setCasingType", at = @At("HEAD"))
    private void beltsnpieces$replaceSameType(BeltBlockEntity.CasingType type, CallbackInfo ci) {
        BeltBlockEntity self = beltsnpieces$self();
        if (!beltsnpieces$applyingSteel && beltsnpieces$steel && type == self.casing) {
            if (!self.getLevel().isClientSide) {
                // 2001: block destroy particles for the removed steel casing
                self.getLevel().levelEvent(2001, self.getBlockPos(),
                        Block.getId(BeltCasings.find(BLOCK).state()));
            }
            beltsnpieces$steel = false;
            beltsnpieces$notify();
        }
    }

    /**
     * While the flag is still set, any block id setCasingType looks up for its effects uses the
     * steel material's state instead of brass.
     */
    @ModifyArg(
            method = "setCasingType",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/block/Block;getId(Lnet/minecraft/world/level/block/state/BlockState;)I"),
            index = 0
    )
    private BlockState beltsnpieces$steelBreakEffects(BlockState original) {
        return beltsnpieces$steel ? BeltCasings.find(BLOCK).state() : original;
    }

    /**
     * Any change made outside beltsnpieces$applySteel ends steel. If the HEAD hook already cleared
     * the flag, this does nothing.
     */
    @Inject(method = "setCasingType", at = @At("RETURN"))
    private void beltsnpieces$clearSteel(BeltBlockEntity.CasingType type, CallbackInfo ci) {
        if (!beltsnpieces$applyingSteel && beltsnpieces$steel) {
            beltsnpieces$steel = false;
            beltsnpieces$notify();
        }
    }
}
