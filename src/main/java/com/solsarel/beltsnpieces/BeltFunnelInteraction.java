/*
 * Offers cargo on a reinforced belt to the belt funnels above both end pulleys. On the server, it
 * inserts what each eligible funnel accepts and shrinks the cargo's stack by that amount. A funnel
 * facing against the motion pins the cargo at its entry point and ends the search. An emptied
 * stack also ends the search.
 */
package com.solsarel.beltsnpieces;

import com.simibubi.create.content.logistics.funnel.BeltFunnelBlock;
import com.simibubi.create.content.logistics.funnel.FunnelBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.filtering.FilteringBehaviour;
import com.simibubi.create.foundation.blockEntity.behaviour.inventory.InvManipulationBehaviour;
import com.simibubi.create.foundation.item.ItemHelper;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

final class BeltFunnelInteraction {
    private BeltFunnelInteraction() {}

    /**
     * Offers the cargo to belt funnels at either end; returns true when a funnel facing against the motion
     * holds the cargo in place.
     */
    static boolean collect(ReinforcedPulleyBlockEntity belt, ReinforcedPulleyBlockEntity.Cargo cargo, double speed) {
        Level level = belt.getLevel();
        BeltPath path = belt.path();

        for (int i = 0; i < 2; i++) {
            // With positive speed the start end is checked first. Otherwise the end at path.length
            // is checked first.
            boolean start = i == 0 == speed > 0;
            double center = start ? 0 : path.length;
            // Cargo qualifies only if it began the step within half a block past the end's center
            // and has now come within half a block of it. For example, with forward motion at
            // center 0, previous 0.3 and distance -0.2 qualify.
            if (speed > 0 ? cargo.previous > center + .5 : cargo.previous < center - .5)
                continue;
            if (speed > 0 ? cargo.distance <= center - .5 : cargo.distance >= center + .5)
                continue;

            BlockPos pos = (start ? belt.getBlockPos() : belt.peer).above();
            BlockState state = level.getBlockState(pos);
            if (!(state.getBlock() instanceof BeltFunnelBlock))
                continue;

            Direction movement = start ? path.startDirection : path.endDirection;
            if (speed < 0)
                movement = movement.getOpposite();
            Direction facing = state.getValue(BeltFunnelBlock.HORIZONTAL_FACING);
            BeltFunnelBlock.Shape shape = state.getValue(BeltFunnelBlock.SHAPE);
            if (facing == movement || shape == BeltFunnelBlock.Shape.PUSHING)
                continue;

            // An extended funnel's entry is moved 0.499 against the motion. For example, at center
            // 4 with positive speed, the entry is 3.501.
            double entry = center - (shape == BeltFunnelBlock.Shape.EXTENDED ? Math.copySign(.499, speed) : 0);
            if (speed > 0 ? cargo.distance < entry - 1e-6 : cargo.distance > entry + 1e-6)
                continue;

            boolean blocking = facing == movement.getOpposite();
            if (blocking)
                cargo.distance = entry;

            if (!level.isClientSide && !state.getValue(BeltFunnelBlock.POWERED) && level.getBlockEntity(pos) instanceof FunnelBlockEntity funnel) {
                InvManipulationBehaviour inserting = funnel.getBehaviour(InvManipulationBehaviour.TYPE);
                FilteringBehaviour filtering = funnel.getBehaviour(FilteringBehaviour.TYPE);
                if (inserting != null && (filtering == null || filtering.test(cargo.stack))) {
                    int amount = funnel.getAmountToExtract();
                    ItemHelper.ExtractionCountMode mode = funnel.getModeToExtract();
                    // In exact modes, the full amount must be available and a simulated insert
                    // must take all of it. Amount -1 skips both checks. UPTO inserts whatever
                    // fits.
                    boolean exact = mode != ItemHelper.ExtractionCountMode.UPTO;
                    if (!exact || amount <= cargo.stack.getCount()) {
                        ItemStack offered = cargo.stack.copy();
                        if (exact && amount != -1)
                            offered.setCount(Math.min(amount, offered.getCount()));
                        if (!exact || amount == -1 || inserting.simulate().insert(offered).isEmpty()) {
                            int offeredCount = offered.getCount();
                            ItemStack remainder = inserting.insert(offered);
                            int inserted = offeredCount - remainder.getCount();
                            if (inserted > 0) {
                                funnel.flap(true);
                                // The cargo's stack is replaced by a smaller copy instead of being
                                // shrunk in place.
                                funnel.onTransfer(cargo.stack.copyWithCount(inserted));
                                cargo.stack = cargo.stack.copyWithCount(cargo.stack.getCount() - inserted);
                            }
                        }
                    }
                }
            }
            if (blocking || cargo.stack.isEmpty())
                return blocking;
        }
        return false;
    }
}
