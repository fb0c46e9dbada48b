/*
 * Backs one occupied block of a reinforced belt span. It stores the controlling pulley's position
 * (owner), that pulley's partner end (peer) and the belt surface cell for this block. Shape
 * queries go to the cell. Controller lookups succeed only while the owner's chunk is loaded, the
 * pulley there is a controller and its peer still matches. The controller calls configure to
 * assign the block, and scheduled ticks are expected to call checkOwner, which deletes the block
 * once no live controller claims this position.
 */
package com.solsarel.beltsnpieces;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Server-side owner for an occupied block in the continuous belt surface. */
public final class ReinforcedBeltSpanBlockEntity extends SmartBlockEntity {

    /**
     * A null owner marks the block as orphaned, and checkOwner then removes it outright.
     */
    private BlockPos owner;
    private BlockPos peer;
    /**
     * Starts as an empty cell until configure or read replaces it.
     */
    private BeltSurface.Cell cell = new BeltSurface.Cell();

    public ReinforcedBeltSpanBlockEntity(BlockPos pos, BlockState state) {
        super(BeltsNPieces.SPAN_ENTITY.get(), pos, state);
    }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
        behaviours.add(ReinforcedBeltProcessing.handler(this));
    }

    public VoxelShape shape() {
        return cell.shape();
    }

    public VoxelShape selectionShape() {
        return cell.selectionShape();
    }

    public ReinforcedPulleyBlockEntity beltController() {
        return controller();
    }

    /**
     * Tests the placement state against the controller's path cell for this position, not against
     * the local cell field, so it fails whenever no controller or path is reachable.
     */
    public boolean canShareWith(BlockPlaceContext ctx) {
        ReinforcedPulleyBlockEntity be = controller();
        return be != null && be.path() != null && SharedBeltSpace.compatible(level,
                worldPosition, SharedBeltSpace.placementState(ctx),
                be.path().surface().cells.get(worldPosition));
    }

    public boolean shareWith(BlockState replacement) {
        ReinforcedPulleyBlockEntity be = controller();
        if (be == null || be.path() == null || !SharedBeltSpace.compatible(level,
                worldPosition, replacement, be.path().surface().cells.get(worldPosition)))
            return false;
        // Runs only after the same compatibility test has passed, so the controller records shared
        // space only for states that fit.
        be.markSharedSurface(worldPosition);
        return true;
    }

    public boolean belongsTo(BlockPos controller, BlockPos target) {
        return controller.equals(owner) && target.equals(peer);
    }

    /**
     * Stores immutable copies of the positions, then syncs the new shape to clients with a full
     * block update and schedules a block tick 100 game ticks later.
     */
    public void configure(BlockPos controller, BlockPos target, BeltSurface.Cell surface) {
        owner = controller.immutable();
        peer = target.immutable();
        cell = surface;
        setChanged();
        level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        level.scheduleTick(worldPosition, getBlockState().getBlock(), 100);
    }

    /**
     * Returns null if the owner is unset, its chunk is unloaded, the block entity there is not a
     * controlling pulley, or that pulley's peer differs from the stored peer (for example, after
     * the belt was relinked).
     */
    private ReinforcedPulleyBlockEntity controller() {
        return owner != null && level != null && level.hasChunkAt(owner)
                && level.getBlockEntity(owner) instanceof ReinforcedPulleyBlockEntity be
                && be.controller && peer != null && peer.equals(be.peer) ? be : null;
    }

    public void removeBelt() {
        ReinforcedPulleyBlockEntity be = controller();
        if (be != null) be.removeFromSpan();
    }

    public void checkOwner() {
        if (owner == null) { level.removeBlock(worldPosition, false); return; }
        // An unloaded owner chunk proves nothing, so the block is kept until a later tick can
        // check it.
        if (!level.hasChunkAt(owner)) return;
        ReinforcedPulleyBlockEntity be = controller();
        if (be == null || !be.ownsSurfacePosition(worldPosition)) {
            // Forgets the owner first, so removing this block does not dismantle the owner's belt.
            owner = null;
            level.removeBlock(worldPosition, false);
        }
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Schedules the same 100-tick check on the server whenever the block entity loads, so
        // orphans left by unloaded or saved worlds are still found.
        if (level != null && !level.isClientSide)
            level.scheduleTick(worldPosition, getBlockState().getBlock(), 100);
    }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        // Each position is written only when set, and read turns a missing key back into null.
        if (owner != null) tag.putLong("Owner", owner.asLong());
        if (peer != null) tag.putLong("Peer", peer.asLong());
        tag.putLongArray("Surface", cell.save());
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        owner = tag.contains("Owner") ? BlockPos.of(tag.getLong("Owner")) : null;
        peer = tag.contains("Peer") ? BlockPos.of(tag.getLong("Peer")) : null;
        // The surface is always rebuilt, and a missing Surface key gives an empty array from
        // getLongArray.
        cell = new BeltSurface.Cell(tag.getLongArray("Surface"));
    }
}
