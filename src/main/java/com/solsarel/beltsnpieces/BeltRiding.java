/*
 * Moves living entities that stand on one reinforced belt along its path, with carry as the entry
 * point for a pulley and a distance. carry picks the entities near the path that should ride and
 * marks each with the game time so it is moved at most once per tick. It then steps them with
 * lift, sideways move and settle phases while supportedBy still finds this belt's blocks under
 * their feet. progress maps a position to a distance along the path's samples, and displacement
 * turns a distance change into a world movement that keeps most of the sideways offset.
 * slopeClearance and risingBeltClearance supply the lift needed where the belt climbs.
 */
package com.solsarel.beltsnpieces;

import com.simibubi.create.AllBlocks;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Shared walking physics for a reinforced belt span: moves living entities standing on the belt along its path.
 */
public final class BeltRiding {
    /**
     * Key in each entity's persistent data holding the game time of its last carry; any call to
     * carry reads and writes this one key, so two calls in the same tick cannot both move an
     * entity.
     */
    private static final String LAST_MOVED = "BeltsNPiecesCarriedAt";
    /**
     * Fixed id for the temporary step-height modifier, so removeModifier takes off exactly the one
     * added around the horizontal move.
     */
    private static final ResourceLocation NO_AUTO_STEP = ResourceLocation.fromNamespaceAndPath(BeltsNPieces.ID, "belt_no_auto_step");

    private BeltRiding() {
    }

    /** Nearest centreline distance. Beyond either end, the distance continues along the end direction. */
    public static double progress(BeltPath path, Vec3 position) {
        // Each of the SAMPLES segments (samples holds SAMPLES + 1 points) is projected on in X and
        // Z only, and height is ignored. For example, a segment from x 0 to x 2 with distances 0
        // to 2 and a position at x 0.5, z 0.3 gives t 0.25, a squared error of 0.09 and a distance
        // of 0.5.
        double bestSquared = Double.MAX_VALUE;
        double bestDistance = 0;
        for (int index = 0; index < BeltPath.SAMPLES; index++) {
            Vec3 from = path.samples[index];
            Vec3 to = path.samples[index + 1];
            double deltaX = to.x - from.x;
            double deltaZ = to.z - from.z;
            double horizontalSquared = deltaX * deltaX + deltaZ * deltaZ;
            // A segment with almost no horizontal length cannot be projected onto, so its start
            // point is used.
            double t = horizontalSquared < 1.0E-14D ? 0 :
                    Math.clamp(((position.x - from.x) * deltaX + (position.z - from.z) * deltaZ) / horizontalSquared, 0, 1);
            double errorX = position.x - from.x - t * deltaX;
            double errorZ = position.z - from.z - t * deltaZ;
            double squared = errorX * errorX + errorZ * errorZ;
            if (squared < bestSquared) {
                bestSquared = squared;
                bestDistance = path.distances[index] + t * (path.distances[index + 1] - path.distances[index]);
            }
        }
        // When the nearest point is the start, the signed offset along startDirection is kept only
        // if negative. A position 0.4 blocks against startDirection therefore gives -0.4, and a
        // position on the other side gives 0.
        if (bestDistance < 1.0E-6D) {
            return Math.min(0, position.subtract(path.start).dot(Vec3.atLowerCornerOf(path.startDirection.getNormal())));
        } else if (bestDistance > path.length - 1.0E-6D) {
            // Past the end the positive offset along endDirection is added, so a position 0.3
            // blocks out along endDirection on a 5-block path gives 5.3.
            return path.length + Math.max(0, position.subtract(path.end).dot(Vec3.atLowerCornerOf(path.endDirection.getNormal())));
        }
        return bestDistance;
    }

    /**
     * Horizontal unit normal to the path, found by differencing points 0.02 on either side;
     * atExtendedDistance lets this work beyond both ends.
     */
    private static Vec3 side(BeltPath path, double distance) {
        Vec3 tangent = path.atExtendedDistance(distance + 0.02D).subtract(path.atExtendedDistance(distance - 0.02D));
        return new Vec3(tangent.z, 0, -tangent.x).normalize();
    }

