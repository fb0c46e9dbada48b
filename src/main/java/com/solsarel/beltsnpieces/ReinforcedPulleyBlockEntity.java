/*
 * Runs one endpoint of a long belt between two pulley blocks, built on Create's kinetic block
 * entity. The two endpoints point at each other through `peer`. The `controller` end owns the
 * path, cargo, span blocks, casing, colour and refund count, and its tick moves the cargo. Each
 * item that reaches an end is handed to another such pulley, to a Create belt input or to an item
 * inventory, or else it is dropped as an entity; items lying on the belt are picked up.
 * `ensureSurface` places span blocks along the path and `dismantle` removes them, refunds the
 * belts and turns the ends back into shafts. Saving uses `write`/`read`, while
 * `syncCargo`/`receiveCargo` send only the cargo, and the client smooths item positions and
 * remembers them across belt-to-belt transfers.
 */
package com.solsarel.beltsnpieces;

import com.simibubi.create.AllBlocks;
import com.simibubi.create.content.kinetics.base.IRotate;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.content.kinetics.belt.BeltBlock;
import com.simibubi.create.content.kinetics.belt.BeltBlockEntity;
import com.simibubi.create.content.kinetics.belt.BeltHelper;
import com.simibubi.create.content.kinetics.belt.behaviour.DirectBeltInputBehaviour;
import com.simibubi.create.content.kinetics.belt.transport.TransportedItemStack;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Vector3f;

public final class ReinforcedPulleyBlockEntity extends KineticBlockEntity {
  /**
   * Maximum number of cargo entries on one belt; `roomAt` and `collectDroppedItems` enforce it,
   * and the endpoint handler reports it as its slot count.
   */
  public static final int CAPACITY = 16;

  /**
   * Position of the other endpoint, or null when unlinked; nearly every method returns early on
   * null, and `other()` only accepts a peer whose own `peer` points back here.
   */
  public BlockPos peer;
  /**
   * True for the endpoint at the start of the path. Only that end advances cargo, builds the
   * surface and reports a velocity, and `path()` is always oriented from the controller to the
   * other end.
   */
  public boolean controller;
  /**
   * Game tick of the last `connect`, which drives the placement particles in `tick`.
   * `Long.MIN_VALUE` turns them off, and `read` falls back to it when the tag lacks the value.
   */
  public long placementTime = Long.MIN_VALUE;
  public Direction startDirection = Direction.EAST;
  public Direction endDirection = Direction.EAST;
  /**
   * Ranges over -1 to 15: `setBeltColor` rejects anything else and `read` clamps stored values
   * into that range.
   */
  private int beltColor = -1;
  /**
   * Resolved through `BeltCasings` each time it is read, so an id that no longer resolves simply
   * reads as no casing.
   */
  private ResourceLocation casingId;
  /**
   * Reads this entity's own id and returns null when it is unknown or its material reports itself
   * unavailable.
   */
  public BeltCasings.Material casing() {
    var found = BeltCasings.find(casingId);
    return found == null || !found.available() ? null : found;
  }
  public boolean hasCasing() { return casing() != null; }
  /**
   * Writes to the controller end, not necessarily this one. Returns false when there is no linked
   * root, when the id is unchanged, or when a non-null id does not resolve to an available
   * material. A null id is accepted and clears the casing. On the client it returns true without
   * changing anything, and the server performs the write and sends the update.
   */
  public boolean setCasing(ResourceLocation id) {
    var owner = root();
    var found = BeltCasings.find(id);
    if (owner == null || owner.peer == null || Objects.equals(owner.casingId, id)
        || (id != null && (found == null || !found.available()))) return false;
    if (!owner.level.isClientSide) { owner.casingId = id; owner.setChanged(); owner.sendData(); }
    return true;
  }

  public int beltColor() { return beltColor; }

  /**
   * Works like `setCasing`: the change goes to the root, values outside -1..15 or equal to the
   * current colour return false, and only the server mutates the field.
   */
  public boolean setBeltColor(int color) {
    var owner = root();
    if (owner == null || owner.peer == null || color < -1 || color > 15
        || owner.beltColor == color) return false;
    if (!owner.getLevel().isClientSide) { owner.beltColor = color; owner.setChanged(); owner.sendData(); }
    return true;
  }
  /**
   * Shape parameters passed into every `BeltPath`; `read` clamps them to 0..3 and 0..4.
   */
  public int curveStyle;
  public int pathRevision;
  /**
   * Base elevation control of the path. `read` clamps the center to 0..1 and the height to -4..4
   * and replaces non-finite values with .5 and 0.
   */
  public double elevationCenter = .5;
  public double elevationHeight;
  /**
   * Additional elevation controls. New ones are capped by the configured maximum in
   * `adjustElevation`, and `read` keeps at most the absolute maximum. The list object is final, so
   * changes replace its contents.
   */
  public final List<BeltElevation.Control> elevationEdits = new ArrayList<>();
  /**
   * Rotation multiplier passed to the peer, either 1 or -1; `connect` computes it and `read`
   * normalises any stored value to these two.
   */
  public int ratio = 1;
  /**
   * Number of belt items spent on this connection, returned by `dismantle` and reset to 0 there.
   */
  public int paidBelts;
  /**
   * Items on the belt. They are ticked only on the controller, and their `distance` is measured in
   * blocks from the path start.
   */
  public final List<Cargo> cargo = new ArrayList<>();
  /**
   * Built lazily by `path()`. Every change to peer, orientation, curve or elevation fields must
   * null it, or the old geometry keeps being used.
   */
  private BeltPath cachedPath;
  /**
   * Client-side scroll offset that grows by `velocity()` each tick. The previous value is kept so
   * that `textureTravel(partialTick)` can interpolate between ticks.
   */
  private double previousTextureTravel, textureTravel;
  /**
   * `dismantling` is set while blocks are being replaced or removed, so that `dismantle` and
   * `removeFromSpan` return at once instead of tearing the belt down mid-operation. `surfaceBuilt`
   * records that `ensureSurface` has finished at least once.
   */
  private boolean dismantling, surfaceBuilt;
  public double textureTravel(float partialTick) { return previousTextureTravel + (textureTravel
      - previousTextureTravel) * partialTick; }
  /**
   * Cells where an existing compatible block stands in for a span block. While it is non-empty,
   * elevation reshaping is refused.
   */
  private final Set<BlockPos> sharedSurface = new HashSet<>();
  /**
   * A surface built while `surfaceVersion` was lower than this counts as legacy. Its cells are
   * computed by `legacySurface()` and replaced by `ensureSurface` on its next run.
   */
  private static final int SURFACE_VERSION = 1;
  private int surfaceVersion;
  /**
   * Cache for `legacySurface()`; `connect`, `read` and a finished migration reset it to null.
   */
  private BeltSurface legacySurface;

  /**
   * Stores an immutable copy so a caller's mutable position cannot change the set later; it marks
   * the entity dirty only when the position was new.
   */
  public void markSharedSurface(BlockPos pos) {
    if (sharedSurface.add(pos.immutable())) setChanged();
  }

  /**
   * Rebuilds the old surface layout through the shorter `BeltPath` constructor, using the same
   * start/end orientation as `path()`.
   */
  private BeltSurface legacySurface() {
    if (legacySurface == null) {
      legacySurface = new BeltPath(controller ? worldPosition : peer,
          controller ? peer : worldPosition, startDirection, endDirection, .32).surface();
    }
    return legacySurface;
  }

  /**
   * Includes the legacy cells while a migration is pending, so `dismantle` also removes span
   * blocks the old layout placed.
   */
  private Set<BlockPos> managedSurfacePositions() {
    var positions = new HashSet<>(path().surface().cells.keySet());
    if (surfaceBuilt && surfaceVersion < SURFACE_VERSION) positions.addAll(legacySurface().cells.keySet());
    return positions;
  }

