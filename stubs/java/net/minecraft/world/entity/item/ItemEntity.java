// Stand-in for Minecraft's ItemEntity: a dropped item stack in the level.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ItemEntity extends Entity {
    private ItemStack item = ItemStack.EMPTY;
    private int pickupDelay;
    private int age;

    /** Spawns at the position with a small random push (up to 0.1 sideways, 0.2 up). */
    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(level, x, y, z, stack, RANDOM.nextDouble() * 0.2 - 0.1, 0.2, RANDOM.nextDouble() * 0.2 - 0.1);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack, double dx, double dy, double dz) {
        super(level, 0.25F, 0.25F);
        setPos(x, y, z);
        setDeltaMovement(dx, dy, dz);
        setItem(stack);
    }

    public ItemStack getItem() {
        return item;
    }

    public void setItem(ItemStack stack) {
        this.item = stack;
    }

    public void setDefaultPickUpDelay() {
        pickupDelay = 10;
    }

    public void setPickUpDelay(int ticks) {
        pickupDelay = ticks;
    }

    /** Falls with gravity 0.04, moves with collision, slows by friction; gone when empty or after 6000 ticks. */
    @Override
    public void tick() {
        if (item.isEmpty()) {
            discard();
            return;
        }
        super.tick();
        if (pickupDelay > 0 && pickupDelay != 32767) pickupDelay--;
        Vec3 motion = getDeltaMovement().add(0, -0.04, 0);
        setDeltaMovement(motion);
        move(MoverType.SELF, motion);
        // Ground friction is fixed at 0.6 here, while Minecraft uses the friction of the block
        // below, so items slide farther on ice.
        double friction = onGround() ? 0.6 * 0.98 : 0.98;
        Vec3 after = getDeltaMovement();
        setDeltaMovement(after.x * friction, after.y * 0.98, after.z * friction);
        if (onGround() && getDeltaMovement().y < 0) setDeltaMovement(getDeltaMovement().multiply(1.0, -0.5, 1.0));
        if (++age >= 6000) discard();
    }
}
