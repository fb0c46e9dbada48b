// Stand-in for NeoForge's InvWrapper: a vanilla Container's slots as an item handler.
package net.neoforged.neoforge.items.wrapper;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;

public class InvWrapper implements IItemHandler {
    private final Container inv;

    public InvWrapper(Container inv) {
        this.inv = inv;
    }

    @Override
    public int getSlots() {
        return inv.getContainerSize();
    }

    @Override
    public ItemStack getStackInSlot(int slot) {
        return inv.getItem(slot);
    }

    /** Fills the slot up to its limit and the stack's own; returns what did not fit. */
    @Override
    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        ItemStack held = inv.getItem(slot);
        if (stack.isEmpty() || (!held.isEmpty() && !ItemStack.isSameItemSameComponents(held, stack)))
            return stack;
        int moved = Math.min(stack.getCount(), Math.min(getSlotLimit(slot), stack.getMaxStackSize()) - held.getCount());
        if (moved <= 0)
            return stack;
        if (!simulate)
            inv.setItem(slot, stack.copyWithCount(held.getCount() + moved));
        return stack.copyWithCount(stack.getCount() - moved);
    }

    @Override
    public ItemStack extractItem(int slot, int amount, boolean simulate) {
        ItemStack held = inv.getItem(slot);
        int moved = Math.min(amount, held.getCount());
        if (moved <= 0)
            return ItemStack.EMPTY;
        if (!simulate)
            inv.setItem(slot, held.copyWithCount(held.getCount() - moved));
        return held.copyWithCount(moved);
    }

    @Override
    public int getSlotLimit(int slot) {
        return inv.getMaxStackSize();
    }

    @Override
    public boolean isItemValid(int slot, ItemStack stack) {
        // Accepts every stack here, while NeoForge's InvWrapper asks the container's canPlaceItem.
        return true;
    }
}
