// Stand-in for Create's DirectBeltInputBehaviour: lets belts (and other senders) hand items straight into a block.
package com.simibubi.create.content.kinetics.belt.behaviour;

import com.simibubi.create.content.kinetics.belt.transport.TransportedItemStack;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BehaviourType;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;

/** The side given to handleInsertion and canInsertFromSide is the direction the item travels in. */
public class DirectBeltInputBehaviour extends BlockEntityBehaviour {
    public static final BehaviourType<DirectBeltInputBehaviour> TYPE = new BehaviourType<>();

    @FunctionalInterface
    public interface InsertionCallback {
        ItemStack apply(TransportedItemStack stack, Direction side, boolean simulate);
    }

    /**
     * This stub sets no default handler, so handleInsertion needs setInsertionHandler first.
     * Create's behaviour falls back to inserting into the block's item handler.
     */
    private InsertionCallback tryInsert;
    private Predicate<Direction> canInsert = side -> true;
    private Supplier<Boolean> supportsBeltFunnels = () -> false;

    public DirectBeltInputBehaviour(SmartBlockEntity be) {
        super(be);
    }

    public DirectBeltInputBehaviour allowingBeltFunnelsWhen(Supplier<Boolean> condition) {
        supportsBeltFunnels = condition;
        return this;
    }

    public DirectBeltInputBehaviour onlyInsertWhen(Predicate<Direction> condition) {
        canInsert = condition;
        return this;
    }

    public DirectBeltInputBehaviour setInsertionHandler(InsertionCallback callback) {
        tryInsert = callback;
        return this;
    }

    public boolean canSupportBeltFunnels() {
        return supportsBeltFunnels.get();
    }

    public boolean canInsertFromSide(Direction side) {
        return canInsert.test(side);
    }

    public ItemStack handleInsertion(ItemStack stack, Direction side, boolean simulate) {
        return handleInsertion(new TransportedItemStack(stack), side, simulate);
    }

    /** Returns what could not be inserted. */
    public ItemStack handleInsertion(TransportedItemStack stack, Direction side, boolean simulate) {
        return tryInsert.apply(stack, side, simulate);
    }

    @Override
    public BehaviourType<?> getType() {
        return TYPE;
    }
}
