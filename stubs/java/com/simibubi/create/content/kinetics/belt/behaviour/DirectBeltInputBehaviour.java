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
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;

/** The side given to handleInsertion and canInsertFromSide is the direction the item travels in. */
public class DirectBeltInputBehaviour extends BlockEntityBehaviour {
    public static final BehaviourType<DirectBeltInputBehaviour> TYPE = new BehaviourType<>("direct_belt_input");

    @FunctionalInterface
    public interface InsertionCallback {
        ItemStack apply(TransportedItemStack stack, Direction side, boolean simulate);
    }

    private InsertionCallback tryInsert = this::defaultInsertionCallback;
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

    /** Without a handler, items go into the block's own item handler, entered from the side they come from. */
    private ItemStack defaultInsertionCallback(TransportedItemStack transported, Direction side, boolean simulate) {
        IItemHandler inventory = getWorld().getCapability(Capabilities.ItemHandler.BLOCK, getPos(), side.getOpposite());
        if (inventory == null)
            return transported.stack;
        ItemStack remainder = transported.stack.copy();
        for (int slot = 0; slot < inventory.getSlots() && !remainder.isEmpty(); slot++)
            remainder = inventory.insertItem(slot, remainder, simulate);
        return remainder;
    }

    @Override
    public BehaviourType<?> getType() {
        return TYPE;
    }
}
