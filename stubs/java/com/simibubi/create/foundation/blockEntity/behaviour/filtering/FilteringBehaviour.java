// Stand-in for Create's FilteringBehaviour: a filter item slot with an amount (exact or up to) on a smart block entity.
package com.simibubi.create.foundation.blockEntity.behaviour.filtering;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BehaviourType;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import java.util.function.Supplier;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

/** An empty filter lets everything pass. */
public class FilteringBehaviour extends BlockEntityBehaviour {
    public static final BehaviourType<FilteringBehaviour> TYPE = new BehaviourType<>();

    private ItemStack filter = ItemStack.EMPTY;
    public int count = 64;
    public boolean upTo = true;
    private Supplier<Boolean> showCount = () -> false;

    public FilteringBehaviour(SmartBlockEntity be) {
        super(be);
    }

    public FilteringBehaviour showCountWhen(Supplier<Boolean> condition) {
        this.showCount = condition;
        return this;
    }

    public void setFilter(ItemStack stack) {
        filter = stack.copyWithCount(1);
        blockEntity.notifyUpdate();
    }

    /** Sets the amount (clamped 1..64) and whether it is an upper bound. */
    public void setAmount(int amount, boolean upTo) {
        this.count = Math.max(1, Math.min(64, amount));
        this.upTo = upTo;
        blockEntity.notifyUpdate();
    }

    /** The amount per transfer when counting applies, otherwise a full stack. */
    public int getAmount() {
        return showCount.get() && !filter.isEmpty() ? count : 64;
    }

    public boolean isUpTo() {
        return upTo;
    }

    public boolean test(ItemStack stack) {
        // Only the same item with the same components passes here; in Create a filter item in the
        // slot, such as a list filter, can match many items.
        return filter.isEmpty() || ItemStack.isSameItemSameComponents(filter, stack);
    }

    @Override
    public void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        if (!filter.isEmpty())
            tag.put("Filter", filter.save(registries));
        tag.putInt("FilterAmount", count);
        tag.putBoolean("UpTo", upTo);
    }

    @Override
    public void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        filter = ItemStack.parseOptional(registries, tag.getCompound("Filter"));
        count = tag.contains("FilterAmount") ? tag.getInt("FilterAmount") : 64;
        upTo = !tag.contains("UpTo") || tag.getBoolean("UpTo");
    }

    @Override
    public BehaviourType<?> getType() {
        return TYPE;
    }
}