  /**
   * Reports whether a cell belongs to this belt's current surface, or to its legacy surface while
   * a migration is pending; it is always false when unlinked.
   */
  public boolean ownsSurfacePosition(BlockPos pos) {
    return peer != null && (path().surface().cells.containsKey(pos) || surfaceBuilt
        && surfaceVersion < SURFACE_VERSION && legacySurface().cells.containsKey(pos));
  }

  /**
   * Dry-run of `applyElevation` that changes nothing, for showing a preview. Unlike
   * `applyElevation`, it also checks the edit count itself and does not require the server side.
   */
  public boolean canPreviewReshape(Player player, BeltPath next) {
    if (!controller || peer == null || level == null || !routeLoaded() || other() == null
        || !sharedSurface.isEmpty() || elevationEdits.size() >= BeltsNPiecesConfig.maxBeltAdjustments()
        || next.length > ReinforcedBeltItem.maxLength() || next.length < 1.0e-6
        || !BeltGeometryValidation.returnRunDoesNotFold(next)) return false;
    var previous = path();
    return canReshape(player, previous, next, reshapePositions(previous, next));
  }

  /**
   * Union of old and new cells, so checks and rollback cover both cells being freed and cells
   * being claimed.
   */
  private static Set<BlockPos> reshapePositions(BeltPath previous, BeltPath next) {
    var positions = new HashSet<>(previous.surface().cells.keySet());
    positions.addAll(next.surface().cells.keySet());
    return positions;
  }

  /**
   * Every touched cell must be loaded, inside build height and both interactable and usable by the
   * player. Cells kept from the old path must still hold this pair's span, and cells that are new
   * must be air. Cargo is then rescaled to the new length, and neighbours must stay about 0.7
   * apart. For example, going from length 10 to 5 turns items at 2 and 3 into 1 and 1.5, a gap of
   * 0.5, so the reshape fails.
   */
  private boolean canReshape(Player player, BeltPath previous, BeltPath next,
      Set<BlockPos> positions) {
    var oldCells = previous.surface().cells;
    var newCells = next.surface().cells;
    for (var pos : positions) {
      if (!level.hasChunkAt(pos) || level.isOutsideBuildHeight(pos)
          || !level.mayInteract(player, pos)
          || !player.mayUseItemAt(pos, Direction.UP, player.getMainHandItem())) return false;
      if (oldCells.containsKey(pos) && (!(level.getBlockEntity(pos)
          instanceof ReinforcedBeltSpanBlockEntity span) || !span.belongsTo(worldPosition, peer)))
        return false;
      if (newCells.containsKey(pos) && !oldCells.containsKey(pos)
          && !level.getBlockState(pos).isAir()) return false;
    }
    var sorted = cargo.stream().map(c -> c.distance / previous.length * next.length)
        .sorted().toList();
    for (int i = 1; i < sorted.size(); i++) {
      // Just under the 0.7 spacing that `roomAt` uses, so rounding from the rescale does not
      // reject spacing that was valid before.
      if (sorted.get(i) - sorted.get(i - 1) < 0.6999999) return false;
    }
    return true;
  }

  /**
   * Rejects non-finite values, centers outside (0.02, 0.98), heights beyond ±4 and horizontal
   * offsets longer than 4 blocks. The new control is added to a copy, so a failed apply leaves
   * `elevationEdits` untouched.
   */
  public boolean adjustElevation(Player player, double center, double height, double x, double z) {
    if (!player.mayBuild() || !Double.isFinite(center) || center <= .02 || center >= .98
        || !Double.isFinite(height) || Math.abs(height) > 4.0 || !Double.isFinite(x)
        || !Double.isFinite(z) || Math.hypot(x, z) > 4.000001) return false;
    if (elevationEdits.size() >= BeltsNPiecesConfig.maxBeltAdjustments()) return false;
    var edits = new ArrayList<BeltElevation.Control>(elevationEdits);
    edits.add(new BeltElevation.Control(center, height, x, z));
    return applyElevation(player, elevationCenter, elevationHeight, edits);
  }

  /**
   * Applies the new shape as a transaction on the server controller. It places missing spans,
   * copies the elevation to both ends, configures every span, removes cells that fell out and
   * rescales the cargo. Any early `return false` or exception goes through the `finally` block,
   * which restores the old fields, the old block states and the old span configuration.
   */
  private boolean applyElevation(Player player, double baseCenter, double baseHeight,
      List<BeltElevation.Control> edits) {
    if (!controller || peer == null || level == null || level.isClientSide || !routeLoaded()
        || other() == null || !sharedSurface.isEmpty()) return false;
    var previous = path();
    var target = other();
    var next = new BeltPath(worldPosition, peer, startDirection, endDirection,
        curveStyle, pathRevision, baseCenter, baseHeight, edits);
    if (next.length > ReinforcedBeltItem.maxLength() || next.length < 1.0e-6
        || !BeltGeometryValidation.returnRunDoesNotFold(next)) return false;
    var oldCells = previous.surface().cells;
    var newCells = next.surface().cells;
    var positions = reshapePositions(previous, next);
    if (!canReshape(player, previous, next, positions)) return false;
    // Snapshot of every touched block, used only by the rollback below.
    var original = new HashMap<BlockPos, BlockState>();
    for (var pos : positions) original.put(pos, level.getBlockState(pos));
    var oldEdits = new ArrayList<>(elevationEdits);
    double oldCenter = elevationCenter, oldHeight = elevationHeight;
    boolean success = false;
    // Keeps `removeFromSpan`/`dismantle` inert while blocks change, so removing an old span cannot
    // tear down the whole belt.
    dismantling = true;
    try {
      // Places spans only in cells the old path lacked, and confirms that a span entity exists at
      // every new cell before any state changes.
      for (var entry : newCells.entrySet()) {
        var pos = entry.getKey();
        if (!oldCells.containsKey(pos) && !level.setBlock(pos,
            BeltsNPieces.SPAN.get().defaultBlockState(), Block.UPDATE_ALL)) return false;
        if (!(level.getBlockEntity(pos) instanceof ReinforcedBeltSpanBlockEntity)) return false;
      }
      // The controller caches the freshly built path. The peer gets null and rebuilds its own copy
      // from the copied fields on the next `path()` call.
      setElevation(baseCenter, baseHeight, edits, next);
      target.setElevation(baseCenter, baseHeight, edits, null);
      // The first loop has already confirmed that a span entity exists at each of these cells.
      for (var entry : newCells.entrySet()) {
        ((ReinforcedBeltSpanBlockEntity) level.getBlockEntity(entry.getKey()))
            .configure(worldPosition, peer, entry.getValue());
      }
      for (var pos : oldCells.keySet()) {
        if (!newCells.containsKey(pos) && !level.removeBlock(pos, false)) return false;
      }
      // Keeps each item at the same fraction of the belt: at length 8 going to 12, an item at 4
      // moves to 6. Setting `previous` too stops client interpolation from drawing a jump.
      for (var c : cargo) {
        c.distance = c.distance / previous.length * next.length;
        c.previous = c.distance;
      }
      setChanged();
      sendData();
      target.setChanged();
      target.sendData();
      success = true;
      return true;
    } finally {
      // Writes back only blocks whose state differs, then reconfigures spans on old cells with
      // their original cell data.
      if (!success) {
        setElevation(oldCenter, oldHeight, oldEdits, previous);
        target.setElevation(oldCenter, oldHeight, oldEdits, null);
        for (var pos : positions) {
          if (!level.getBlockState(pos).equals(original.get(pos)))
            level.setBlock(pos, original.get(pos), Block.UPDATE_ALL);
          if (oldCells.containsKey(pos)
              && level.getBlockEntity(pos) instanceof ReinforcedBeltSpanBlockEntity span)
            span.configure(worldPosition, peer, oldCells.get(pos));
        }
      }
      dismantling = false;
    }
  }

  /**
   * Replaces the list contents rather than the list. Passing null as the path forces `path()` to
   * rebuild.
   */
  private void setElevation(double center, double height,
      List<BeltElevation.Control> edits, BeltPath path) {
    elevationCenter = center;
    elevationHeight = height;
    elevationEdits.clear();
    elevationEdits.addAll(edits);
    cachedPath = path;
    invalidateRenderBoundingBox();
  }
  /**
   * Each endpoint has its own handler, and each handler finds the controller through `root()` on
   * every call.
   */
  private final EndpointHandler handler = new EndpointHandler();

