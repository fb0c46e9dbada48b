// Stand-in for Create's BeltInventory: the items on a belt, moved each tick and handed to what lies past its end.
package com.simibubi.create.content.kinetics.belt.transport;

import com.simibubi.create.content.kinetics.belt.BeltBlockEntity;
import com.simibubi.create.content.kinetics.belt.BeltHelper;
import com.simibubi.create.content.kinetics.belt.behaviour.DirectBeltInputBehaviour;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Positions run 0..beltLength; an item at the end goes to the input ahead, the ground, or waits. */
public class BeltInventory {
    public static final float ITEM_SPACING = 1f;
    private static final float END_INSET = 1 / 16f;

    private final BeltBlockEntity belt;
    private final List<TransportedItemStack> items;

    public BeltInventory(BeltBlockEntity belt) {
        this.belt = belt;
        this.items = new ArrayList<>();
    }

    /**
     * Only moves, spaces and ends items; Create's belt tick also hands items to processing
     * stations along the belt and to belt funnels and tunnels, which this stub never does.
     */
    public void tick() {
        float speed = belt.getDirectionAwareBeltMovementSpeed();
        for (TransportedItemStack item : items)
            item.prevBeltPosition = item.beltPosition;
        if (speed == 0 || items.isEmpty())
            return;
        boolean positive = speed > 0;
        items.sort(positive ? (a, b) -> Float.compare(b.beltPosition, a.beltPosition) : TransportedItemStack::compareTo);
        Float ahead = null;
        boolean changed = false;
        Iterator<TransportedItemStack> iterator = items.iterator();
        while (iterator.hasNext()) {
            TransportedItemStack item = iterator.next();
            if (item.locked || item.lockedExternally) {
                ahead = item.beltPosition;
                continue;
            }
            float target = item.beltPosition + speed;
            if (ahead != null) {
                float limit = positive ? ahead - ITEM_SPACING : ahead + ITEM_SPACING;
                target = positive ? Math.min(target, limit) : Math.max(target, limit);
                if (positive ? target < item.beltPosition : target > item.beltPosition)
                    target = item.beltPosition;
            }
            float end = positive ? belt.beltLength : 0;
            if (positive ? target >= end : target <= end) {
                if (handOff(item, positive)) {
                    iterator.remove();
                    changed = true;
                    continue;
                }
                target = positive ? end - END_INSET : END_INSET;
                if (positive ? target < item.beltPosition : target > item.beltPosition)
                    target = item.beltPosition;
            }
            item.beltPosition = target;
            ahead = item.beltPosition;
        }
        if (changed)
            belt.notifyUpdate();
    }

    /** Offers an item at the end to the block ahead; true when it left the belt. */
    private boolean handOff(TransportedItemStack item, boolean positive) {
        Level level = belt.getLevel();
        if (level.isClientSide)
            return false;
        Direction movement = positive ? belt.getBeltFacing() : belt.getBeltFacing().getOpposite();
        BlockPos last = BeltHelper.getPositionForOffset(belt, positive ? belt.beltLength - 1 : 0);
        BlockPos next = last.relative(movement);
        if (!level.hasChunkAt(next))
            return false;
        DirectBeltInputBehaviour input = BlockEntityBehaviour.get(level, next, DirectBeltInputBehaviour.TYPE);
        if (input != null) {
            if (!input.canInsertFromSide(movement))
                return false;
            TransportedItemStack handed = item.copy();
            handed.beltPosition = positive ? belt.beltLength : 0;
            ItemStack remainder = input.handleInsertion(handed, movement, false);
            if (remainder.isEmpty())
                return true;
            item.stack = remainder;
            return false;
        }
        if (!level.getBlockState(next).getCollisionShape(level, next).isEmpty())
            return false;
        Vec3 out = Vec3.atBottomCenterOf(last).add(Vec3.atLowerCornerOf(movement.getNormal()).scale(.75)).add(0, .5, 0);
        ItemEntity entity = new ItemEntity(level, out.x, out.y, out.z, item.stack.copy());
        entity.setDeltaMovement(Vec3.atLowerCornerOf(movement.getNormal()).scale(Math.max(.125, Math.abs(
                belt.getDirectionAwareBeltMovementSpeed()))));
        level.addFreshEntity(entity);
        return true;
    }

    /** True when no item lies within half the spacing of the segment's centre. */
    public boolean canInsertAt(int segment) {
        for (TransportedItemStack item : items)
            if (Math.abs(item.beltPosition - (segment + .5f)) < ITEM_SPACING / 2)
                return false;
        return true;
    }

    public void addItem(TransportedItemStack item) {
        // Adds at once; Create queues new items and merges them into the belt on its next tick.
        items.add(item);
    }

    public List<TransportedItemStack> getTransportedItems() {
        return items;
    }

    public CompoundTag write(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        ListTag list = new ListTag();
        for (TransportedItemStack item : items)
            list.add(item.serializeNBT(registries));
        tag.put("Items", list);
        return tag;
    }

    public void read(CompoundTag tag, HolderLookup.Provider registries) {
        items.clear();
        ListTag list = tag.getList("Items", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++)
            items.add(TransportedItemStack.read(list.getCompound(i), registries));
    }
}
