// Stand-in for Create's BeltBlockEntity: a belt segment; the controller (index 0) holds the belt's inventory.
package com.simibubi.create.content.kinetics.belt;

import com.simibubi.create.AllBlocks;
import com.simibubi.create.content.kinetics.base.IRotate;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.content.kinetics.belt.behaviour.DirectBeltInputBehaviour;
import com.simibubi.create.content.kinetics.belt.transport.BeltInventory;
import com.simibubi.create.content.kinetics.belt.transport.TransportedItemStack;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;
import net.neoforged.neoforge.client.model.data.ModelProperty;

public class BeltBlockEntity extends KineticBlockEntity {
    public enum CasingType {
        NONE, ANDESITE, BRASS
    }

    /** The casing, as the belt model reads it from getModelData(). */
    public static final ModelProperty<CasingType> CASING_PROPERTY = new ModelProperty<>();

    public int beltLength;
    public int index;
    public CasingType casing = CasingType.NONE;
    protected BlockPos controller;
    protected BeltInventory inventory;

    public BeltBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
        // This stub adds only the input behaviour. Create's belt also adds a
        // TransportedItemStackHandlerBehaviour over the items it carries.
        super.addBehaviours(behaviours);
        behaviours.add(new DirectBeltInputBehaviour(this)
                .onlyInsertWhen(this::canInsertFrom)
                .setInsertionHandler(this::tryInsertingFromSide));
    }

    @Override
    public void tick() {
        // This stub only ticks the controller's inventory. Create's belt tick also links a belt
        // whose length is still 0 and carries entities standing on it.
        super.tick();
        if (isController() && level != null)
            getInventory().tick();
    }

    public boolean isController() {
        return controller != null && controller.equals(worldPosition);
    }

    public BlockPos getController() {
        return controller;
    }

    public void setController(BlockPos controller) {
        this.controller = controller == null ? null : controller.immutable();
    }

    public BeltBlockEntity getControllerBE() {
        if (controller == null || level == null || !level.hasChunkAt(controller))
            return null;
        return level.getBlockEntity(controller) instanceof BeltBlockEntity belt ? belt : null;
    }

    /** The belt's inventory, kept on the controller; null when the controller is not reachable. */
    public BeltInventory getInventory() {
        if (!isController()) {
            BeltBlockEntity controllerBE = getControllerBE();
            return controllerBE == null || controllerBE == this ? null : controllerBE.getInventory();
        }
        if (inventory == null)
            inventory = new BeltInventory(this);
        return inventory;
    }

    public Direction getBeltFacing() {
        return getBlockState().getValue(BeltBlock.HORIZONTAL_FACING);
    }

    /** Blocks per tick: 480 rpm move an item one block per tick. */
    public float getBeltMovementSpeed() {
        return getSpeed() / 480f;
    }

    /** Positive when items move START to END: speed sign times the sign of (axis x up) . facing. */
    public float getDirectionAwareBeltMovementSpeed() {
        Direction facing = getBeltFacing();
        Direction.Axis axis = ((IRotate) getBlockState().getBlock()).getRotationAxis(getBlockState());
        if (axis == Direction.Axis.Y)
            return getBeltMovementSpeed();
        Direction axle = Direction.fromAxisAndDirection(axis, Direction.AxisDirection.POSITIVE);
        int dot = -axle.getStepZ() * facing.getStepX() + axle.getStepX() * facing.getStepZ();
        return getBeltMovementSpeed() * (dot >= 0 ? 1 : -1);
    }

    public Direction getMovementFacing() {
        BeltBlockEntity controllerBE = getControllerBE();
        float speed = (controllerBE == null ? this : controllerBE).getDirectionAwareBeltMovementSpeed();
        return speed < 0 ? getBeltFacing().getOpposite() : getBeltFacing();
    }

    /** Items can enter from any side except against the belt's movement. */
    protected boolean canInsertFrom(Direction side) {
        return getSpeed() == 0 || side != getMovementFacing().getOpposite();
    }

    /** Puts the whole stack on this segment when there is room. */
    protected ItemStack tryInsertingFromSide(TransportedItemStack transported, Direction side, boolean simulate) {
        BeltBlockEntity controllerBE = getControllerBE();
        BeltInventory belt = controllerBE == null ? null : controllerBE.getInventory();
        if (belt == null || !belt.canInsertAt(index))
            return transported.stack;
        if (simulate)
            return ItemStack.EMPTY;
        TransportedItemStack copy = transported.copy();
        float direction = Math.signum(controllerBE.getDirectionAwareBeltMovementSpeed());
        copy.beltPosition = index + .5f - direction / 16f;
        copy.prevBeltPosition = copy.beltPosition;
        copy.locked = false;
        copy.lockedExternally = false;
        belt.addItem(copy);
        controllerBE.notifyUpdate();
        return ItemStack.EMPTY;
    }

    /** Custom link between the segments of one belt: they all turn together. */
    @Override
    public List<BlockPos> addPropagationLocations(IRotate block, BlockState state, List<BlockPos> neighbours) {
        BeltBlockEntity controllerBE = getControllerBE();
        if (controllerBE != null) {
            if (index > 0)
                neighbours.add(BeltHelper.getPositionForOffset(controllerBE, index - 1));
            if (index < beltLength - 1)
                neighbours.add(BeltHelper.getPositionForOffset(controllerBE, index + 1));
        }
        return super.addPropagationLocations(block, state, neighbours);
    }

    @Override
    public float propagateRotationTo(KineticBlockEntity target, BlockState stateFrom, BlockState stateTo, BlockPos diff,
            boolean connectedViaAxes, boolean connectedViaCogs) {
        if (target instanceof BeltBlockEntity other && controller != null && controller.equals(other.controller))
            return Math.abs(other.index - index) == 1 ? 1 : 0;
        return super.propagateRotationTo(target, stateFrom, stateTo, diff, connectedViaAxes, connectedViaCogs);
    }

    /** Changes the casing; a removed casing plays its break particles (level event 2001). */
    public void setCasingType(CasingType type) {
        if (casing == type)
            return;
        BlockState state = getBlockState();
        boolean cased = type != CasingType.NONE;
        if (casing != CasingType.NONE && !level.isClientSide)
            level.levelEvent(2001, worldPosition, Block.getId(casing == CasingType.ANDESITE
                    ? AllBlocks.ANDESITE_CASING.getDefaultState() : AllBlocks.BRASS_CASING.getDefaultState()));
        casing = type;
        if (state.getValue(BeltBlock.CASING) != cased)
            level.setBlock(worldPosition, state.setValue(BeltBlock.CASING, cased), 3);
        setChanged();
        sendData();
    }

    public ModelData getModelData() {
        return ModelData.builder().with(CASING_PROPERTY, casing).build();
    }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        if (controller != null)
            tag.putLong("Controller", controller.asLong());
        tag.putInt("Length", beltLength);
        tag.putInt("Index", index);
        tag.putString("Casing", casing.name());
        if (isController())
            tag.put("Inventory", getInventory().write(registries));
        super.write(tag, registries, clientPacket);
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        controller = tag.contains("Controller") ? BlockPos.of(tag.getLong("Controller")) : null;
        beltLength = tag.getInt("Length");
        index = tag.getInt("Index");
        casing = tag.contains("Casing") ? CasingType.valueOf(tag.getString("Casing")) : CasingType.NONE;
        if (isController()) {
            if (inventory == null)
                inventory = new BeltInventory(this);
            inventory.read(tag.getCompound("Inventory"), registries);
        }
        super.read(tag, registries, clientPacket);
    }
}
