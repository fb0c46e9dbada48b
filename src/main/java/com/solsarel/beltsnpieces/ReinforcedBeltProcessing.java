/*
 * Carries Create belt processing stations over to cargo that rides a reinforced pulley path. Each
 * cargo gets a State in a weak map. It holds the TransportedItemStack shown to stations, the
 * support block the cargo is tied to, and whether the station is holding it. advance() checks
 * stations crossed between the cargo's previous and current distance, and calls the station two
 * blocks above through invoke(). A station that acts calls back through the handler built by
 * handler() into process(), which writes outputs onto the cargo list. write() and read() save and
 * restore the State alongside the cargo.
 */
package com.solsarel.beltsnpieces;

import com.simibubi.create.content.kinetics.belt.behaviour.BeltProcessingBehaviour;
import com.simibubi.create.content.kinetics.belt.behaviour.TransportedItemStackHandlerBehaviour;
import com.simibubi.create.content.kinetics.belt.transport.TransportedItemStack;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

final class ReinforcedBeltProcessing {
    /**
     * Tolerance for distance checks, so cargo pinned to exactly a station's distance is not missed
     * or passed through floating error.
     */
    private static final double EPSILON = 1.0E-6;
    /**
     * Keyed weakly by cargo, so State for cargo no longer referenced elsewhere drops out without
     * explicit removal; each single get or put is synchronized.
     */
    private static final Map<ReinforcedPulleyBlockEntity.Cargo, State> STATES = Collections.synchronizedMap(new WeakHashMap<>());

    private ReinforcedBeltProcessing() {
    }

    /**
     * Stack placement puts items at the station's point on the path, or at the block centre at
     * belt surface height when the block has no owning root or no station.
     */
    static TransportedItemStackHandlerBehaviour handler(SmartBlockEntity be) {
        return new TransportedItemStackHandlerBehaviour(be, (segment, callback) -> process(be, segment, callback))
                .withStackPlacement(stack -> {
                    ReinforcedPulleyBlockEntity root = owner(be);
                    BeltProcessingGeometry.Station station = root == null ? null : station(root, be);
                    return station == null ? Vec3.atLowerCornerOf(be.getBlockPos()).add(0.5D, BeltPath.SURFACE_HEIGHT, 0.5D) : station.position();
                });
    }

