/*
 * Runs after each server-side belt inventory tick and removes items that are stalled under a belt
 * void block. The belt is synced once if anything was removed.
 */
package com.solsarel.beltsnpieces.mixin;

import com.simibubi.create.content.kinetics.belt.BeltBlockEntity;
import com.simibubi.create.content.kinetics.belt.BeltHelper;
import com.simibubi.create.content.kinetics.belt.transport.BeltInventory;
import com.simibubi.create.content.kinetics.belt.transport.TransportedItemStack;
import com.solsarel.beltsnpieces.BeltsNPieces;

import java.util.Iterator;
import java.util.List;

import net.minecraft.core.BlockPos;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = BeltInventory.class, remap = false)
public abstract class BeltInventoryVoidMixin {
    @Shadow @Final private BeltBlockEntity belt;
    @Shadow @Final private List<TransportedItemStack> items;

    @Inject(method = "tick", at = @At("TAIL"))
    private void beltsnpieces$voidOverflow(CallbackInfo ci) {
        // Removal happens on the server only; the client sees the result through notifyUpdate.
        if (belt.getLevel().isClientSide) {
            return;
        }
        // A stopped belt is skipped entirely, since every item would count as held back.
        float speed = belt.getDirectionAwareBeltMovementSpeed();
        if (speed == 0) {
            return;
        }
        boolean removed = false;
        Iterator<TransportedItemStack> it = items.iterator();
        while (it.hasNext()) {
            TransportedItemStack item = it.next();
            // Only items held back from moving at full belt speed are voided.
            if (item.locked || item.lockedExternally ||
                    Math.abs(item.beltPosition - item.prevBeltPosition) + 1e-5f >= Math.abs(speed)) {
                continue;
            }
            // The floor gives the segment under the item. For example, beltPosition 2.7 gives
            // segment 2, and positions outside 0..beltLength-1 are skipped.
            int segment = (int) Math.floor(item.beltPosition);
            if (segment < 0 || segment >= belt.beltLength) {
                continue;
            }
            if (belt.getLevel().getBlockState(BeltHelper.getPositionForOffset(belt, segment).above())
                    .is(BeltsNPieces.BELT_VOID.get())) {
                // Removing through the iterator avoids a ConcurrentModificationException on the
                // items list.
                it.remove();
                BlockPos voidPos = BeltHelper.getPositionForOffset(belt, segment).above();
                // Sends block event 1 with parameter 0 to the void block for each removed item.
                belt.getLevel().blockEvent(voidPos, BeltsNPieces.BELT_VOID.get(), 1, 0);
                removed = true;
            }
        }
        if (removed) {
            belt.notifyUpdate();
        }
    }
}
