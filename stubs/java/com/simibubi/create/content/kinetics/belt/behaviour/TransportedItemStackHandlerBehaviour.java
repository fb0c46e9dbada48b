// Stand-in for Create's TransportedItemStackHandlerBehaviour: lets a station process the items a belt carries past it.
package com.simibubi.create.content.kinetics.belt.behaviour;

import com.simibubi.create.content.kinetics.belt.transport.TransportedItemStack;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BehaviourType;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

public class TransportedItemStackHandlerBehaviour extends BlockEntityBehaviour {
    public static final BehaviourType<TransportedItemStackHandlerBehaviour> TYPE = new BehaviourType<>();

    /** Applies a processing function to the carried items within maxDistanceFromCentre of this segment's centre. */
    @FunctionalInterface
    public interface ProcessingCallback {
        void applyToAllItems(float maxDistanceFromCentre, Function<TransportedItemStack, TransportedResult> processFunction);
    }

    @FunctionalInterface
    public interface PositionGetter {
        Vec3 getWorldPositionVector(TransportedItemStack transported);
    }

    /** The outputs a processing function turned an item into, one maybe held. */
    public static class TransportedResult {
        private final List<TransportedItemStack> outputs;
        private final TransportedItemStack heldOutput;

        private TransportedResult(List<TransportedItemStack> outputs, TransportedItemStack heldOutput) {
            this.outputs = outputs;
            this.heldOutput = heldOutput;
        }

        public static TransportedResult convertTo(TransportedItemStack output) {
            return new TransportedResult(List.of(output), null);
        }

        public static TransportedResult convertToAndLeaveHeld(List<TransportedItemStack> outputs, TransportedItemStack heldOutput) {
            return new TransportedResult(new ArrayList<>(outputs), heldOutput);
        }

        public boolean doesNothing() {
            // No factory here passes null outputs, so this is never true in this stub; Create's
            // TransportedResult.doNothing() gives such a result.
            return outputs == null;
        }

        /** True when the result leaves the item as it was. */
        public boolean didntChangeFrom(ItemStack stackBefore) {
            return doesNothing() || heldOutput == null && outputs.size() == 1
                    && ItemStack.matches(outputs.get(0).stack, stackBefore);
        }

        public List<TransportedItemStack> getOutputs() {
            return outputs;
        }

        public boolean hasHeldOutput() {
            return heldOutput != null;
        }

        public TransportedItemStack getHeldOutput() {
            return heldOutput;
        }
    }

    private final ProcessingCallback processingCallback;
    private PositionGetter positionGetter;

    public TransportedItemStackHandlerBehaviour(SmartBlockEntity be, ProcessingCallback processingCallback) {
        super(be);
        this.processingCallback = processingCallback;
    }

    public TransportedItemStackHandlerBehaviour withStackPlacement(PositionGetter positionGetter) {
        // Stored but never read here; Create's behaviour uses this getter to give a carried item's
        // world position.
        this.positionGetter = positionGetter;
        return this;
    }

    public void handleProcessingOnAllItems(Function<TransportedItemStack, TransportedResult> processFunction) {
        processingCallback.applyToAllItems(.51f, processFunction);
    }

    @Override
    public BehaviourType<?> getType() {
        return TYPE;
    }
}
