// Stand-in for Create's BeltProcessingBehaviour: a station above a belt, with callbacks for items arriving and held.
package com.simibubi.create.content.kinetics.belt.behaviour;

import com.simibubi.create.content.kinetics.belt.transport.TransportedItemStack;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BehaviourType;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;

/** Sits on a block two above the belt segment it serves; the block between must leave room for items. */
public class BeltProcessingBehaviour extends BlockEntityBehaviour {
    public static final BehaviourType<BeltProcessingBehaviour> TYPE = new BehaviourType<>();

    public enum ProcessingResult {
        PASS, HOLD, REMOVE
    }

    @FunctionalInterface
    public interface ProcessingCallback {
        ProcessingResult apply(TransportedItemStack stack, TransportedItemStackHandlerBehaviour inventory);
    }

    private ProcessingCallback onItemEnter = (stack, inventory) -> ProcessingResult.PASS;
    private ProcessingCallback continueProcessing = (stack, inventory) -> ProcessingResult.PASS;

    public BeltProcessingBehaviour(SmartBlockEntity be) {
        super(be);
    }

    public BeltProcessingBehaviour whenItemEnters(ProcessingCallback callback) {
        onItemEnter = callback;
        return this;
    }

    public BeltProcessingBehaviour whileItemHeld(ProcessingCallback callback) {
        continueProcessing = callback;
        return this;
    }

    /** Blocked when the block just above the processed belt segment has a collision shape. */
    public static boolean isBlocked(BlockGetter world, BlockPos processingSpace) {
        BlockPos above = processingSpace.above();
        return !world.getBlockState(above).getCollisionShape(world, above).isEmpty();
    }

    public ProcessingResult handleReceivedItem(TransportedItemStack stack, TransportedItemStackHandlerBehaviour inventory) {
        return onItemEnter.apply(stack, inventory);
    }

    public ProcessingResult handleHeldItem(TransportedItemStack stack, TransportedItemStackHandlerBehaviour inventory) {
        return continueProcessing.apply(stack, inventory);
    }

    @Override
    public BehaviourType<?> getType() {
        return TYPE;
    }
}
