// Stand-in for Create's SmartBlockEntity: a ticking block entity holding behaviours, saved and synced with them.
package com.simibubi.create.foundation.blockEntity;

import com.simibubi.create.foundation.blockEntity.behaviour.BehaviourType;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public abstract class SmartBlockEntity extends BlockEntity {
    private final Map<BehaviourType<?>, BlockEntityBehaviour> behaviours = new LinkedHashMap<>();
    private AABB renderBoundingBox;

    public SmartBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
        List<BlockEntityBehaviour> list = new ArrayList<>();
        addBehaviours(list);
        for (BlockEntityBehaviour behaviour : list)
            behaviours.put(behaviour.getType(), behaviour);
    }

    /**
     * Behaviours added here are only stored, saved and synced; tick() is empty, so they never
     * tick, while Create's tick initializes once and then ticks every behaviour.
     */
    public abstract void addBehaviours(List<BlockEntityBehaviour> behaviours);

    /** Called once per tick by IBE's ticker. */
    public void tick() {
    }

    @SuppressWarnings("unchecked")
    public <T extends BlockEntityBehaviour> T getBehaviour(BehaviourType<T> type) {
        return (T) behaviours.get(type);
    }

    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        for (BlockEntityBehaviour behaviour : behaviours.values())
            behaviour.write(tag, registries, clientPacket);
    }

    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        for (BlockEntityBehaviour behaviour : behaviours.values())
            behaviour.read(tag, registries, clientPacket);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        write(tag, registries, false);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        read(tag, registries, false);
    }

    /** The sync packet's content: what write(..., true) puts in. */
    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        write(tag, registries, true);
        return tag;
    }

    /** Applies a sync packet's content on the receiving side. */
    @Override
    public void handleUpdateTag(CompoundTag tag, HolderLookup.Provider registries) {
        read(tag, registries, true);
    }

    /** Marks a block update at this position so the data is sent to clients. */
    public void sendData() {
        if (level != null && !level.isClientSide)
            level.sendBlockUpdated(getBlockPos(), getBlockState(), getBlockState(), 2 | 4 | 16);
    }

    public void notifyUpdate() {
        setChanged();
        sendData();
    }

    protected AABB createRenderBoundingBox() {
        return new AABB(getBlockPos());
    }

    public AABB getRenderBoundingBox() {
        if (renderBoundingBox == null)
            renderBoundingBox = createRenderBoundingBox();
        return renderBoundingBox;
    }

    public void invalidateRenderBoundingBox() {
        renderBoundingBox = null;
    }
}
