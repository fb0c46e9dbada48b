// Stand-in for Create's FunnelBlockEntity: a funnel's filter, its inventory link, its mode and its flap.
package com.simibubi.create.content.logistics.funnel;

import java.util.List;

import com.simibubi.create.AllBlocks;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import com.simibubi.create.foundation.blockEntity.behaviour.filtering.FilteringBehaviour;
import com.simibubi.create.foundation.blockEntity.behaviour.inventory.InvManipulationBehaviour;
import com.simibubi.create.foundation.item.ItemHelper;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class FunnelBlockEntity extends SmartBlockEntity {
    public enum Mode {
        INVALID, PAUSED, COLLECT, PUSHING_TO_BELT, TAKING_FROM_BELT
    }

    private FilteringBehaviour filtering;
    /** Flaps so far, the direction of the last one (true: inward) and the items moved. */
    public int flapCount;
    public boolean lastFlapInward;
    public int transferredCount;

    public FunnelBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /** Create's funnel type (create:funnel) for the brass funnel and brass belt funnel, made on first use. */
    public static BlockEntityType<FunnelBlockEntity> type() {
        return TypeHolder.TYPE;
    }

    private static final class TypeHolder {
        static final BlockEntityType<FunnelBlockEntity> TYPE = Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
                ResourceLocation.fromNamespaceAndPath("create", "funnel"),
                BlockEntityType.Builder.<FunnelBlockEntity>of(
                        (pos, state) -> new FunnelBlockEntity(TypeHolder.TYPE, pos, state),
                        AllBlocks.BRASS_FUNNEL.get(), AllBlocks.BRASS_BELT_FUNNEL.get()).build(null));
    }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
        behaviours.add(new InvManipulationBehaviour(this, InvManipulationBehaviour.InterfaceProvider.oppositeOfBlockFacing()));
        filtering = new FilteringBehaviour(this).showCountWhen(this::supportsAmountOnFilter);
        behaviours.add(filtering);
    }

    /** What the funnel does now, from its block, power and what it sits on. */
    public Mode determineCurrentMode() {
        BlockState state = getBlockState();
        if (!(state.getBlock() instanceof AbstractFunnelBlock))
            return Mode.INVALID;
        if (state.getValue(AbstractFunnelBlock.POWERED))
            return Mode.PAUSED;
        if (!(state.getBlock() instanceof BeltFunnelBlock))
            return Mode.COLLECT;
        if (level == null || !AllBlocks.BELT.has(level.getBlockState(getBlockPos().below())))
            return Mode.INVALID;
        // Every shape but PUSHING counts as taking here; Create decides RETRACTED and EXTENDED
        // funnels from the belt's movement against the funnel's facing.
        return state.getValue(BeltFunnelBlock.SHAPE) == BeltFunnelBlock.Shape.PUSHING ? Mode.PUSHING_TO_BELT
                : Mode.TAKING_FROM_BELT;
    }

    /** Only a funnel pushing onto a belt moves counted amounts. */
    public boolean supportsAmountOnFilter() {
        // Create also allows counts for an extracting funnel and for any belt funnel over a belt;
        // here only PUSHING_TO_BELT does.
        return determineCurrentMode() == Mode.PUSHING_TO_BELT;
    }

    /** The filter's amount when counts apply, otherwise -1 (no count). */
    public int getAmountToExtract() {
        return supportsAmountOnFilter() ? filtering.getAmount() : -1;
    }

    public ItemHelper.ExtractionCountMode getModeToExtract() {
        return filtering.isUpTo() ? ItemHelper.ExtractionCountMode.UPTO : ItemHelper.ExtractionCountMode.EXACTLY;
    }

    public void flap(boolean inward) {
        // Only counts here; Create's flap sends a packet or animates and plays a sound.
        flapCount++;
        lastFlapInward = inward;
    }

    public void onTransfer(ItemStack stack) {
        transferredCount += stack.getCount();
    }
}