    /**
     * Returns true when the cargo is pinned at a station this tick and false when it may move. The
     * branches run in order: forget a stale station, settle a waiting remainder, re-run a held
     * item, then scan for newly crossed stations.
     */
    static boolean advance(ReinforcedPulleyBlockEntity root, ReinforcedPulleyBlockEntity.Cargo cargo, double speed) {
        State state = STATES.get(cargo);
        if (state != null && !state.held && state.stationPos != null) {
            SmartBlockEntity supportBe = support(root, state.stationPos);
            BeltProcessingGeometry.Station station = supportBe == null ? null : station(root, supportBe);
            // A station is forgotten once the previous distance is more than 0.51 from it (station
            // 5.0, previous 5.6). Until then the scan below skips it, so the same station cannot
            // catch the cargo again as it leaves.
            if (station == null || Math.abs(cargo.previous - station.distance()) > 0.51D) {
                state.stationPos = null;
            }
        }
        if (state != null && !state.held && BeltProcessingQueue.isRemainder(cargo)) {
            SmartBlockEntity supportBe = state.stationPos == null ? null : support(root, state.stationPos);
            BeltProcessingGeometry.Station station = supportBe == null ? null : station(root, supportBe);
            BeltProcessingBehaviour processing = station == null ? null : BlockEntityBehaviour.get(root.getLevel(),
                    state.stationPos.above(2), BeltProcessingBehaviour.TYPE);
            if (processing == null || BeltProcessingBehaviour.isBlocked(root.getLevel(), state.stationPos)) {
                BeltProcessingQueue.remainder(cargo, false);
                state.stationPos = null;
                return false;
            }
            // A remainder stays pinned until it has moved past the station in travel direction.
            // With speed 0.1 and station 5.0, distance 5.0 gives 0 <= EPSILON and stays; 5.1 gives
            // 0.1 and goes back through handleReceivedItem. Clients only pin it.
            if (root.getLevel().isClientSide || speed == 0.0D || Math.signum(speed) * (cargo.distance - station.distance()) <= EPSILON) {
                cargo.distance = station.distance();
                return true;
            }
            // Flags are cleared before invoking, because invoke or process sets them again from
            // the new result.
            BeltProcessingQueue.remainder(cargo, false);
            root.syncCargo();
            Remainders.ITEMS.remove(state.item);
            return invoke(root, supportBe, cargo, state, processing, false);
        }
        // The station answered HOLD earlier, so the cargo is kept at the station distance and
        // handleHeldItem is asked again.
        if (state != null && state.held && state.stationPos != null) {
            SmartBlockEntity supportBe = support(root, state.stationPos);
            BeltProcessingGeometry.Station station = supportBe == null ? null : station(root, supportBe);
            if (station == null) {
                // Unlocking the item as well as clearing held lets the cargo move on when its
                // station is gone.
                state.held = false;
                state.item.locked = false;
                return false;
            }
            cargo.distance = station.distance();
            if (root.getLevel().isClientSide) {
                return true;
            }
            BeltProcessingBehaviour processing = BlockEntityBehaviour.get(root.getLevel(), state.stationPos.above(2), BeltProcessingBehaviour.TYPE);
            if (processing == null || BeltProcessingBehaviour.isBlocked(root.getLevel(), state.stationPos)) {
                state.held = false;
                state.item.locked = false;
                root.syncCargo();
                return false;
            }
            return invoke(root, supportBe, cargo, state, processing, true);
        }
        // The scan for new stations only runs on the server while the path moves.
        if (speed == 0.0D || root.getLevel().isClientSide) {
            return false;
        }

        // Collect processing stations along the stretch travelled this tick, nearest first in travel direction
        List<Candidate> candidates = new ArrayList<>();
        // The station the cargo is already tied to is skipped; a station only counts with a
        // processing behaviour two blocks above.
        for (BlockPos stationPos : BeltProcessingGeometry.traversed(root.path(), cargo.previous, cargo.distance)) {
            if (state != null && stationPos.equals(state.stationPos)) {
                continue;
            }
            if (BlockEntityBehaviour.get(root.getLevel(), stationPos.above(2), BeltProcessingBehaviour.TYPE) == null) {
                continue;
            }
            SmartBlockEntity supportBe = support(root, stationPos);
            BeltProcessingGeometry.Station station = supportBe == null ? null : station(root, supportBe);
            if (station != null) {
                candidates.add(new Candidate(supportBe, station));
            }
        }
        // Stations are sorted in travel order, so when moving backwards from 8 to 3 the station at
        // 7 acts before the one at 4.
        candidates.sort(speed > 0.0D
                ? Comparator.comparingDouble(candidate -> candidate.station().distance())
                : Comparator.<Candidate>comparingDouble(candidate -> candidate.station().distance()).reversed());

        for (Candidate candidate : candidates) {
            SmartBlockEntity supportBe = candidate.belt();
            BlockPos stationPos = supportBe.getBlockPos();
            double stationDistance = candidate.station().distance();
            // Passed means the station lies within previous..distance, inclusive with EPSILON,
            // mirrored for negative speed. For example, speed > 0 with previous 4.9, distance 5.2
            // and station 5.0 passes.
            boolean passed = speed > 0.0D
                    ? !(cargo.previous > stationDistance + EPSILON) && !(cargo.distance < stationDistance - EPSILON)
                    : !(cargo.previous < stationDistance - EPSILON) && !(cargo.distance > stationDistance + EPSILON);
            if (!passed || BeltProcessingBehaviour.isBlocked(root.getLevel(), stationPos)) {
                continue;
            }

            BeltProcessingBehaviour processing = BlockEntityBehaviour.get(root.getLevel(), stationPos.above(2), BeltProcessingBehaviour.TYPE);
            if (processing == null) {
                continue;
            }

            // State is made only once a station will really be invoked. The station is recorded
            // first, so the stale check and the scan's skip apply afterwards.
            state = state(cargo);
            state.stationPos = stationPos.immutable();
            // The first station that keeps the cargo ends the scan; otherwise later crossed
            // stations get their turn in the same tick.
            if (invoke(root, supportBe, cargo, state, processing, false)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs with speed 0, so held items and remainders are still processed while the path stands,
     * and no new stations are scanned. Afterwards it drops any cargo whose stack processing
     * emptied.
     */
    static void stationary(ReinforcedPulleyBlockEntity root) {
        for (ReinforcedPulleyBlockEntity.Cargo cargo : List.copyOf(root.cargo)) {
            advance(root, cargo, 0.0D);
        }
        if (root.cargo.removeIf(cargo -> cargo.stack.isEmpty())) {
            root.setChanged();
            root.syncCargo();
        }
    }

    /**
     * Shows the cargo to one station and applies the result. Returns true when the cargo stays at
     * the station: held, or waiting as a remainder.
     */
    private static boolean invoke(ReinforcedPulleyBlockEntity root, SmartBlockEntity be, ReinforcedPulleyBlockEntity.Cargo cargo,
                                  State state, BeltProcessingBehaviour processing, boolean heldItem) {
        TransportedItemStackHandlerBehaviour handler = be.getBehaviour(TransportedItemStackHandlerBehaviour.TYPE);
        if (handler == null) {
            return false;
        }

        TransportedItemStack item = state.item;
        item.stack = cargo.stack;

        double oldDistance = cargo.distance;
        // The cargo is moved to the station point and centred before the handle call, so
        // centered() accepts it if the station calls process() meanwhile.
        cargo.distance = station(root, be).distance();
        double oldSideOffset = cargo.sideOffset;
        cargo.sideOffset = 0.0D;

        BeltProcessingBehaviour.ProcessingResult result = heldItem
                ? processing.handleHeldItem(item, handler)
                : processing.handleReceivedItem(item, handler);
        // A replaced item means process() already wrote outputs and flags onto this cargo, so the
        // answer comes from those.
        if (state.item != item) {
            return state.held || BeltProcessingQueue.isRemainder(cargo);
        }
        // process() empties the cargo when the station left no output, and that must stand.
        if (!cargo.stack.isEmpty()) {
            cargo.stack = item.stack;
        }

        // REMOVE consumes the cargo entirely: stack emptied, hold and remainder cleared.
        if (result == BeltProcessingBehaviour.ProcessingResult.REMOVE) {
            cargo.stack = ItemStack.EMPTY;
            state.held = false;
            BeltProcessingQueue.remainder(cargo, false);
        } else {
            state.held = result == BeltProcessingBehaviour.ProcessingResult.HOLD;
        }
        // The lock follows held, so a released item can be moved again.
        item.locked = state.held;

        // A free remainder stays at the station distance until advance sees it move past.
        if (!state.held && BeltProcessingQueue.isRemainder(cargo)) {
            root.setChanged();
            root.syncCargo();
            return true;
        }

        // A released cargo goes back to where it was, so it keeps this tick's travel and side
        // offset.
        if (!state.held) {
            cargo.distance = oldDistance;
            cargo.sideOffset = oldSideOffset;
        }

        // Sync only when hold changed or the stack is gone.
        if (heldItem != state.held || cargo.stack.isEmpty()) {
            root.setChanged();
            root.syncCargo();
        }
        return state.held;
    }

    /**
     * Station callback reached through the handler. It only acts on the server once the route is
     * loaded, and iterates a copy because outputs may add cargo.
     */
    private static void process(SmartBlockEntity be, float segment,
                                Function<TransportedItemStack, TransportedItemStackHandlerBehaviour.TransportedResult> callback) {
        ReinforcedPulleyBlockEntity root = owner(be);
        if (root == null || root.getLevel() == null || root.getLevel().isClientSide || !root.routeLoaded()) {
            return;
        }
        for (ReinforcedPulleyBlockEntity.Cargo cargo : List.copyOf(root.cargo)) {
            if (!centered(be, cargo, segment)) {
                continue;
            }

            State state = state(cargo);
            // A copy of the stack is kept so a result that changed nothing can still be told apart
            // from in-place edits to the stack.
            ItemStack before = cargo.stack.copy();
            TransportedItemStackHandlerBehaviour.TransportedResult result = callback.apply(state.item);
            cargo.stack = state.item.stack;

            // If the callback edited the stack without reporting a result, the change is still
            // saved and synced.
            if (result == null || result.doesNothing() || result.didntChangeFrom(before)) {
                if (!ItemStack.matches(before, cargo.stack)) {
                    root.setChanged();
                    root.syncCargo();
                }
                continue;
            }

            List<TransportedItemStack> items = new ArrayList<>();
            // The held output goes first so it lands on the original cargo. Each other non-empty
            // output becomes new cargo at the same distance.
            boolean hasHeld = result.hasHeldOutput() && !result.getHeldOutput().stack.isEmpty();
            if (hasHeld) {
                items.add(result.getHeldOutput());
            }
            items.addAll(result.getOutputs().stream().filter(output -> !output.stack.isEmpty()).toList());

            boolean current = true;
            for (TransportedItemStack item : items) {
                ReinforcedPulleyBlockEntity.Cargo output = current
                        ? cargo
                        : new ReinforcedPulleyBlockEntity.Cargo(item.stack, cargo.distance, item.angle);
                State outputState = current ? state : new State(output);
                output.stack = item.stack;
                output.angle = item.angle;
                output.referenceHeading = ReinforcedPulleyBlockEntity.beltHeading(root.path(), output.distance);
                output.sideOffset = 0.0D;
                outputState.item = item;
                // The station is recorded on every output, so the scan in advance skips it and a
                // held output knows where to be asked again.
                outputState.stationPos = be.getBlockPos().immutable();
                outputState.held = item.locked;
                // Only the original cargo is marked remainder, and only when there is a held
                // output. Its item goes into Remainders, which the ProcessingRetry tag reflects.
                BeltProcessingQueue.remainder(output, current && hasHeld);
                if (current && hasHeld) {
                    Remainders.ITEMS.add(item);
                }
                STATES.put(output, outputState);
                if (!current) {
                    root.cargo.add(output);
                }
                current = false;
            }
            // No non-empty outputs leaves the cargo empty, and removeIf in stationary() drops
            // empty cargo.
            if (current) {
                cargo.stack = ItemStack.EMPTY;
                state.held = false;
                BeltProcessingQueue.remainder(cargo, false);
            }
            root.setChanged();
            root.syncCargo();
        }
    }

    /**
     * True only for a non-empty stack at this block's station distance with no side offset. A
     * missing path or a non-positive segment rejects it.
     */
    private static boolean centered(SmartBlockEntity be, ReinforcedPulleyBlockEntity.Cargo cargo, double segment) {
        ReinforcedPulleyBlockEntity root = owner(be);
        if (root == null || root.path() == null || cargo.stack.isEmpty() || segment <= 0.0D) {
            return false;
        }
        BeltProcessingGeometry.Station station = station(root, be);
        return station != null
                && Math.abs(cargo.distance - station.distance()) <= EPSILON
                && Math.abs(cargo.sideOffset) <= EPSILON;
    }

    /**
     * A pulley is resolved to its root and a span to its belt controller; any other block entity
     * has no owner.
     */
    private static ReinforcedPulleyBlockEntity owner(SmartBlockEntity be) {
        return be instanceof ReinforcedPulleyBlockEntity pulley
                ? pulley.root()
                : be instanceof ReinforcedBeltSpanBlockEntity span ? span.beltController() : null;
    }

    /**
     * Pulley ends are stations too: the controller at distance 0 and the other end at the path
     * length. A block owned by another root gives null.
     */
    private static BeltProcessingGeometry.Station station(ReinforcedPulleyBlockEntity root, SmartBlockEntity be) {
        if (root.path() == null || owner(be) != root) {
            return null;
        }
        if (be instanceof ReinforcedPulleyBlockEntity pulley) {
            double distance = pulley.controller ? 0.0D : root.path().length;
            return new BeltProcessingGeometry.Station(distance, root.path().atDistance(distance));
        }
        return BeltProcessingGeometry.station(root.path(), be.getBlockPos());
    }

    private static SmartBlockEntity support(ReinforcedPulleyBlockEntity root, BlockPos pos) {
        // An unloaded position yields null rather than reading a block entity there.
        if (!root.getLevel().hasChunkAt(pos)) {
            return null;
        }
        // Only a block entity owned by this same root counts as support.
        return root.getLevel().getBlockEntity(pos) instanceof SmartBlockEntity be && owner(be) == root ? be : null;
    }

    /**
     * On every call the stack is refreshed and both belt positions are reset to 0.5, so stations
     * always see the item at the same spot, wherever the cargo is on the path.
     */
    private static State state(ReinforcedPulleyBlockEntity.Cargo cargo) {
        State state = STATES.computeIfAbsent(cargo, State::new);
        state.item.stack = cargo.stack;
        state.item.prevBeltPosition = 0.5F;
        state.item.beltPosition = 0.5F;
        return state;
    }

    /**
     * Cargo without State writes nothing. The item is saved with the cargo's current stack, the
     * station as a packed long, and the held, retry and remainder flags.
     */
    static void write(ReinforcedPulleyBlockEntity.Cargo cargo, CompoundTag tag, HolderLookup.Provider registries) {
        State state = STATES.get(cargo);
        if (state == null) {
            return;
        }
        state.item.stack = cargo.stack;
        tag.put("ProcessingItem", state.item.serializeNBT(registries));
        if (state.stationPos != null) {
            tag.putLong("ProcessingPulley", state.stationPos.asLong());
        }
        tag.putBoolean("ProcessingHeld", state.held);
        tag.putBoolean("ProcessingRetry", Remainders.ITEMS.contains(state.item));
        tag.putBoolean("ProcessingRemainder", BeltProcessingQueue.isRemainder(cargo));
    }

    /**
     * Rebuilds State only when ProcessingItem is present; the saved item's stack is replaced by
     * the cargo's own.
     */
    static void read(ReinforcedPulleyBlockEntity.Cargo cargo, CompoundTag tag, HolderLookup.Provider registries) {
        if (!tag.contains("ProcessingItem")) {
            return;
        }
        State state = new State(cargo);
        state.item = TransportedItemStack.read(tag.getCompound("ProcessingItem"), registries);
        state.item.stack = cargo.stack;
        if (tag.contains("ProcessingPulley")) {
            state.stationPos = BlockPos.of(tag.getLong("ProcessingPulley"));
        }
        // A hold without a station is dropped, since the held branch of advance needs one.
        state.held = tag.getBoolean("ProcessingHeld") && state.stationPos != null;
        if (tag.getBoolean("ProcessingRetry")) {
            Remainders.ITEMS.add(state.item);
        }
        // When ProcessingRemainder is absent, ProcessingRetry decides the remainder flag.
        BeltProcessingQueue.remainder(cargo, tag.contains("ProcessingRemainder")
                ? tag.getBoolean("ProcessingRemainder")
                : tag.getBoolean("ProcessingRetry"));
        // A remainder whose item is not locked cannot also be held.
        if (BeltProcessingQueue.isRemainder(cargo) && !state.item.locked) {
            state.held = false;
        }
        STATES.put(cargo, state);
    }

    /**
     * Weak, synchronized set of the items that process() left as held remainders; write() checks
     * it for ProcessingRetry.
     */
    private static final class Remainders {
        static final Set<TransportedItemStack> ITEMS = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));
    }

    /**
     * A crossed station paired with the support block entity it belongs to.
     */
    private record Candidate(SmartBlockEntity belt, BeltProcessingGeometry.Station station) {
    }

    /**
     * Per-cargo processing data: the item stations see, the support position it is tied to, and
     * whether a station holds it.
     */
    private static final class State {
        TransportedItemStack item;
        BlockPos stationPos;
        boolean held;

        State(ReinforcedPulleyBlockEntity.Cargo cargo) {
            item = new TransportedItemStack(cargo.stack);
            item.angle = cargo.angle;
        }
    }
}