  /**
   * Last client-side render position of a cargo id on the belt at `owner`, so a belt that receives
   * the item can start its animation where the sender left off.
   */
  private record VisualTransfer(BlockPos owner, Vec3 position, Vec3 previous, long tick) {}
  /**
   * Keyed weakly by level, so memories of unloaded levels can be collected; `rememberVisuals`
   * drops entries older than 40 ticks.
   */
  private static final Map<Level, Map<UUID, VisualTransfer>> VISUAL_TRANSFERS = new WeakHashMap<>();

  /**
   * One stack riding the belt. `distance` may go below 0 or beyond the path length while the item
   * enters or leaves. `previous` is last tick's distance, the visual fields hold the client's
   * smoothed copy, and `id` is carried across transfers between belts.
   */
  public static final class Cargo {
    public ItemStack stack;
    public double distance;
    public double previous;
    public double visualDistance;
    public double visualPrevious;
    public double sideOffset;
    public UUID id = UUID.randomUUID();
    public int angle;
    /**
     * Belt heading at the moment the item was created; `cargoAngle` adds the heading change since
     * then to `angle`.
     */
    public double referenceHeading;

    /**
     * Takes the angle that Create's `TransportedItemStack` assigns to a new stack.
     */
    public Cargo(ItemStack stack, double distance) {
      this(stack, distance, new TransportedItemStack(stack).angle);
    }

    public Cargo(ItemStack stack, double distance, int angle) {
      this.stack = stack;
      this.distance = distance;
      this.previous = distance;
      this.visualDistance = distance;
      this.visualPrevious = distance;
      this.angle = angle;
    }
  }

  /**
   * Heading in degrees in the horizontal plane: east gives 0 and north (z = -1) gives 90. At or
   * beyond the ends it uses the end direction; otherwise it takes a central difference over 0.05
   * blocks of the path.
   */
  public static double beltHeading(BeltPath path, double distance) {
    Vec3 tangent;
    if (distance <= 0.0) tangent = Vec3.atLowerCornerOf(path.startDirection.getNormal());
    else if (distance >= path.length)
      tangent = Vec3.atLowerCornerOf(path.endDirection.getNormal());
    else tangent = path.atDistance(Math.min(path.length, distance + .025))
        .subtract(path.atDistance(Math.max(0.0, distance - .025)));
    return Math.toDegrees(Math.atan2(-tangent.z, tangent.x));
  }

  /**
   * Turns the item with the belt: angle 30 with reference heading 0, at a point where the belt
   * heads 90, renders at 120.
   */
  public static float cargoAngle(BeltPath path, Cargo item, double distance) {
    return (float) (item.angle + beltHeading(path, distance) - item.referenceHeading);
  }

  /**
   * Records the heading at the entry distance, so the item's rotation stays relative to where it
   * joined.
   */
  private Cargo newCargo(ItemStack stack, double distance, int angle) {
    var item = new Cargo(stack, distance, angle);
    item.referenceHeading = beltHeading(path(), distance);
    return item;
  }

  private Cargo newCargo(ItemStack stack, double distance) {
    return newCargo(stack, distance, new TransportedItemStack(stack).angle);
  }

  public ReinforcedPulleyBlockEntity(BlockPos pos, BlockState state) {
    super(BeltsNPieces.PULLEY_ENTITY.get(), pos, state);
  }

