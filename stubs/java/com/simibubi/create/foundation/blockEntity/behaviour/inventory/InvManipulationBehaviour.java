// Stand-in for Create's InvManipulationBehaviour: inserts into the inventory a smart block entity faces, via the item-handler capability.
package com.simibubi.create.foundation.blockEntity.behaviour.inventory;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BehaviourType;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;

/** The provider gives the direction to the target inventory, asked on the opposite side. */
public class InvManipulationBehaviour extends BlockEntityBehaviour {
    public static final BehaviourType<InvManipulationBehaviour> TYPE = new BehaviourType<>();

    @FunctionalInterface
    public interface InterfaceProvider {
        Direction getTargetDirection(Level level, BlockPos pos, BlockState state);

        /** The inventory behind the block: opposite of its FACING (or HORIZONTAL_FACING). */
        static InterfaceProvider oppositeOfBlockFacing() {
            return (level, pos, state) -> facing(state).getOpposite();
        }

        private static Direction facing(BlockState state) {
            if (state.hasProperty(BlockStateProperties.FACING))
                return state.getValue(BlockStateProperties.FACING);
            return state.getValue(BlockStateProperties.HORIZONTAL_FACING);
        }
    }

    private final InterfaceProvider target;
    private boolean simulateNext;

    public InvManipulationBehaviour(SmartBlockEntity be, InterfaceProvider target) {
        super(be);
        this.target = target;
    }

    /** The next insert only simulates. */
    public InvManipulationBehaviour simulate() {
        simulateNext = true;
        return this;
    }

    public IItemHandler getInventory() {
        Level level = getWorld();
        if (level == null)
            return null;
        Direction direction = target.getTargetDirection(level, getPos(), blockEntity.getBlockState());
        BlockPos pos = getPos().relative(direction);
        if (!level.hasChunkAt(pos))
            return null;
        return level.getCapability(Capabilities.ItemHandler.BLOCK, pos, direction.getOpposite());
    }

    /** Inserts as much as fits, slot by slot; returns the remainder. */
    public ItemStack insert(ItemStack stack) {
        boolean simulate = simulateNext;
        simulateNext = false;
        IItemHandler inventory = getInventory();
        if (inventory == null)
            return stack;
        ItemStack remainder = stack.copy();
        // Fills slots in index order; Create inserts through ItemHandlerHelper.insertItemStacked,
        // which first tops up stacks of the same item before using empty slots.
        for (int slot = 0; slot < inventory.getSlots() && !remainder.isEmpty(); slot++)
            remainder = inventory.insertItem(slot, remainder, simulate);
        return remainder;
    }

    @Override
    public BehaviourType<?> getType() {
        return TYPE;
    }
}