    /** The movement that carries a position the given distance along the belt. */
    public static Vec3 displacement(BeltPath path, Vec3 position, double amount) {
        // Uses the default sideways correction of 0.06 blocks.
        return displacement(path, position, amount, 0.06D);
    }

    /** As above; the sideways offset from the centreline is pulled back by at most {@code correctionLimit}. */
    public static Vec3 displacement(BeltPath path, Vec3 position, double amount, double correctionLimit) {
        // A zero amount returns before any projection is done.
        if (amount == 0) {
            return Vec3.ZERO;
        }
        double distance = progress(path, position);
        Vec3 currentCenter = path.atExtendedDistance(distance);
        Vec3 targetCenter = path.atExtendedDistance(distance + amount);
        // Signed distance of the position from the centreline, measured along the side normal.
        double currentOffset = position.subtract(currentCenter).dot(side(path, distance));
        // Trims the offset toward zero by at most correctionLimit. With a limit of 0.06, an offset
        // of 0.2 becomes 0.14 and an offset of 0.04 becomes 0.
        currentOffset -= Math.clamp(currentOffset, -correctionLimit, correctionLimit);
        // The remaining offset is applied along the side normal at the target distance, so on a
        // curve the entity turns with the belt.
        Vec3 targetPosition = targetCenter.add(side(path, distance + amount).scale(currentOffset));
        // The vertical part is the centreline's height change, so it does not depend on how high
        // the entity stands above the belt.
        return new Vec3(targetPosition.x - position.x, targetCenter.y - currentCenter.y, targetPosition.z - position.z);
    }

    /**
     * How far the bounding box must rise, at most 0.75 blocks, to clear the given belt shapes along the
     * horizontal movement.
     */
    public static double slopeClearance(AABB boundingBox, Vec3 offset, List<VoxelShape> supportedShapes) {
        if (supportedShapes.isEmpty()) {
            return 0;
        }
        // Drop a probe from above the entity onto the belt shapes to find the height needed.
        double maxLift = 0.75D;
        // The probe is widened over the horizontal move and raised 0.75, then dropped up to 0.83.
        // If it falls exactly 0.75 the belt top is at the feet and no lift is needed. If it falls
        // only 0.5, the lift is 0.25 plus 0.002. If it falls the full 0.83, the request is
        // negative and 0 is returned.
        AABB probe = boundingBox.expandTowards(offset.x, 0, offset.z).move(0, maxLift, 0);
        double liftThroughFloor = Shapes.collide(Direction.Axis.Y, probe, supportedShapes, -(maxLift + 0.08D));
        double requestedLift = maxLift + liftThroughFloor;
        return requestedLift > 1.0E-5D ? Math.min(maxLift, requestedLift + 0.002D) : 0;
    }

    /**
     * Returns 0 unless the centreline is higher a short way ahead. Otherwise it collects the
     * world-space collision shapes of this belt's blocks in the swept box, from 0.1 below the feet
     * to 0.75 above, and asks slopeClearance for the lift.
     */
    private static double risingBeltClearance(ReinforcedPulleyBlockEntity pulley, LivingEntity entity, Vec3 offset, double amount) {
        BeltPath path = pulley.path();
        double distance = progress(path, entity.position());
        // Looks at least 0.38 blocks ahead, or further for a larger step, with the sign of amount
        // so a reversed belt looks backward.
        double stepAmount = Math.copySign(Math.max(0.38D, Math.hypot(offset.x, offset.z)), amount);
        if (path.atExtendedDistance(distance + stepAmount).y <= path.atExtendedDistance(distance).y + 1.0E-5D) {
            return 0;
        }

        Level level = pulley.getLevel();
        AABB boundingBox = entity.getBoundingBox();
        AABB searchBox = boundingBox.expandTowards(offset.x, 0, offset.z);
        List<VoxelShape> belts = new ArrayList<>();
        for (BlockPos position : BlockPos.betweenClosed(
                BlockPos.containing(searchBox.minX, boundingBox.minY - 0.1D, searchBox.minZ),
                BlockPos.containing(searchBox.maxX, boundingBox.minY + 0.75D, searchBox.maxZ))) {
            // Positions in unloaded chunks are skipped rather than queried.
            if (!level.hasChunkAt(position)) {
                continue;
            }
            BlockEntity blockEntity = level.getBlockEntity(position);
            // A block counts only if it is a span whose belongsTo matches this pulley and its
            // peer, or a pulley whose root is this pulley. Shapes are moved to world coordinates
            // because they are collided against the world-space bounding box.
            boolean sameBelt = (blockEntity instanceof ReinforcedBeltSpanBlockEntity span && span.belongsTo(pulley.getBlockPos(), pulley.peer))
                    || (blockEntity instanceof ReinforcedPulleyBlockEntity other && other.root() == pulley);
            if (sameBelt) {
                belts.add(level.getBlockState(position).getCollisionShape(level, position).move(position.getX(), position.getY(), position.getZ()));
            }
        }
        return slopeClearance(boundingBox, offset, belts);
    }