  /**
   * Funnels may attach only while linked. Insertion is allowed only for the direction this
   * endpoint accepts, and any other direction gets its stack back unchanged.
   */
  @Override
  public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
    super.addBehaviours(behaviours);
    behaviours.add(ReinforcedBeltProcessing.handler(this));
    behaviours.add(new DirectBeltInputBehaviour(this)
        .allowingBeltFunnelsWhen(() -> peer != null)
        .onlyInsertWhen(this::acceptsBeltDirection)
        .setInsertionHandler((stack, direction, simulate) ->
            acceptsBeltDirection(direction)
                ? handler.insertTransported(stack, direction, simulate)
                : stack.stack));
  }

  /**
   * `direction` is the item's direction of travel. The controller accepts items moving along
   * `startDirection` into the start, and the other end accepts items moving against `endDirection`
   * into the end.
   */
  private boolean acceptsBeltDirection(Direction direction) {
    return peer != null && direction == (controller ? startDirection : endDirection.getOpposite());
  }

  public IItemHandler itemHandler() { return handler; }

  /**
   * Called on each endpoint with the same path; `other()` only works once both ends point at each
   * other. It copies orientation and elevation from the path and resets surface state so the next
   * `ensureSurface` builds fresh. It then detaches from the kinetic network and sets
   * `updateSpeed`, so rotation propagates again, now including the peer.
   */
  public void connect(ReinforcedPulleyBlockEntity other, boolean isController,
      BeltPath path, int paid) {
    peer = other.getBlockPos().immutable();
    controller = isController;
    placementTime = level.getGameTime();
    surfaceBuilt = false;
    sharedSurface.clear();
    surfaceVersion = SURFACE_VERSION;
    legacySurface = null;
    startDirection = path.startDirection;
    endDirection = path.endDirection;
    curveStyle = path.curveStyle;
    pathRevision = path.pathRevision;
    paidBelts = paid;
    elevationCenter = path.elevationCenter;
    elevationHeight = path.elevationHeight;
    elevationEdits.clear();
    elevationEdits.addAll(path.elevationEdits);
    // The axes are always read as controller-then-other, whichever end runs this, so both ends get
    // the same `ratio`.
    var startAxis = (isController ? getBlockState() : other.getBlockState())
        .getValue(ReinforcedPulleyBlock.AXIS);
    var endAxis = (isController ? other.getBlockState() : getBlockState())
        .getValue(ReinforcedPulleyBlock.AXIS);
    ratio = BeltPath.driveSign(startAxis, startDirection)
        * BeltPath.driveSign(endAxis, endDirection);
    cachedPath = null;
    invalidateRenderBoundingBox();
    setChanged();
    notifyUpdate();
    detachKinetics();
    updateSpeed = true;
    level.invalidateCapabilities(worldPosition);
    BeltFunnelConnections.refresh(this);
  }

  /**
   * Returns null unless the peer's chunk is loaded, it holds a pulley and that pulley points back
   * here; a half-linked pair therefore looks broken from either side.
   */
  public ReinforcedPulleyBlockEntity other() {
    return level != null && peer != null && level.hasChunkAt(peer)
        && level.getBlockEntity(peer) instanceof ReinforcedPulleyBlockEntity b
            && worldPosition.equals(b.peer) ? b : null;
  }

  /**
   * Null on the non-controller end when its peer is unloaded or does not point back.
   */
  public ReinforcedPulleyBlockEntity root() { return controller ? this : other(); }

  /**
   * Both ends build the same path from controller to peer, so either end can answer geometry
   * queries.
   */
  public BeltPath path() {
    if (peer == null) return null;
    if (cachedPath == null) cachedPath = new BeltPath(controller ? worldPosition : peer,
        controller ? peer : worldPosition, startDirection, endDirection, curveStyle,
        pathRevision, elevationCenter, elevationHeight, elevationEdits);
    return cachedPath;
  }

  /**
   * Distance per tick along the path. It is nonzero only on the controller and zero while
   * overstressed; a speed of 32 with drive sign 1 gives 32/480, about 0.067 blocks per tick.
   */
  public double velocity() {
    return !controller || isOverStressed() ? 0
        : getSpeed() / 480.0 * BeltPath.driveSign(
            getBlockState().getValue(ReinforcedPulleyBlock.AXIS), startDirection);
  }

  /**
   * Each endpoint reports a fixed stress of 1, and it stores the value in `lastStressApplied` as
   * well.
   */
  @Override
  public float calculateStressApplied() { this.lastStressApplied = 1; return 1; }

  /**
   * Adds the peer as a kinetic neighbour, so the network reaches the far end of the belt.
   */
  @Override
  public List<BlockPos> addPropagationLocations(IRotate block, BlockState state,
      List<BlockPos> neighbours) {
    if (peer != null) neighbours.add(peer);
    return super.addPropagationLocations(block, state, neighbours);
  }

  /**
   * Only counts when both ends name each other as peer.
   */
  public boolean isCustomConnection(KineticBlockEntity target, BlockState state,
      BlockState otherState) {
    return peer != null && peer.equals(target.getBlockPos())
        && target instanceof ReinforcedPulleyBlockEntity b && worldPosition.equals(b.peer);
  }

  /**
   * Passes `ratio` across the belt link; -1 makes the far pulley spin the other way.
   */
  @Override
  public float propagateRotationTo(KineticBlockEntity target, BlockState from,
      BlockState to, BlockPos diff, boolean shafts, boolean cogs) {
    return isCustomConnection(target, from, to) ? ratio
        : super.propagateRotationTo(target, from, to, diff, shafts, cogs);
  }

  /**
   * True only when the peer's chunk and every chunk the route crosses are loaded. Callers use it
   * to avoid loading or editing chunks mid-route.
   */
  public boolean routeLoaded() {
    if (peer == null || level == null || !level.hasChunkAt(peer)) return false;
    for (long chunk : path().routeChunks())
      if (!level.hasChunk(ChunkPos.getX(chunk), ChunkPos.getZ(chunk))) return false;
    return true;
  }

  /**
   * A cell is placeable when it already holds this pair's span, when an existing block is
   * compatible as a shared surface, or when it is replaceable, holds no fluid and has no block
   * entity. A span owned by another belt always fails.
   */
  public static boolean canPlaceSurface(Level level, BlockPos pos, BlockPos owner,
      BlockPos target, BeltSurface.Cell cell) {
    if (level.getBlockState(pos).is(BeltsNPieces.SPAN.get()))
      return level.getBlockEntity(pos)
          instanceof ReinforcedBeltSpanBlockEntity span && span.belongsTo(owner, target);
    if (SharedBeltSpace.compatible(level, pos, level.getBlockState(pos), cell)) return true;
    return level.getBlockState(pos).canBeReplaced() && level.getFluidState(pos).isEmpty()
        && level.getBlockEntity(pos) == null;
  }

  /**
   * Runs on the server controller in one of three modes. A built, current surface is only
   * verified. A built legacy surface is verified against its old cells and then rebuilt. An
   * unbuilt surface is validated completely and then placed. It returns false, leaving things as
   * they are, when a chunk is unloaded or a cell is blocked.
   */
  public boolean ensureSurface() {
    if (!controller || peer == null || level == null || level.isClientSide) return false;
    Map<BlockPos, BeltSurface.Cell> cells = path().surface().cells;
    boolean migrating = surfaceBuilt && surfaceVersion < SURFACE_VERSION;
    if (surfaceBuilt) {
      Map<BlockPos, BeltSurface.Cell> existing = migrating
          ? legacySurface().cells : cells;
      // Checks every cell's chunk first, so a partly loaded surface is never judged broken.
      for (var pos : existing.keySet()) if (!level.hasChunkAt(pos)) return false;
      for (var pos : existing.keySet()) {
        // A shared cell stays shared while its block is compatible. If a span of this belt now
        // stands there it becomes owned. If it has become empty, a span is placed and configured.
        // Anything else stops the check without tearing down.
        if (sharedSurface.contains(pos)) {
          if (SharedBeltSpace.compatible(level, pos, level.getBlockState(pos), existing.get(pos)))
            continue;
          if (level.getBlockEntity(pos) instanceof ReinforcedBeltSpanBlockEntity span
              && span.belongsTo(worldPosition, peer)) { sharedSurface.remove(pos); setChanged(); continue; }
          if (level.getBlockState(pos).canBeReplaced() && level.getFluidState(pos).isEmpty()
              && level.getBlockEntity(pos) == null) {
            if (!level.setBlock(pos, BeltsNPieces.SPAN.get().defaultBlockState(),
                Block.UPDATE_ALL)
                || !(level.getBlockEntity(pos) instanceof
                    ReinforcedBeltSpanBlockEntity restored))
              return false;
            restored.configure(worldPosition, peer, existing.get(pos));
            sharedSurface.remove(pos);
            setChanged();
            continue;
          }
          return false;
        }
        // An owned cell that lost its span, or holds another belt's span, breaks the belt:
        // `removeFromSpan` dismantles it and turns this end into a shaft.
        if (!level.getBlockState(pos).is(BeltsNPieces.SPAN.get())
            || !(level.getBlockEntity(pos) instanceof ReinforcedBeltSpanBlockEntity span)
            || !span.belongsTo(worldPosition, peer)) {
          removeFromSpan();
          return false;
        }
      }
      if (!migrating) return true;
    }
    // Validate first so an occupied position cannot leave a partial bridge behind.
    for (var pos : cells.keySet())
      if (!level.hasChunkAt(pos) || level.isOutsideBuildHeight(pos)
          || !canPlaceSurface(level, pos, worldPosition, peer, cells.get(pos)))
        return false;
    // Placement pass: compatible blocks are recorded as shared, this pair's existing spans are
    // kept, and other cells get a new configured span.
    for (var entry : cells.entrySet()) {
      var pos = entry.getKey();
      if (SharedBeltSpace.compatible(level, pos, level.getBlockState(pos), entry.getValue())) {
        markSharedSurface(pos);
        continue;
      }
      if (level.getBlockEntity(pos) instanceof ReinforcedBeltSpanBlockEntity span
          && span.belongsTo(worldPosition, peer)) {
        // During migration, existing spans receive the new layout's cell data.
        if (migrating) span.configure(worldPosition, peer, entry.getValue());
        continue;
      }
      if (!level.setBlock(pos, BeltsNPieces.SPAN.get().defaultBlockState(),
          Block.UPDATE_ALL)
          || !(level.getBlockEntity(pos) instanceof ReinforcedBeltSpanBlockEntity span))
        return false;
      span.configure(worldPosition, peer, entry.getValue());
    }
    // Removes only old cells the new layout no longer uses, and only where they still hold this
    // pair's span; `dismantling` keeps those removals from tearing down the belt.
    if (migrating) {
      dismantling = true;
      try {
        for (var pos : legacySurface().cells.keySet()) {
          if (!cells.containsKey(pos)
              && level.getBlockState(pos).is(BeltsNPieces.SPAN.get())
              && level.getBlockEntity(pos) instanceof ReinforcedBeltSpanBlockEntity span
              && span.belongsTo(worldPosition, peer))
            level.removeBlock(pos, false);
        }
      } finally { dismantling = false; }
    }
    surfaceBuilt = true;
    surfaceVersion = SURFACE_VERSION;
    legacySurface = null;
    setChanged();
    return true;
  }

  /**
   * Same as the player variant, but refunds are dropped in the world.
   */
  public void removeFromSpan() { removeFromSpan(null); }

  /**
   * Dismantles the belt, with refunds going to `player` when one is given, then turns this
   * endpoint back into a Create shaft on the same axis. It does nothing on the client or while
   * already dismantling.
   */
  public void removeFromSpan(Player player) {
    if (dismantling || level == null || level.isClientSide) return;
    dismantle(player);
    level.setBlock(worldPosition, AllBlocks.SHAFT.getDefaultState()
        .setValue(ReinforcedPulleyBlock.AXIS, getBlockState().getValue(ReinforcedPulleyBlock.AXIS)),
        Block.UPDATE_ALL);
  }

  @Override
  public void tick() {
    super.tick();
    // Updated before any early return, so an idle belt interpolates to a standstill rather than
    // repeating the last step.
    previousTextureTravel = textureTravel;
    if (peer == null || level == null) return;
    if (!level.isClientSide && level.getGameTime() % 20 == 0) BeltFunnelConnections.refresh(this);
    // Periodically recover connector endpoints whose partner block disappeared.
    if (!level.isClientSide && level.getGameTime() % 20 == 0 && level.hasChunkAt(peer)
        && other() == null) {
      dismantle();
      level.setBlock(worldPosition, AllBlocks.SHAFT.getDefaultState()
          .setValue(ReinforcedPulleyBlock.AXIS, getBlockState().getValue(ReinforcedPulleyBlock.AXIS)),
          Block.UPDATE_ALL);
      return;
    }
    if (!controller || !routeLoaded() || other() == null) return;
    if (!level.isClientSide && level.getGameTime() % 20 == 0) {
      ensureSurface();
      // `ensureSurface` can end in `removeFromSpan`, which clears `peer`; the tick must stop then.
      if (peer == null) return;
    }
    var p = path();
    double speed = velocity();
    // Play placement particles and sounds piece by piece along the new belt.
    if (!level.isClientSide && placementTime != Long.MIN_VALUE) {
      long age = level.getGameTime() - placementTime;
      double rate = Math.max(1.0, p.length / 30.0);
      if (age > 0 && age <= Math.ceil(p.length / rate)) {
        int before = (int) Math.floor(Math.min(p.length, (age - 1) * rate));
        int after = (int) Math.ceil(Math.min(p.length, Math.floor(age * rate)));
        for (int piece = before; piece < after; piece++) {
          var point = p.atDistance(Math.min(p.length, piece + .5));
          ((ServerLevel) level).sendParticles(
              new DustParticleOptions(new Vector3f(.35f, .9f, .55f), .5f),
              point.x, point.y + .08, point.z, 2, .12, .035, .12, .01);
          level.playSound(null, point.x, point.y, point.z, SoundEvents.CHAIN_PLACE,
              SoundSource.BLOCKS, .16f, 1.25f + level.random.nextFloat() * .2f);
        }
      }
    }
    if (level.isClientSide) textureTravel += speed;
    // Remember last tick's positions for interpolation.
    for (var c : cargo) {
      c.previous = c.distance;
      if (level.isClientSide) c.visualPrevious = c.visualDistance;
    }
    // A stopped belt still runs stationary processing, client smoothing and item pickup, but moves
    // nothing.
    if (Math.abs(speed) < 1.0e-7) {
      if (!level.isClientSide) ReinforcedBeltProcessing.stationary(this);
      if (level.isClientSide) smoothCargo();
      if (!level.isClientSide && collectDroppedItems()) { setChanged(); syncCargo(); }
      return;
    }

    BeltRiding.carry(this, speed);
    // Orders items front-first in the direction of travel, so each item is advanced after the one
    // ahead of it and can use that item's position as `leader`; ties are broken by processing
    // priority.
    Comparator<Cargo> order = speed > 0
        ? Comparator.<Cargo>comparingDouble(c -> c.distance).reversed()
        : Comparator.comparingDouble(c -> c.distance);
    cargo.sort(order.thenComparingInt(BeltProcessingQueue::priority));
    // The side the cargo leaves from follows the sign of the speed: the peer's side when moving
    // forward, and the side before the start when moving backward.
    Direction outputDirection = speed > 0 ? endDirection : startDirection.getOpposite();
    BlockPos outputPos = (speed > 0 ? peer : worldPosition).relative(outputDirection);
    boolean createReceiver = level.hasChunkAt(outputPos)
        && level.getBlockEntity(outputPos) instanceof BeltBlockEntity;
    // Items travel half a block further before handing off to a Create belt.
    double exitDistance = createReceiver ? .5 : 0;
    // Infinity means nothing is ahead of the first item.
    double leader = speed > 0 ? Double.POSITIVE_INFINITY : Double.NEGATIVE_INFINITY;
    boolean removed = false;
    // Iterates over a copy because items are removed from `cargo` inside the loop.
    for (var c : List.copyOf(cargo)) {
      // The new distance comes from the speed, the position of the item ahead and the path length.
      double next = BeltProcessingQueue.advance(c, speed, leader, p.length);
      c.distance = next;
      boolean heldByMachine = ReinforcedBeltProcessing.advance(this, c, speed);
      if (c.stack.isEmpty()) { cargo.remove(c); removed = true; continue; }
      // An item held by a machine still blocks the items behind it.
      if (heldByMachine) { leader = c.distance; continue; }
      boolean heldByFunnel = BeltFunnelInteraction.collect(this, c, speed);
      if (c.stack.isEmpty()) { cargo.remove(c); removed = true; continue; }
      leader = c.distance;
      // Only the server hands items off, and only once an item passes the end by `exitDistance`,
      // within a 1e-6 tolerance. After a successful output, `leader` resets because the item that
      // left no longer blocks the next one.
      if (!heldByFunnel && !level.isClientSide && (speed > 0
          ? next >= p.length + exitDistance - 1.0e-6
          : next <= -exitDistance + 1.0e-6) && output(c, speed > 0)) {
        cargo.remove(c); removed = true;
        leader = speed > 0 ? Double.POSITIVE_INFINITY : Double.NEGATIVE_INFINITY;
      }
    }
    // The server marks the entity dirty while any cargo remains. It syncs at once after a removal
    // or pickup, and otherwise every 5 ticks while items are moving.
    if (level.isClientSide) smoothCargo();
    if (!level.isClientSide) {
      boolean collected = collectDroppedItems();
      if (removed || collected || !cargo.isEmpty()) setChanged();
      if (removed || collected || (!cargo.isEmpty() && level.getGameTime() % 5 == 0)) syncCargo();
    }
  }

  /**
   * Moves the visual position by the server's last step, then closes a quarter of the remaining
   * gap. Visual 4.0 with distance 5.1 and previous 5.0 predicts 4.1 and settles at 4.35.
   */
  private void smoothCargo() {
    for (var c : cargo) {
      double predicted = c.visualDistance + (c.distance - c.previous);
      c.visualDistance = predicted + (c.distance - predicted) * .25;
    }
    rememberVisuals();
  }

  /**
   * Client only: after pruning entries older than 40 ticks, it stores every item's current and
   * previous render position by id, so a receiving belt can pick them up.
   */
  private void rememberVisuals() {
    if (level == null || !level.isClientSide || path() == null) return;
    long tick = level.getGameTime();
    var memories = VISUAL_TRANSFERS.computeIfAbsent(level, k -> new HashMap<>());
    memories.entrySet().removeIf(entry -> tick - entry.getValue().tick() > 40);
    for (var c : cargo) {
      memories.put(c.id, new VisualTransfer(worldPosition,
          path().atExtendedDistance(c.visualDistance),
          path().atExtendedDistance(c.visualPrevious), tick));
    }
  }

  /**
   * Maps a remembered world position onto this path. Before the start it projects along
   * `startDirection`, clamped to -1..0; past the end it adds a projection along `endDirection`,
   * clamped to 0..1; otherwise it uses the nearest point on the path.
   */
  private double projectEntry(BeltPath path, Vec3 pos, double serverDistance) {
    if (serverDistance < 0) return Math.clamp(pos.subtract(path.start)
        .dot(Vec3.atLowerCornerOf(path.startDirection.getNormal())), -1.0, 0.0);
    if (serverDistance > path.length) return path.length + Math.clamp(pos.subtract(path.end)
        .dot(Vec3.atLowerCornerOf(path.endDirection.getNormal())), 0.0, 1.0);
    return path.nearestDistance(pos);
  }

  /**
   * Tries the receivers in order: another reinforced pulley, a Create belt input, an item
   * inventory on the facing side, and finally a dropped entity. It returns true only when the
   * whole stack has left, and any remainder stays in `c.stack`.
   */
  private boolean output(Cargo c, boolean atEnd) {
    BlockPos endpoint = atEnd ? peer : worldPosition;
    Direction direction = atEnd ? endDirection : startDirection.getOpposite();
    BlockPos destination = endpoint.relative(direction);
    // Keep the item on the belt while the output chunk is unloaded.
    if (!level.hasChunkAt(destination)) return false;
    if (level.getBlockEntity(destination) instanceof ReinforcedPulleyBlockEntity receiver) {
      // A pulley that does not accept this travel direction blocks the item rather than falling
      // through to the other receivers.
      if (!receiver.acceptsBeltDirection(direction)) return false;
      // A side offset is measured across its own belt's start-to-end direction, so it flips
      // where two belts meet end to end or start to start.
      c.stack = receiver.handler.insertFromReinforced(
          c.stack, Math.round(cargoAngle(path(), c, c.distance)), c.id,
          atEnd == receiver.controller ? c.sideOffset : -c.sideOffset, false);
      return c.stack.isEmpty();
    }
    DirectBeltInputBehaviour beltInput = BlockEntityBehaviour.get(level, destination,
        DirectBeltInputBehaviour.TYPE);
    if (beltInput != null) {
      if (!beltInput.canInsertFromSide(direction)) return false;
      TransportedItemStack transported = new TransportedItemStack(c.stack);
      transported.angle = Math.round(cargoAngle(path(), c, c.distance));
      Vec3 tangent = Vec3.atLowerCornerOf((atEnd ? path().endDirection : path().startDirection)
          .getNormal());
      // Converts the side offset to a world vector perpendicular to travel: heading east (1,0,0)
      // gives (0,0,-offset). Create's offset is then read from x or -z, depending on the receiving
      // belt's axis.
      Vec3 worldSide = new Vec3(tangent.z, 0, -tangent.x).scale(c.sideOffset);
      if (level.getBlockEntity(destination) instanceof BeltBlockEntity belt) {
        Direction facing = belt.getBlockState().getValue(BeltBlock.HORIZONTAL_FACING);
        transported.sideOffset = (float) (facing.getAxis() == Direction.Axis.Z
            ? worldSide.x : -worldSide.z);
      }
      c.stack = beltInput.handleInsertion(transported, direction, false);
      return c.stack.isEmpty();
    }
    // Fills slots in order until the stack is used up.
    IItemHandler inventory = level.getCapability(Capabilities.ItemHandler.BLOCK, destination,
        direction.getOpposite());
    if (inventory != null) {
      for (int i = 0; i < inventory.getSlots() && !c.stack.isEmpty(); i++)
        c.stack = inventory.insertItem(i, c.stack, false);
      return c.stack.isEmpty();
    }
    // Drop the item past the endpoint, launched along the belt's direction.
    var where = (atEnd ? path().end : path().start)
        .add(Vec3.atLowerCornerOf(direction.getNormal()).scale(.7)).add(0, .2, 0);
    var e = new ItemEntity(level, where.x, where.y, where.z, c.stack.copy());
    var route = path();
    // Samples at most half a block, and less on shorter belts.
    double sample = Math.min(.5, route.length);
    Vec3 tangent = atEnd
        ? route.atDistance(route.length).subtract(route.atDistance(route.length - sample))
        : route.atDistance(0).subtract(route.atDistance(sample));
    // Falls back to the exit direction when the sampled points coincide.
    if (tangent.lengthSqr() < 1.0e-8) tangent = Vec3.atLowerCornerOf(direction.getNormal());
    // Launch speed is at least .125, or the belt speed when faster, with a fixed upward .125.
    Vec3 launch = tangent.normalize().scale(Math.max(.125, Math.abs(velocity())))
        .add(0, .125, 0);
    e.setDeltaMovement(launch);
    e.hurtMarked = true;
    // Keep belts from picking the item straight back up.
    e.getPersistentData().putLong("BeltsNPiecesIgnoreUntil", level.getGameTime() + 30);
    e.setDefaultPickUpDelay();
    if (level.addFreshEntity(e)) { c.stack = ItemStack.EMPTY; return true; }
    return false;
  }

  /**
   * True when the belt is below `CAPACITY` and no item lies within 0.7 of `distance`.
   */
  private boolean roomAt(double distance) {
    return cargo.size() < CAPACITY && cargo.stream()
        .noneMatch(c -> Math.abs(c.distance - distance) < 0.7);
  }

  /**
   * Scans item entities near the path's bounds and skips falling-back entities that are rising or
   * still carry the ignore marker. It adds an item at its nearest path distance, then discards the
   * entity.
   */
  private boolean collectDroppedItems() {
    if (cargo.size() >= CAPACITY) return false;
    boolean collected = false;
    var p = path();
    for (var e : level.getEntitiesOfClass(ItemEntity.class, p.bounds.inflate(.2, .5, .2))) {
      if (!e.isAlive() || e.getItem().isEmpty() || e.getDeltaMovement().y > 0
          || e.getPersistentData().getLong("BeltsNPiecesIgnoreUntil") > level.getGameTime())
        continue;
      double distance = p.nearestDistance(e.position());
      var nearest = p.atDistance(distance);
      var box = e.getBoundingBox();
      double dx = Math.max(0, Math.max(box.minX - nearest.x, nearest.x - box.maxX));
      double dz = Math.max(0, Math.max(box.minZ - nearest.z, nearest.z - box.maxZ));
      // Only pick up items resting on the belt surface near this point.
      if (box.maxY < nearest.y - .12 || box.minY > nearest.y + .55
          || Math.hypot(dx, dz) > .4375 || !roomAt(distance)) continue;
      cargo.add(newCargo(e.getItem().copy(), distance));
      e.discard();
      collected = true;
    }
    return collected;
  }

  /**
   * Drops refunds in the world rather than giving them to a player.
   */
  public void dismantle() { dismantle(null); }

  /**
   * Works from either end: it finds the controller (`owner`), removes the spans it still owns,
   * refunds cargo and paid belts, and unlinks both ends. The remote end becomes a shaft here, but
   * this end's block is left for the caller to replace.
   */
  private void dismantle(Player player) {
    if (dismantling || level == null || level.isClientSide) return;
    dismantling = true;
    var remote = other();
    var owner = controller ? this : remote;
    if (owner != null) {
      owner.dismantling = true;
      for (var pos : owner.managedSurfacePositions()) {
        if (level.hasChunkAt(pos) && level.getBlockState(pos).is(BeltsNPieces.SPAN.get())
            && level.getBlockEntity(pos) instanceof ReinforcedBeltSpanBlockEntity span
            && span.belongsTo(owner.worldPosition, owner.peer))
          level.removeBlock(pos, false);
      }
      for (var c : owner.cargo)
        returnOrDrop(player, c.stack, owner.path().atDistance(c.distance));
      owner.cargo.clear();
      owner.casingId = null;
      // Refunds in full stacks: 70 belts with a maximum stack of 64 come back as 64 and 6.
      for (int remaining = owner.paidBelts; remaining > 0;) {
        int count = Math.min(remaining, BeltsNPieces.REINFORCED_BELT.get().getDefaultMaxStackSize());
        remaining -= count;
        returnOrDrop(player, new ItemStack(BeltsNPieces.REINFORCED_BELT.get(), count),
            Vec3.atCenterOf(worldPosition));
      }
      owner.paidBelts = 0;
      owner.setChanged();
    }
    detachKinetics();
    peer = null;
    cachedPath = null;
    setChanged();
    if (remote != null) {
      remote.detachKinetics();
      remote.peer = null;
      remote.cachedPath = null;
      remote.setChanged();
      level.setBlock(remote.worldPosition, AllBlocks.SHAFT.getDefaultState()
          .setValue(ReinforcedPulleyBlock.AXIS,
              remote.getBlockState().getValue(ReinforcedPulleyBlock.AXIS)), Block.UPDATE_ALL);
    }
    level.invalidateCapabilities(worldPosition);
  }

  /**
   * With a player, the stack goes back into their inventory; otherwise it drops at `pos`.
   */
  private void returnOrDrop(Player player, ItemStack stack, Vec3 pos) {
    if (player == null) drop(stack, pos);
    else player.getInventory().placeItemBackInInventory(stack.copy());
  }

  /**
   * The ignore marker stops a nearby belt from picking the drop straight back up.
   */
  private void drop(ItemStack stack, Vec3 pos) {
    if (stack.isEmpty()) return;
    var e = new ItemEntity(level, pos.x, pos.y, pos.z, stack.copy());
    e.getPersistentData().putLong("BeltsNPiecesIgnoreUntil", level.getGameTime() + 30);
    level.addFreshEntity(e);
  }

  /**
   * A controller renders its whole path with a one-block margin; the other end renders only its
   * own block.
   */
  @Override
  protected AABB createRenderBoundingBox() {
    return controller && path() != null ? path().bounds.inflate(1)
        : new AABB(worldPosition);
  }

  @Override
  protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
    super.write(tag, registries, clientPacket);
    tag.putLong("PlacementTime", placementTime);
    // Omitted when unlinked; `read` treats a missing Peer as null.
    if (peer != null) tag.putLong("Peer", peer.asLong());
    tag.putBoolean("Controller", controller);
    tag.putInt("StartDirection", startDirection.get3DDataValue());
    tag.putInt("EndDirection", endDirection.get3DDataValue());
    tag.putInt("BeltColor", beltColor);
    if (casingId != null) tag.putString("CasingId", casingId.toString());
    tag.putInt("CurveStyle", curveStyle);
    tag.putInt("PathRevision", pathRevision);
    tag.putDouble("ElevationCenter", elevationCenter);
    tag.putDouble("ElevationHeight", elevationHeight);
    // Stored as a list of compounds with Center, Height, X and Z, which `read` validates on load.
    ListTag bends = new ListTag();
    for (var edit : elevationEdits) {
      CompoundTag e = new CompoundTag();
      e.putDouble("Center", edit.center());
      e.putDouble("Height", edit.height());
      e.putDouble("X", edit.x());
      e.putDouble("Z", edit.z());
      bends.add(e);
    }
    tag.put("ElevationEdits", bends);
    tag.putInt("Ratio", ratio);
    tag.putInt("PaidBelts", paidBelts);
    tag.putBoolean("SurfaceBuilt", surfaceBuilt);
    tag.putInt("SurfaceVersion", surfaceVersion);
    tag.putLongArray("SharedSurface",
        sharedSurface.stream().mapToLong(BlockPos::asLong).toArray());
    // Shared with `syncCargo`, so a full save and a cargo-only packet use the same format.
    writeCargo(tag, registries);
  }

  /**
   * Skips empty stacks. `ReinforcedBeltProcessing.write` adds each item's processing state to its
   * tag.
   */
  private void writeCargo(CompoundTag tag, HolderLookup.Provider registries) {
    ListTag items = new ListTag();
    for (var c : cargo) {
      if (c.stack.isEmpty()) continue;
      var t = new CompoundTag();
      t.put("Stack", c.stack.save(registries));
      t.putDouble("Distance", c.distance);
      t.putUUID("Id", c.id);
      t.putInt("Angle", c.angle);
      t.putDouble("ReferenceHeading", c.referenceHeading);
      t.putDouble("SideOffset", c.sideOffset);
      ReinforcedBeltProcessing.write(c, t, registries);
      items.add(t);
    }
    tag.put("Cargo", items);
  }

  /**
   * Captures the old shape first so that `cachedPath` and the render box are reset only when
   * geometry actually changed; a plain cargo or colour update keeps the cached path.
   */
  @Override
  protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
    BlockPos oldPeer = peer;
    boolean oldController = controller;
    Direction oldStart = startDirection, oldEnd = endDirection;
    int oldStyle = curveStyle, oldRevision = pathRevision;
    double oldCenter = elevationCenter, oldHeight = elevationHeight;
    var oldEdits = List.copyOf(elevationEdits);
    super.read(tag, registries, clientPacket);
    placementTime = tag.contains("PlacementTime") ? tag.getLong("PlacementTime") : Long.MIN_VALUE;
    peer = tag.contains("Peer") ? BlockPos.of(tag.getLong("Peer")) : null;
    controller = tag.getBoolean("Controller");
    startDirection = Direction.from3DDataValue(tag.getInt("StartDirection"));
    endDirection = Direction.from3DDataValue(tag.getInt("EndDirection"));
    beltColor = tag.contains("BeltColor")
        ? Math.clamp(tag.getInt("BeltColor"), -1, 15) : -1;
    // Without CasingId, an integer CasingType maps 1 and 2 to the andesite and brass ids, and any
    // other value to no casing.
    if (tag.contains("CasingId")) casingId = ResourceLocation.tryParse(tag.getString("CasingId"));
    else casingId = switch (tag.getInt("CasingType")) {
      case 1 -> BeltCasings.ANDESITE;
      case 2 -> BeltCasings.BRASS;
      default -> null;
    };
    curveStyle = Math.clamp(tag.getInt("CurveStyle"), 0, 3);
    pathRevision = Math.clamp(tag.getInt("PathRevision"), 0, 4);
    double savedCenter = tag.contains("ElevationCenter")
        ? tag.getDouble("ElevationCenter") : .5;
    double savedHeight = tag.getDouble("ElevationHeight");
    elevationCenter = Double.isFinite(savedCenter) ? Math.clamp(savedCenter, 0.0, 1.0) : .5;
    elevationHeight = Double.isFinite(savedHeight) ? Math.clamp(savedHeight, -4.0, 4.0) : 0;
    elevationEdits.clear();
    var bends = tag.getList("ElevationEdits", Tag.TAG_COMPOUND);
    // Reads at most the absolute maximum number of edits and silently skips any edit outside the
    // ranges `adjustElevation` accepts.
    for (int i = 0; i < Math.min(BeltsNPiecesConfig.ABSOLUTE_MAX_BELT_ADJUSTMENTS, bends.size()); i++) {
      var e = bends.getCompound(i);
      double c = e.getDouble("Center"), h = e.getDouble("Height");
      double x = e.getDouble("X"), z = e.getDouble("Z");
      if (Double.isFinite(c) && c > 0 && c < 1 && Double.isFinite(h) && Math.abs(h) <= 4
          && Double.isFinite(x) && Double.isFinite(z) && Math.hypot(x, z) <= 4.000001)
        elevationEdits.add(new BeltElevation.Control(c, h, x, z));
    }
    // Any stored value other than -1 becomes 1.
    ratio = tag.getInt("Ratio") == -1 ? -1 : 1;
    paidBelts = Math.max(0, tag.getInt("PaidBelts"));
    boolean shapeChanged = !Objects.equals(oldPeer, peer) || oldController != controller
        || oldStart != startDirection || oldEnd != endDirection || oldStyle != curveStyle
        || oldRevision != pathRevision || Double.compare(oldCenter, elevationCenter) != 0
        || Double.compare(oldHeight, elevationHeight) != 0
        || !oldEdits.equals(elevationEdits);
    if (shapeChanged) {
      cachedPath = null;
      invalidateRenderBoundingBox();
    }
    surfaceBuilt = tag.getBoolean("SurfaceBuilt");
    // A missing value reads as 0, below `SURFACE_VERSION`, so an already built surface gets
    // migrated.
    surfaceVersion = tag.getInt("SurfaceVersion");
    legacySurface = null;
    sharedSurface.clear();
    for (long pos : tag.getLongArray("SharedSurface")) sharedSurface.add(BlockPos.of(pos));
    readCargo(tag, registries, clientPacket);
  }

  /**
   * Server only. Sends just the cargo list to players tracking this chunk, which is lighter than a
   * full block entity update.
   */
  void syncCargo() {
    if (level instanceof ServerLevel server) {
      var update = new CompoundTag();
      writeCargo(update, level.registryAccess());
      PacketDistributor.sendToPlayersTrackingChunk(server, new ChunkPos(worldPosition),
          new BeltCargoPayload(worldPosition, update));
    }
  }

  /**
   * Accepted only on a linked client controller, the only end that renders cargo.
   */
  public void receiveCargo(CompoundTag tag, HolderLookup.Provider registries) {
    if (level == null || !level.isClientSide || !controller || peer == null) return;
    readCargo(tag, registries, true);
  }

  /**
   * Rebuilds the list from the tag. For a client packet, items whose id is already shown keep
   * their visual positions. A new id that another belt rendered within the last 10 ticks and less
   * than 2 blocks away continues from that position. Any other new item outside the path gets its
   * previous visual position one tick's travel back, so it slides in.
   */
  private void readCargo(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
    var displayed = new HashMap<UUID, Cargo>();
    if (clientPacket) {
      rememberVisuals();
      for (var old : cargo) displayed.put(old.id, old);
    }
    cargo.clear();
    ListTag list = tag.getList("Cargo", Tag.TAG_COMPOUND);
    for (int i = 0; i < list.size(); i++) {
      CompoundTag t = list.getCompound(i);
      ItemStack s = ItemStack.parseOptional(registries, t.getCompound("Stack"));
      double d = t.getDouble("Distance");
      if (!s.isEmpty() && Double.isFinite(d)) {
        // Clamped to one block beyond either end; without a path, as when unlinked, the distance
        // becomes 0.
        double at = path() == null ? 0 : Math.clamp(d, -1.0, path().length + 1.0);
        var item = new Cargo(s, at, t.getInt("Angle"));
        double side = t.getDouble("SideOffset");
        item.sideOffset = Double.isFinite(side) ? Math.clamp(side, -.5, .5) : 0;
        if (t.hasUUID("Id")) item.id = t.getUUID("Id");
        var old = displayed.get(item.id);
        if (old != null) {
          item.visualDistance = old.visualDistance;
          item.visualPrevious = old.visualPrevious;
        } else if (clientPacket && level != null && path() != null) {
          var transfer = VISUAL_TRANSFERS.getOrDefault(level, Map.of()).get(item.id);
          if (transfer != null && !transfer.owner().equals(worldPosition)
              && level.getGameTime() - transfer.tick() <= 10
              && transfer.position().distanceToSqr(path().atExtendedDistance(at)) < 4) {
            item.visualDistance = projectEntry(path(), transfer.position(), at);
            item.visualPrevious = projectEntry(path(), transfer.previous(), at);
          } else if (at < 0 || at > path().length) {
            item.visualPrevious = Math.clamp(at - velocity(), -1.0, path().length + 1.0);
          }
        }
        // Tags without a stored heading fall back to the belt's current heading, or to 0 without a
        // path.
        double heading = t.contains("ReferenceHeading") ? t.getDouble("ReferenceHeading")
            : path() == null ? 0 : beltHeading(path(), at);
        item.referenceHeading = Double.isFinite(heading) ? heading : 0;
        ReinforcedBeltProcessing.read(item, t, registries);
        cargo.add(item);
      }
    }
    if (clientPacket) invalidateRenderBoundingBox();
  }

  /**
   * Exposes the controller's items within .65 of this endpoint as slots. Insertion only works
   * through slot 0, and items enter just before this end.
   */
  private final class EndpointHandler implements IItemHandler {
    /**
     * Returns null unless the root is linked, its route is loaded and its partner points back.
     */
    private ReinforcedPulleyBlockEntity ready() {
      var r = root();
      return r == null || r.peer == null || !r.routeLoaded() || r.other() == null ? null : r;
    }

    /**
     * The controller's end is distance 0, and the other end is the full path length.
     */
    private boolean near(Cargo c, ReinforcedPulleyBlockEntity r) {
      return controller ? c.distance < .65 : c.distance > r.path().length - .65;
    }

    private List<Cargo> atEnd(ReinforcedPulleyBlockEntity r) {
      return r.cargo.stream().filter(c -> near(c, r)).toList();
    }

    @Override public int getSlots() { return CAPACITY; }

    @Override
    public ItemStack getStackInSlot(int slot) {
      var r = ready();
      if (r == null || slot < 0 || slot >= CAPACITY) return ItemStack.EMPTY;
      var items = atEnd(r);
      return slot < items.size() ? items.get(slot).stack.copy() : ItemStack.EMPTY;
    }

    @Override
    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
      // Plain inventory inserts start right at the endpoint, with offset 0.
      if (slot != 0) return stack;
      return insert(stack, simulate, 0, new TransportedItemStack(stack).angle, null, 0);
    }

    /**
     * When the source is a Create belt, it measures how far before this endpoint the item
     * currently sits (clamped 0..1) and converts that belt's side offset into this belt's frame
     * (clamped ±.5). Other sources enter .75 before the end with no side offset.
     */
    private ItemStack insertTransported(TransportedItemStack transported, Direction direction,
        boolean simulate) {
      double entryOffset = .75;
      double side = 0;
      var source = level.getBlockEntity(worldPosition.relative(direction.getOpposite()));
      if (source instanceof BeltBlockEntity belt) {
        var root = belt.getControllerBE();
        if (root != null && Float.isFinite(transported.beltPosition)
            && Float.isFinite(transported.sideOffset)) {
          var sourcePoint = BeltHelper.getVectorForOffset(root, transported.beltPosition);
          var endpoint = controller ? path().start : path().end;
          entryOffset = Math.clamp(endpoint.subtract(sourcePoint)
              .dot(Vec3.atLowerCornerOf(direction.getNormal())), 0.0, 1.0);
          var sourceSide = root.getBlockState().getValue(BeltBlock.HORIZONTAL_FACING)
              .getAxis() == Direction.Axis.Z
                  ? new Vec3(transported.sideOffset, 0, 0)
                  : new Vec3(0, 0, -transported.sideOffset);
          var tangent = Vec3.atLowerCornerOf((controller ? startDirection : endDirection)
              .getNormal());
          side = Math.clamp(sourceSide.dot(new Vec3(tangent.z, 0, -tangent.x)), -.5, .5);
        }
      }
      return insert(transported.stack, simulate, entryOffset, transported.angle, null, side);
    }

    /**
     * Belt-to-belt transfers enter one full block before the endpoint and keep the sender's id.
     */
    private ItemStack insertFromReinforced(ItemStack stack, int angle, UUID id, double side,
        boolean simulate) {
      return insert(stack, simulate, 1, angle, id, side);
    }

    /**
     * Refuses a stack while the belt runs away from this end, and refuses when the entry point is
     * occupied. It inserts at most one maximum stack and returns the rest. The transfer id is
     * reused only when the whole stack moved, so a remainder never shares an id.
     */
    private ItemStack insert(ItemStack stack, boolean simulate, double entryOffset,
        int angle, UUID transferId, double side) {
      var r = ready();
        if (r == null || stack.isEmpty()) return stack;
        double v = r.velocity();
        if (controller ? v < 0 : v > 0) return stack;
        double distance = controller ? -entryOffset : r.path().length + entryOffset;
        if (!r.roomAt(distance)) return stack;
        int count = Math.min(stack.getCount(), stack.getMaxStackSize());
        if (!simulate) {
          var item = r.newCargo(stack.copyWithCount(count), distance, angle);
          item.sideOffset = side;
          if (transferId != null && count == stack.getCount()) item.id = transferId;
          r.cargo.add(item);
          r.setChanged(); r.syncCargo();
        }
        return stack.getCount() == count ? ItemStack.EMPTY : stack.copyWithCount(stack.getCount() - count);
    }

    /**
     * Takes from the n-th item near this end, counted in the order the items appear in `cargo`; an
     * item emptied by the extraction is removed from the belt.
     */
    @Override
    public ItemStack extractItem(int slot, int amount, boolean simulate) {
      var r = ready();
      if (r == null || slot < 0 || slot >= CAPACITY || amount <= 0) return ItemStack.EMPTY;
      var items = atEnd(r);
      if (slot >= items.size()) return ItemStack.EMPTY;
      var c = items.get(slot);
      int count = Math.min(amount, c.stack.getCount());
      var result = c.stack.copyWithCount(count);
      if (!simulate) {
        c.stack.shrink(count);
        if (c.stack.isEmpty()) r.cargo.remove(c);
        r.setChanged(); r.syncCargo();
      }
      return result;
    }

    @Override public int getSlotLimit(int slot) { return 64; }

    /**
     * Matches `insertItem`, which only accepts slot 0.
     */
    @Override public boolean isItemValid(int slot, ItemStack stack) { return slot == 0 && !stack.isEmpty(); }
  }
}
