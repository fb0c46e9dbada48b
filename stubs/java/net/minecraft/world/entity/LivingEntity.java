// Stand-in for Minecraft's LivingEntity: an entity with attributes, effects and elytra flight.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingEvent;

public class LivingEntity extends Entity {
    private final Map<Attribute, AttributeInstance> attributes = new HashMap<>();
    private final Set<MobEffect> effects = new HashSet<>();
    private boolean fallFlying;

    public LivingEntity(Level level, float width, float height) {
        super(level, width, height);
        blocksBuilding = true;
        attributes.put(Attributes.STEP_HEIGHT, new AttributeInstance(Attributes.STEP_HEIGHT));
    }

    public LivingEntity(Level level) {
        this(level, 0.6F, 1.8F);
    }

    public AttributeInstance getAttribute(Attribute attribute) {
        return attributes.get(attribute);
    }

    public double getAttributeValue(Attribute attribute) {
        AttributeInstance instance = attributes.get(attribute);
        return instance == null ? attribute.getDefaultValue() : instance.getValue();
    }

    @Override
    public float maxUpStep() {
        return (float) getAttributeValue(Attributes.STEP_HEIGHT);
    }

    public boolean hasEffect(MobEffect effect) {
        // Always false here, since the set is private and nothing in this class adds to it;
        // Minecraft's entity reports its active effects.
        return effects.contains(effect);
    }

    public boolean isFallFlying() {
        return fallFlying;
    }

    // Jump speed 0.42, plus 0.2 forward along the yaw when sprinting; posts LivingJumpEvent.
    public void jumpFromGround() {
        Vec3 motion = getDeltaMovement();
        // The jump speed is fixed at 0.42, while Minecraft's scales it by the jump factor of the
        // block below (lower on honey) and adds Jump Boost.
        motion = new Vec3(motion.x, Math.max(0.42, motion.y), motion.z);
        if (isSprinting()) {
            double yaw = getYRot() * (Math.PI / 180.0);
            motion = motion.add(-Math.sin(yaw) * 0.2, 0, Math.cos(yaw) * 0.2);
        }
        setDeltaMovement(motion);
        NeoForge.EVENT_BUS.post(new LivingEvent.LivingJumpEvent(this));
    }

    // Ends elytra flight on landing.
    @Override
    public void baseTick() {
        super.baseTick();
        if (fallFlying && (onGround() || isPassenger() || isInWater())) fallFlying = false;
    }

    protected void setFallFlying(boolean fallFlying) {
        this.fallFlying = fallFlying;
    }
}