    /**
     * Called with the distance the belt surface moves this call. Each eligible entity standing on
     * the belt is moved by that amount along the path and then loses its velocity across the belt.
     */
    public static void carry(ReinforcedPulleyBlockEntity pulley, double amount) {
        Level level = pulley.getLevel();
        BeltPath path = pulley.path();
        // The path bounds are widened 0.5 sideways and 2 vertically to catch entities standing on
        // or just above the belt.
        for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class, path.bounds.inflate(0.5D, 2.0D, 0.5D))) {
            // Skips entities that are rising faster than 0.05 (for example jumping), riding, being
            // ridden or gliding.
            if (!entity.isAlive() || entity.isSpectator() || entity.isPassenger() || entity.isVehicle() || entity.getDeltaMovement().y > 0.05D || entity.isFallFlying()) {
                continue;
            }

            if (entity instanceof Player player) {
                // Players are moved only on the client and only for the local player, and not
                // while sneaking or flying. Other entities are moved only on the server.
                if (!level.isClientSide || !player.isLocalPlayer() || player.isShiftKeyDown() || player.getAbilities().flying) {
                    continue;
                }
            } else if (level.isClientSide) {
                continue;
            }

            // Carry each entity at most once per game tick.
            long now = level.getGameTime();
            if (entity.getPersistentData().contains(LAST_MOVED) && entity.getPersistentData().getLong(LAST_MOVED) == now) {
                continue;
            }
            // Support is checked before the time is stamped, so an entity not on this belt can
            // still be carried by another call in the same tick.
            if (!supportedBy(pulley, entity)) {
                continue;
            }
            entity.getPersistentData().putLong(LAST_MOVED, now);

            // Split the move into steps of at most 0.125 blocks, up to 64 steps.
            int substeps = Math.max(1, (int) Math.min(64, Math.ceil(Math.abs(amount) / 0.125D)));
            // Support is rechecked before every substep, so the entity stops being carried as soon
            // as it leaves the belt.
            for (int substep = 0; substep < substeps && supportedBy(pulley, entity); substep++) {
                // The correction limit is divided too, so the sideways pull over all substeps
                // totals at most 0.06.
                Vec3 offset = displacement(path, entity.position(), amount / substeps, 0.06D / substeps);
                // Rise first when the belt climbs.
                double rise = offset.y > 1.0E-7D ? offset.y + 0.0625D : 0;
                rise = Math.max(rise, risingBeltClearance(pulley, entity, offset, amount / substeps));
                if (rise > 0) {
                    entity.move(MoverType.SELF, new Vec3(0, rise, 0));
                }
                // Suppress auto-step during the horizontal move.
                AttributeInstance stepHeight = entity.getAttribute(Attributes.STEP_HEIGHT);
                if (stepHeight != null) {
                    // Multiplying the total by 1 + (-1) makes the step height 0, so the sideways
                    // move cannot step up onto nearby blocks. The finally block removes the
                    // modifier even if move throws.
                    stepHeight.addTransientModifier(new AttributeModifier(NO_AUTO_STEP, -1, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
                }
                try {
                    entity.move(MoverType.SELF, new Vec3(offset.x, 0, offset.z));
                } finally {
                    if (stepHeight != null) {
                        stepHeight.removeModifier(NO_AUTO_STEP);
                    }
                }
                // Settle back down onto the belt.
                entity.move(MoverType.SELF, new Vec3(0, -(rise + Math.max(0, -offset.y) + 0.08D), 0));
                // Resets fall distance so the repeated downward settle moves do not add up as
                // falling.
                if (entity.onGround()) {
                    entity.fallDistance = 0;
                }
            }
            if (supportedBy(pulley, entity)) {
                // Remove the velocity component across the belt.
                Vec3 side = side(path, progress(path, entity.position()));
                Vec3 velocity = entity.getDeltaMovement();
                entity.setDeltaMovement(velocity.subtract(side.scale(velocity.dot(side))));
            }
        }
    }

    /**
     * Whether a grounded position lies near the belt's top surface, within half a block beyond its ends.
     */
    public static boolean canBridgeSupport(BeltPath path, Vec3 position, boolean onGround) {
        // Entities that are not on the ground are never bridged.
        if (!onGround) {
            return false;
        } else {
            double distance = progress(path, position);
            // progress extends past the ends, so this allows positions up to half a block beyond
            // either end.
            if (distance < -0.5D || distance > path.length + 0.5D) {
                return false;
            }
            Vec3 center = path.atExtendedDistance(distance);
            double drop = position.y - center.y;
            double offsetX = position.x - center.x;
            double offsetZ = position.z - center.z;
            // True when the position is from 0 to 0.3 above the centreline point and within 0.34
            // of it horizontally. For example, a position 0.2 above and 0.3 to the side qualifies.
            return drop >= -1.0E-6D && drop <= 0.3D && offsetX * offsetX + offsetZ * offsetZ <= 0.34D * 0.34D;
        }
    }

    /**
     * True when a span or pulley of this belt lies just under the entity's feet. The answer is
     * false when a block at AllBlocks.BELT below already stops the entity within 0.08.
     */
    private static boolean supportedBy(ReinforcedPulleyBlockEntity pulley, LivingEntity entity) {
        Level level = pulley.getLevel();
        BlockPos feetBlock = BlockPos.containing(entity.getX(), entity.getY() - 0.08D, entity.getZ());
        if (!level.hasChunkAt(feetBlock)) {
            return false;
        }
        // If that belt block's shape stops a 0.08 drop early, the entity is resting on it, so this
        // belt does not claim it.
        if (AllBlocks.BELT.has(level.getBlockState(feetBlock))) {
            VoxelShape real = level.getBlockState(feetBlock).getCollisionShape(level, feetBlock)
                    .move(feetBlock.getX(), feetBlock.getY(), feetBlock.getZ());
            if (Shapes.collide(Direction.Axis.Y, entity.getBoundingBox(), List.of(real), -0.08D) > -0.0799D) {
                return false;
            }
        }
        AABB feet = entity.getBoundingBox();
        // Entities that canBridgeSupport accepts may be found up to 0.3 above this belt's blocks;
        // others must be within 0.08.
        double slack = canBridgeSupport(pulley.path(), entity.position(), entity.onGround()) ? 0.3D : 0.08D;
        for (BlockPos position : BlockPos.betweenClosed(BlockPos.containing(feet.minX, feet.minY - slack, feet.minZ), BlockPos.containing(feet.maxX, feet.minY, feet.maxZ))) {
            if (!level.hasChunkAt(position)) {
                continue;
            }
            BlockEntity blockEntity = level.getBlockEntity(position);
            boolean sameBelt = (blockEntity instanceof ReinforcedBeltSpanBlockEntity span && span.belongsTo(pulley.getBlockPos(), pulley.peer))
                    || (blockEntity instanceof ReinforcedPulleyBlockEntity other && other.root() == pulley);
            if (!sameBelt) {
                continue;
            }
            VoxelShape shape = level.getBlockState(position).getCollisionShape(level, position).move(position.getX(), position.getY(), position.getZ());
            // collide reports how far the feet can fall, down to -slack. Any value short of the
            // full slack means this belt's shape is directly under the entity.
            if (Shapes.collide(Direction.Axis.Y, feet, List.of(shape), -slack) > -slack + 0.0001D) {
                return true;
            }
        }
        return false;
    }
}
