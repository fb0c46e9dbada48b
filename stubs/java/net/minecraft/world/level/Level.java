// Stand-in for Minecraft's Level: a world of block states, block entities and entities, with ticks and recorded effects.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiPredicate;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.BooleanOp;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.capabilities.BlockCapability;

public class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(
            ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("dimension")), ResourceLocation.withDefaultNamespace("overworld"));

    /** A recorded effect: sound, particle, levelEvent, blockEvent, blockUpdate, modelData, invalidateCapabilities. */
    public record Record(String kind, BlockPos pos, Object what, int data) {}

    private record ScheduledTick(BlockPos pos, Block block, long due) {}

    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();
    public final List<Record> records = new ArrayList<>();
    /** Chunks (ChunkPos.asLong) a test unloaded; every other chunk is loaded. */
    public final Set<Long> unloadedChunks = new HashSet<>();
    /** Positions whose block entity called setChanged since a test last cleared this set. */
    public final Set<BlockPos> changedBlockEntities = new HashSet<>();
    /** Who may interact where; true everywhere unless a test replaces it. */
    public BiPredicate<Player, BlockPos> interactionRule = (player, pos) -> true;

    private final ResourceKey<Level> dimension;
    private final Map<BlockPos, BlockState> states = new LinkedHashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private final List<ScheduledTick> scheduledTicks = new ArrayList<>();
    private final WorldBorder worldBorder = new WorldBorder();
    private long gameTime;

    public Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.isClientSide = clientSide;
    }

    public ResourceKey<Level> dimension() { return dimension; }

    @Override
    public boolean isClientSide() { return isClientSide; }

    @Override
    public RegistryAccess registryAccess() { return RegistryAccess.BUILT_IN; }

    @Override
    public long getGameTime() { return gameTime; }

    @Override
    public boolean hasChunk(int chunkX, int chunkZ) { return !unloadedChunks.contains(ChunkPos.asLong(chunkX, chunkZ)); }

    /**
     * Every level here is 384 blocks tall from y -64, whatever its dimension, where vanilla takes
     * both values from the dimension type.
     */
    @Override
    public int getMinBuildHeight() { return -64; }

    @Override
    public int getHeight() { return 384; }

    @Override
    public WorldBorder getWorldBorder() { return worldBorder; }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        // Outside the build height this gives plain air, where vanilla gives void air.
        BlockState state = states.get(pos);
        return state == null ? Blocks.AIR.defaultBlockState() : state;
    }

    @Override
    public FluidState getFluidState(BlockPos pos) { return getBlockState(pos).getFluidState(); }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos); }

    /** Every block entity in the level, in the order they were added. */
    public List<BlockEntity> blockEntities() { return List.copyOf(blockEntities.values()); }

    public void setBlockEntity(BlockEntity be) {
        BlockPos pos = be.getBlockPos();
        BlockEntity old = blockEntities.put(pos, be);
        if (old != null && old != be) old.setRemoved();
        be.setLevel(this);
        be.clearRemoved();
        be.onLoad();
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity old = blockEntities.remove(pos);
        if (old != null) old.setRemoved();
    }

    /** Stores the state; old onRemove (server), new block entity joins, onPlace; false if outside height or unchanged. */
    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (isOutsideBuildHeight(pos)) return false;
        pos = pos.immutable();
        BlockState old = getBlockState(pos);
        if (old == state) return false;
        boolean moved = (flags & Block.UPDATE_MOVE_BY_PISTON) != 0;
        if (state.isAir()) states.remove(pos);
        else states.put(pos, state);
        boolean sameBlock = old.is(state.getBlock());
        if (!isClientSide) old.onRemove(this, pos, state, moved);
        else if (!sameBlock && old.hasBlockEntity()) removeBlockEntity(pos);
        BlockEntity stale = blockEntities.get(pos);
        if (!sameBlock && stale != null && !stale.getType().isValid(state)) removeBlockEntity(pos);
        if (getBlockState(pos) != state) return true;
        if (state.hasBlockEntity()) {
            BlockEntity be = blockEntities.get(pos);
            if (be != null && sameBlock && be.getType().isValid(state)) be.setBlockState(state);
            else {
                if (be != null) removeBlockEntity(pos);
                BlockEntity created = ((EntityBlock) state.getBlock()).newBlockEntity(pos, state);
                if (created != null) setBlockEntity(created);
            }
        }
        if (!isClientSide && !moved) state.onPlace(this, pos, old, moved);
        if ((flags & Block.UPDATE_CLIENTS) != 0) sendBlockUpdated(pos, old, state, flags);
        if ((flags & Block.UPDATE_NEIGHBORS) != 0) blockUpdated(pos, state.getBlock());
        if ((flags & Block.UPDATE_KNOWN_SHAPE) == 0) updateNeighbourShapes(pos, flags & ~(Block.UPDATE_NEIGHBORS | Block.UPDATE_SUPPRESS_DROPS));
        return true;
    }

    @Override
    public boolean removeBlock(BlockPos pos, boolean movedByPiston) {
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL | (movedByPiston ? Block.UPDATE_MOVE_BY_PISTON : 0));
    }

    /**
     * Shape updates here recurse through setBlock with no depth limit, where vanilla stops passing
     * them on after 512 levels.
     */
    private void updateNeighbourShapes(BlockPos pos, int flags) {
        BlockState state = getBlockState(pos);
        for (Direction d : Direction.values()) {
            BlockPos neighbourPos = pos.relative(d);
            BlockState neighbour = getBlockState(neighbourPos);
            if (neighbour.isAir()) continue;
            BlockState updated = neighbour.updateShape(d.getOpposite(), state, this, neighbourPos, pos);
            if (updated != neighbour) setBlock(neighbourPos, updated, flags | Block.UPDATE_KNOWN_SHAPE);
        }
    }

    /** Tells the six neighbours that the block at pos changed. */
    @Override
    public void blockUpdated(BlockPos pos, Block block) { updateNeighborsAt(pos, block); }

    public void updateNeighborsAt(BlockPos pos, Block block) {
        for (Direction d : Direction.values()) {
            BlockPos neighbourPos = pos.relative(d);
            BlockState neighbour = getBlockState(neighbourPos);
            if (!neighbour.isAir()) neighbour.handleNeighborChanged(this, neighbourPos, block, pos, false);
        }
    }

    /** Recorded as "blockUpdate" (what: the new state, data: the flags). */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        records.add(new Record("blockUpdate", pos.immutable(), newState, flags));
    }

    /** Sky: 15 unless a block lies above pos; block: strongest nearby emission minus taxicab distance. */
    public int getBrightness(LightLayer layer, BlockPos pos) {
        int light = 0;
        for (Map.Entry<BlockPos, BlockState> e : states.entrySet()) {
            BlockPos p = e.getKey();
            if (layer == LightLayer.SKY) {
                if (p.getX() == pos.getX() && p.getZ() == pos.getZ() && p.getY() > pos.getY()) return 0;
            } else {
                int emission = e.getValue().getLightEmission();
                if (emission <= light) continue;
                int distance = Math.abs(p.getX() - pos.getX()) + Math.abs(p.getY() - pos.getY()) + Math.abs(p.getZ() - pos.getZ());
                light = Math.max(light, emission - distance);
            }
        }
        return layer == LightLayer.SKY ? 15 : light;
    }

    /**
     * Only the position is kept here, where vanilla marks the chunk as unsaved.
     */
    public void blockEntityChanged(BlockPos pos) { changedBlockEntities.add(pos.immutable()); }

    /** Recorded as "blockEvent"; reaches the state's triggerEvent when the block at pos is that block. */
    public void blockEvent(BlockPos pos, Block block, int id, int param) {
        // The event runs at once here, where vanilla's server level queues block events and runs
        // them later in its tick.
        records.add(new Record("blockEvent", pos.immutable(), block, id));
        BlockState state = getBlockState(pos);
        if (state.is(block)) state.triggerEvent(this, pos, id, param);
    }

    public boolean mayInteract(Player player, BlockPos pos) { return interactionRule.test(player, pos); }

    /** True when the state's collision shape at pos overlaps no entity that blocks building. */
    @Override
    public boolean isUnobstructed(BlockState state, BlockPos pos, CollisionContext context) {
        VoxelShape shape = state.getCollisionShape(this, pos, context);
        if (shape.isEmpty()) return true;
        VoxelShape placed = shape.move(pos.getX(), pos.getY(), pos.getZ());
        for (Entity e : getEntitiesOfClass(Entity.class, placed.bounds())) {
            if (e.blocksBuilding && Shapes.joinIsNotEmpty(placed, Shapes.create(e.getBoundingBox()), BooleanOp.AND))
                return false;
        }
        return true;
    }

    public <T, C> T getCapability(BlockCapability<T, C> capability, BlockPos pos, C context) {
        return capability.getCapability(this, pos, getBlockState(pos), getBlockEntity(pos), context);
    }

    /** No capability cache here (lookups are fresh); recorded. */
    public void invalidateCapabilities(BlockPos pos) {
        records.add(new Record("invalidateCapabilities", pos.immutable(), null, 0));
    }

    @Override
    public boolean addFreshEntity(Entity entity) {
        if (entities.contains(entity)) return false;
        entity.setLevel(this);
        entities.add(entity);
        return true;
    }

    /** Every entity not removed, in the order they were added. */
    public List<Entity> getAllEntities() { return entities.stream().filter(e -> !e.isRemoved()).toList(); }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        return getAllEntities().stream().filter(e -> type.isInstance(e) && e.getBoundingBox().intersects(box))
                .map(type::cast).filter(filter).toList();
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) { return getEntitiesOfClass(type, box, e -> true); }

    public List<? extends Player> players() {
        return getAllEntities().stream().filter(e -> e instanceof Player).map(e -> (Player) e).toList();
    }

    public boolean hasNearbyAlivePlayer(double x, double y, double z, double range) {
        // A negative range never matches here, where vanilla treats a negative range as unlimited.
        for (Player p : players())
            if (p.isAlive() && !p.isSpectator() && p.distanceToSqr(new Vec3(x, y, z)) < range * range) return true;
        return false;
    }

    /** Recorded as "sound" (what: the sound event). */
    @Override
    public void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        // Only the sound and position are kept; volume, pitch, source and the excluded player are
        // dropped.
        records.add(new Record("sound", pos.immutable(), sound, 0));
    }

    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playSound(except, BlockPos.containing(x, y, z), sound, source, volume, pitch);
    }

    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch,
            boolean distanceDelay) {
        // Recorded on either side, where vanilla's base level does nothing here and only the
        // client level plays the sound.
        records.add(new Record("sound", BlockPos.containing(x, y, z), sound, 0));
    }

    /** Recorded as "levelEvent" (what: the event type, data: its data). */
    @Override
    public void levelEvent(Player except, int type, BlockPos pos, int data) {
        records.add(new Record("levelEvent", pos.immutable(), type, data));
    }

    /** Recorded as "particle" (what: the particle options). */
    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
        // Recorded on either side, where vanilla's server level ignores this call and only the
        // client level draws the particle.
        records.add(new Record("particle", BlockPos.containing(x, y, z), particle, 0));
    }

    /** The records of one kind, in order. */
    public List<Record> records(String kind) { return records.stream().filter(r -> r.kind().equals(kind)).toList(); }

    /** Keeps a block tick for pos, run when due; a tick already pending for the same block there is kept instead. */
    @Override
    public void scheduleTick(BlockPos pos, Block block, int delay) {
        for (ScheduledTick t : scheduledTicks) if (t.pos().equals(pos) && t.block() == block) return;
        scheduledTicks.add(new ScheduledTick(pos.immutable(), block, gameTime + delay));
    }

    /** One game tick: time advances, due block ticks run (server), block entity tickers, then entities. */
    public void tick() {
        gameTime++;
        if (this instanceof ServerLevel server) {
            List<ScheduledTick> due = new ArrayList<>();
            scheduledTicks.removeIf(t -> t.due() <= gameTime && due.add(t));
            due.sort(Comparator.comparingLong(ScheduledTick::due));
            for (ScheduledTick t : due) {
                BlockState state = getBlockState(t.pos());
                if (state.is(t.block())) state.tick(server, t.pos(), random);
            }
        }
        for (BlockEntity be : blockEntities()) {
            if (be.isRemoved() || blockEntities.get(be.getBlockPos()) != be) continue;
            tickBlockEntity(be);
        }
        for (Entity e : List.copyOf(entities)) if (!e.isRemoved()) e.tick();
        entities.removeIf(Entity::isRemoved);
    }

    @SuppressWarnings("unchecked")
    private <T extends BlockEntity> void tickBlockEntity(T be) {
        BlockState state = getBlockState(be.getBlockPos());
        if (!(state.getBlock() instanceof EntityBlock block) || !be.getType().isValid(state)) return;
        BlockEntityTicker<T> ticker = block.getTicker(this, state, (BlockEntityType<T>) be.getType());
        if (ticker != null) ticker.tick(this, be.getBlockPos(), state, be);
    }
}
