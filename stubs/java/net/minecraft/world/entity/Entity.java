// Stand-in for Minecraft's Entity: a positioned, colliding thing in a level.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class Entity {
    protected static final Random RANDOM = new Random();

    private Level level;
    private final float width;
    private final float height;
    private Vec3 position = Vec3.ZERO;
    private AABB bb;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot;
    private float xRot;
    private boolean onGround;
    public boolean verticalCollision;
    public boolean verticalCollisionBelow;
    public boolean blocksBuilding;
    public boolean hurtMarked;
    public float fallDistance;
    public int tickCount;
    private boolean removed;
    private boolean shiftKeyDown;
    private boolean sprinting;
    protected boolean wasTouchingWater;
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();
    private final CompoundTag persistentData = new CompoundTag();

    protected Entity(Level level, float width, float height) {
        this.level = level;
        this.width = width;
        this.height = height;
        setPos(0, 0, 0);
    }

    public Level level() { return level; }

    public void setLevel(Level level) { this.level = level; }

    public Vec3 position() { return position; }

    public double getX() { return position.x; }

    public double getY() { return position.y; }

    public double getZ() { return position.z; }

    public BlockPos blockPosition() { return BlockPos.containing(position.x, position.y, position.z); }

    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
        double w = width / 2.0;
        bb = new AABB(x - w, y, z - w, x + w, y + height, z + w);
    }

    public void setPos(Vec3 pos) { setPos(pos.x, pos.y, pos.z); }

    public AABB getBoundingBox() { return bb; }

    public Vec3 getDeltaMovement() { return deltaMovement; }

    public void setDeltaMovement(Vec3 motion) { this.deltaMovement = motion; }

    public void setDeltaMovement(double x, double y, double z) { setDeltaMovement(new Vec3(x, y, z)); }

    public boolean onGround() { return onGround; }

    public float getYRot() { return yRot; }

    public float getXRot() { return xRot; }

    public void setYRot(float yRot) { this.yRot = yRot; }

    public void setXRot(float xRot) { this.xRot = Math.clamp(xRot, -90.0F, 90.0F); }

    /** The horizontal direction the entity faces, from its yaw. */
    public Direction getDirection() { return Direction.fromYRot(yRot); }

    public float getEyeHeight() { return height * 0.85F; }

    public Vec3 getEyePosition() { return position.add(0, getEyeHeight(), 0); }

    /**
     * The partial tick is ignored here; Minecraft's version interpolates between the previous and
     * current position.
     */
    public Vec3 getEyePosition(float partialTick) { return getEyePosition(); }

    /** The look direction from pitch and yaw. */
    public Vec3 getViewVector(float partialTick) {
        // The partial tick is ignored here, so the current pitch and yaw are always used;
        // Minecraft interpolates the rotation for partial ticks below 1.
        float pitch = xRot * ((float) Math.PI / 180F);
        float yaw = -yRot * ((float) Math.PI / 180F);
        double cosYaw = Math.cos(yaw);
        double sinYaw = Math.sin(yaw);
        double cosPitch = Math.cos(pitch);
        double sinPitch = Math.sin(pitch);
        return new Vec3(sinYaw * cosPitch, -sinPitch, cosYaw * cosPitch);
    }


    public double distanceToSqr(Vec3 pos) { return position.distanceToSqr(pos); }

    public CompoundTag getPersistentData() { return persistentData; }

    public void discard() { removed = true; }

    public boolean isRemoved() { return removed; }

    public boolean isAlive() { return !removed; }

    public boolean isSpectator() { return false; }

    public boolean isShiftKeyDown() { return shiftKeyDown; }

    public void setShiftKeyDown(boolean shiftKeyDown) { this.shiftKeyDown = shiftKeyDown; }

    public boolean isSprinting() { return sprinting; }

    public void setSprinting(boolean sprinting) { this.sprinting = sprinting; }

    public boolean isInWater() { return wasTouchingWater; }

    /** Whether any block the box touches is lava. */
    public boolean isInLava() { return touchesFluid("lava"); }

    public boolean isPassenger() { return vehicle != null; }

    public boolean isVehicle() { return !passengers.isEmpty(); }

    /** How far this entity steps up on its own when blocked sideways. */
    public float maxUpStep() { return 0.0F; }

    /** One game tick: counts up and refreshes the water state. */
    public void tick() {
        baseTick();
    }

    public void baseTick() {
        tickCount++;
        wasTouchingWater = touchesFluid("water");
    }

    /**
     * Matches only blocks whose id path is exactly the name, so a waterlogged block does not
     * count, unlike Minecraft, which checks the fluid state by tag.
     */
    private boolean touchesFluid(String name) {
        if (level == null) return false;
        AABB box = bb.deflate(0.001);
        for (BlockPos pos : BlockPos.betweenClosed(BlockPos.containing(box.minX, box.minY, box.minZ),
                BlockPos.containing(box.maxX, box.maxY, box.maxZ))) {
            BlockState state = level.getBlockState(pos);
            var key = BuiltInRegistries.BLOCK.getKey(state.getBlock());
            if (key != null && key.getPath().equals(name)) return true;
        }
        return false;
    }

    /** Moves by the given amount, stopped axis by axis (Y first) by block collision shapes; sets onGround. */
    public void move(MoverType type, Vec3 movement) {
        Vec3 allowed = collide(movement);
        if (allowed.lengthSqr() > 1.0E-14) {
            AABB moved = bb.move(allowed);
            setPos((moved.minX + moved.maxX) / 2.0, moved.minY, (moved.minZ + moved.maxZ) / 2.0);
        }
        boolean xBlocked = Math.abs(movement.x - allowed.x) >= 1.0E-5;
        boolean zBlocked = Math.abs(movement.z - allowed.z) >= 1.0E-5;
        verticalCollision = movement.y != allowed.y;
        verticalCollisionBelow = verticalCollision && movement.y < 0.0;
        onGround = verticalCollisionBelow;
        if (onGround) fallDistance = 0;
        else if (allowed.y < 0) fallDistance -= (float) allowed.y;
        Vec3 motion = deltaMovement;
        // A vertical collision always zeroes Y motion here, while Minecraft lets the block below
        // decide through updateEntityAfterFallOn, so slime blocks and beds can bounce.
        if (xBlocked || zBlocked || verticalCollision)
            deltaMovement = new Vec3(xBlocked ? 0 : motion.x, verticalCollision ? 0 : motion.y, zBlocked ? 0 : motion.z);
    }

    private Vec3 collide(Vec3 movement) {
        AABB box = bb;
        List<VoxelShape> shapes = collisionShapes(box.expandTowards(movement));
        Vec3 result = movement.lengthSqr() == 0 ? movement : collideWithShapes(movement, box, shapes);
        boolean xzBlocked = movement.x != result.x || movement.z != result.z;
        boolean landed = movement.y != result.y && movement.y < 0;
        float step = maxUpStep();
        if (step > 0 && (onGround || landed) && xzBlocked) {
            AABB base = landed ? box.move(0, result.y, 0) : box;
            List<VoxelShape> stepShapes = collisionShapes(base.expandTowards(movement.x, step, movement.z));
            Vec3 up = collideWithShapes(new Vec3(movement.x, step, movement.z), base, stepShapes);
            double settle = Shapes.collide(Direction.Axis.Y, base.move(up), stepShapes, -up.y);
            Vec3 stepped = new Vec3(up.x, up.y + settle + (landed ? result.y : 0), up.z);
            if (stepped.horizontalDistanceSqr() > result.horizontalDistanceSqr() + 1.0E-7) return stepped;
        }
        return result;
    }

    private static Vec3 collideWithShapes(Vec3 movement, AABB box, List<VoxelShape> shapes) {
        double x = movement.x, y = movement.y, z = movement.z;
        if (y != 0) {
            y = Shapes.collide(Direction.Axis.Y, box, shapes, y);
            if (y != 0) box = box.move(0, y, 0);
        }
        boolean zFirst = Math.abs(x) < Math.abs(z);
        if (zFirst && z != 0) {
            z = Shapes.collide(Direction.Axis.Z, box, shapes, z);
            if (z != 0) box = box.move(0, 0, z);
        }
        if (x != 0) {
            x = Shapes.collide(Direction.Axis.X, box, shapes, x);
            if (!zFirst && x != 0) box = box.move(x, 0, 0);
        }
        if (!zFirst && z != 0) z = Shapes.collide(Direction.Axis.Z, box, shapes, z);
        return new Vec3(x, y, z);
    }

    /** Collision shapes of the blocks around the area (one block of margin for tall shapes), in world space. */
    private List<VoxelShape> collisionShapes(AABB area) {
        // Only block shapes are gathered; Minecraft's collision also takes in the world border and
        // entities others collide with, such as boats and shulkers.
        List<VoxelShape> shapes = new ArrayList<>();
        if (level == null) return shapes;
        CollisionContext context = CollisionContext.of(this);
        for (BlockPos pos : BlockPos.betweenClosed(
                BlockPos.containing(area.minX - 1.0E-7 - 1, area.minY - 1.0E-7 - 1, area.minZ - 1.0E-7 - 1),
                BlockPos.containing(area.maxX + 1.0E-7 + 1, area.maxY + 1.0E-7 + 1, area.maxZ + 1.0E-7 + 1))) {
            if (!level.hasChunkAt(pos)) continue;
            VoxelShape shape = level.getBlockState(pos).getCollisionShape(level, pos, context);
            if (!shape.isEmpty()) shapes.add(shape.move(pos.getX(), pos.getY(), pos.getZ()));
        }
        return shapes;
    }
}
