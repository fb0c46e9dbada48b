// Stand-in for Create's KineticBlockEntity: speed and stress of a kinetic block, propagated through its network.
package com.simibubi.create.content.kinetics.base;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** Network: linked by propagateRotationTo; speed = source speed times the ratios on the way, else 0. */
public class KineticBlockEntity extends SmartBlockEntity {
    protected float speed;
    protected boolean overStressed;
    protected boolean updateSpeed = true;
    protected float lastStressApplied;
    private float generatedSpeed;
    private float generatedCapacity;
    private boolean detached;

    public KineticBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
    }

    @Override
    public void tick() {
        super.tick();
        if (updateSpeed && level != null) {
            updateSpeed = false;
            attachKinetics();
        }
    }

    public float getSpeed() {
        return speed;
    }

    /** Sets the speed directly (as a network update would), calling onSpeedChanged when it changes. */
    public void setSpeed(float speed) {
        // Create's setSpeed only stores the value; here it also calls onSpeedChanged when the
        // value changes.
        float previous = this.speed;
        this.speed = speed;
        if (previous != speed)
            onSpeedChanged(previous);
    }

    public void onSpeedChanged(float previousSpeed) {
        setChanged();
        sendData();
    }

    /** Makes this a source turning at the given speed with unlimited capacity (0 stops it); solves the network. */
    public void setGeneratedSpeed(float speed) {
        setGeneratedSpeed(speed, Float.POSITIVE_INFINITY);
    }

    /** Makes this a source with the given speed and stress capacity (in stress units); solves the network. */
    public void setGeneratedSpeed(float speed, float capacity) {
        // Create has no such setter: its generators subclass GeneratingKineticBlockEntity and
        // override getGeneratedSpeed.
        generatedSpeed = speed;
        generatedCapacity = capacity;
        if (level != null)
            solve(level, worldPosition);
    }

    public boolean isOverStressed() {
        return overStressed;
    }

    /** Stress per unit of speed that this block puts on its network. */
    public float calculateStressApplied() {
        // Always 0 here, so no block loads its network, whereas Create reads each block's stress
        // impact from its config values.
        return 0;
    }

    /** Leaves the network: the rest of it is solved without this block, whose speed drops to 0. */
    public void detachKinetics() {
        if (level == null)
            return;
        detached = true;
        for (BlockPos pos : connectionCandidates(this))
            if (level.hasChunkAt(pos) && level.getBlockEntity(pos) instanceof KineticBlockEntity other && other != this
                    && other.linked() && ratio(this, other) != 0)
                solve(level, pos);
        overStressed = false;
        setSpeed(0);
    }

    /** Joins the network at this position and solves it. */
    public void attachKinetics() {
        if (level == null)
            return;
        detached = false;
        solve(level, worldPosition);
    }

    /** Extra positions this block may connect to, besides its six neighbours. */
    public List<BlockPos> addPropagationLocations(IRotate block, BlockState state, List<BlockPos> neighbours) {
        return neighbours;
    }

    /** Speed ratio from this block to the target: 1 for facing shafts, 0 for no connection. */
    public float propagateRotationTo(KineticBlockEntity target, BlockState stateFrom, BlockState stateTo, BlockPos diff,
            boolean connectedViaAxes, boolean connectedViaCogs) {
        return connectedViaAxes ? 1 : 0;
    }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        tag.putFloat("Speed", speed);
        if (generatedSpeed != 0) {
            tag.putFloat("GeneratedSpeed", generatedSpeed);
            tag.putFloat("GeneratedCapacity", generatedCapacity);
        }
        tag.putBoolean("Overstressed", overStressed);
        super.write(tag, registries, clientPacket);
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        float previous = speed;
        speed = tag.getFloat("Speed");
        generatedSpeed = tag.getFloat("GeneratedSpeed");
        generatedCapacity = tag.getFloat("GeneratedCapacity");
        overStressed = tag.getBoolean("Overstressed");
        super.read(tag, registries, clientPacket);
        if (clientPacket && previous != speed)
            onSpeedChanged(previous);
    }

    private boolean linked() {
        return !detached && !isRemoved();
    }

    private static List<BlockPos> connectionCandidates(KineticBlockEntity be) {
        List<BlockPos> list = new ArrayList<>();
        for (Direction direction : Direction.values())
            list.add(be.worldPosition.relative(direction));
        BlockState state = be.getBlockState();
        if (state.getBlock() instanceof IRotate rotate)
            list = be.addPropagationLocations(rotate, state, list);
        return list;
    }

    /** Ratio between two block entities, asked from both sides; 0 when not connected. */
    static float ratio(KineticBlockEntity from, KineticBlockEntity to) {
        BlockState stateFrom = from.getBlockState();
        BlockState stateTo = to.getBlockState();
        if (!(stateFrom.getBlock() instanceof IRotate rotateFrom) || !(stateTo.getBlock() instanceof IRotate rotateTo))
            return 0;
        BlockPos diff = to.worldPosition.subtract(from.worldPosition);
        boolean axes = false;
        for (Direction direction : Direction.values())
            if (direction.getNormal().equals(diff))
                axes = rotateFrom.hasShaftTowards(from.level, from.worldPosition, stateFrom, direction)
                        && rotateTo.hasShaftTowards(to.level, to.worldPosition, stateTo, direction.getOpposite());
        float ratio = from.propagateRotationTo(to, stateFrom, stateTo, diff, axes, false);
        if (ratio != 0)
            return ratio;
        float back = to.propagateRotationTo(from, stateTo, stateFrom, BlockPos.ZERO.subtract(diff), axes, false);
        return back == 0 ? 0 : 1 / back;
    }

    /** Solves the network containing the block entity at start: speeds from its sources, then stress. */
    static void solve(Level level, BlockPos start) {
        if (!(level.getBlockEntity(start) instanceof KineticBlockEntity first) || !first.linked())
            return;
        Map<KineticBlockEntity, Map<KineticBlockEntity, Float>> links = new LinkedHashMap<>();
        ArrayDeque<KineticBlockEntity> queue = new ArrayDeque<>();
        links.put(first, new LinkedHashMap<>());
        queue.add(first);
        while (!queue.isEmpty()) {
            KineticBlockEntity current = queue.poll();
            for (BlockPos pos : connectionCandidates(current)) {
                if (!level.hasChunkAt(pos) || !(level.getBlockEntity(pos) instanceof KineticBlockEntity other)
                        || other == current || !other.linked())
                    continue;
                float ratio = ratio(current, other);
                if (ratio == 0)
                    continue;
                links.get(current).put(other, ratio);
                if (!links.containsKey(other)) {
                    links.put(other, new LinkedHashMap<>());
                    queue.add(other);
                }
            }
        }
        Map<KineticBlockEntity, Float> speeds = new HashMap<>();
        float capacity = 0;
        for (KineticBlockEntity member : links.keySet()) {
            if (member.generatedSpeed != 0) {
                speeds.put(member, member.generatedSpeed);
                // Capacities add up as given here, whereas Create scales each source's capacity by
                // the absolute value of its generated speed.
                capacity += member.generatedCapacity;
                queue.add(member);
            }
        }
        while (!queue.isEmpty()) {
            KineticBlockEntity current = queue.poll();
            for (Map.Entry<KineticBlockEntity, Float> link : links.get(current).entrySet()) {
                // A member reached twice keeps its first speed here, whereas Create breaks a block
                // that two sources give conflicting speeds.
                if (speeds.containsKey(link.getKey()))
                    continue;
                speeds.put(link.getKey(), speeds.get(current) * link.getValue());
                queue.add(link.getKey());
            }
        }
        float stress = 0;
        for (KineticBlockEntity member : links.keySet()) {
            float newSpeed = speeds.getOrDefault(member, 0f);
            member.setSpeed(newSpeed);
            stress += member.calculateStressApplied() * Math.abs(newSpeed);
        }
        boolean over = stress > capacity;
        for (KineticBlockEntity member : links.keySet()) {
            if (member.overStressed != over) {
                member.overStressed = over;
                member.setChanged();
                member.sendData();
            }
        }
    }
}
