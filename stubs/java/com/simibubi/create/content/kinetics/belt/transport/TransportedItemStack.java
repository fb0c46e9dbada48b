// Stand-in for Create's TransportedItemStack: an item stack on a belt, with its position along and across it.
package com.simibubi.create.content.kinetics.belt.transport;

import com.simibubi.create.content.kinetics.belt.BeltHelper;

import java.util.Random;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

public class TransportedItemStack implements Comparable<TransportedItemStack> {
    private static final Random RANDOM = new Random();

    public ItemStack stack;
    public float beltPosition;
    public float sideOffset;
    public int angle;
    public boolean locked;
    public boolean lockedExternally;
    public float prevBeltPosition;

    /** Upright items face one way; others get a random angle, which sets their small side offset. */
    public TransportedItemStack(ItemStack stack) {
        this.stack = stack;
        angle = BeltHelper.isItemUpright(stack) ? 180 : RANDOM.nextInt(360);
        sideOffset = (angle - 180) / (360 * 3f);
    }

    @Override
    public int compareTo(TransportedItemStack other) {
        return Float.compare(beltPosition, other.beltPosition);
    }

    /**
     * Copies position, offset, angle and locks only; Create's copy also carries fields this stub
     * does not have, such as the processing time and the segment and side the item was inserted
     * from.
     */
    public TransportedItemStack copy() {
        TransportedItemStack copy = new TransportedItemStack(stack.copy());
        copy.beltPosition = beltPosition;
        copy.prevBeltPosition = prevBeltPosition;
        copy.sideOffset = sideOffset;
        copy.angle = angle;
        copy.locked = locked;
        copy.lockedExternally = lockedExternally;
        return copy;
    }

    public CompoundTag serializeNBT(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        if (!stack.isEmpty())
            tag.put("Item", stack.save(registries));
        tag.putFloat("Pos", beltPosition);
        tag.putFloat("PrevPos", prevBeltPosition);
        tag.putFloat("Offset", sideOffset);
        tag.putInt("Angle", angle);
        tag.putBoolean("Locked", locked);
        tag.putBoolean("LockedExternally", lockedExternally);
        return tag;
    }

    public static TransportedItemStack read(CompoundTag tag, HolderLookup.Provider registries) {
        TransportedItemStack item = new TransportedItemStack(ItemStack.parseOptional(registries, tag.getCompound("Item")));
        item.beltPosition = tag.getFloat("Pos");
        item.prevBeltPosition = tag.getFloat("PrevPos");
        item.sideOffset = tag.getFloat("Offset");
        item.angle = tag.getInt("Angle");
        item.locked = tag.getBoolean("Locked");
        item.lockedExternally = tag.getBoolean("LockedExternally");
        return item;
    }
}
