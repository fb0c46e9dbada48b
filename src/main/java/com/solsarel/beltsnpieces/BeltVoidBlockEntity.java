/*
 * Drives the client-side look of a block sitting above a belt: particles, sounds, and two flap
 * angles that ease toward 65 or 0. Block event 1 holds the entry flap open for 8 ticks and plays a
 * sound on the client. Each client tick also reads the transported items on the belt below. Items
 * moving near this segment's entry point open the flap, and items near its exit point open the
 * exit flap.
 */
package com.solsarel.beltsnpieces;

import com.simibubi.create.AllSoundEvents;
import com.simibubi.create.content.kinetics.belt.BeltBlockEntity;
import com.simibubi.create.content.kinetics.belt.transport.TransportedItemStack;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Vector3f;

/**
 * Holds the flap angles in degrees and the pulse countdown; clientTick updates them.
 */
public final class BeltVoidBlockEntity extends BlockEntity {
    /**
     * The previous values are copied at the start of each tick, so they hold the angle one tick
     * earlier.
     */
    public float flap;
    public float previousFlap;
    public float exitFlap;
    public float previousExitFlap;
    /**
     * Ticks left in a pulse started by event 1; the flap stays open while this is positive.
     */
    private int pulseTicks;

    public BeltVoidBlockEntity(BlockPos position, BlockState state) {
        super(BeltsNPieces.BELT_VOID_ENTITY.get(), position, state);
    }

    @Override
    public boolean triggerEvent(int id, int parameter) {
        // Event id 1 starts a pulse on whichever side receives it; other ids go to the superclass.
        if (id == 1) {
            pulseTicks = 8;
            if (level != null && level.isClientSide) {
                level.playLocalSound(worldPosition.getX() + 0.5D, worldPosition.getY() + 0.2D, worldPosition.getZ() + 0.5D,
                        SoundEvents.CHORUS_FRUIT_TELEPORT, SoundSource.BLOCKS, 0.35F,
                        1.5F + level.random.nextFloat() * 0.2F, false);
            }
            return true;
        }
        return super.triggerEvent(id, parameter);
    }

    public static void clientTick(Level level, BlockPos position, BlockState state, BeltVoidBlockEntity entity) {
        // Particles appear only within 16 blocks of a living player and on about one tick in four.
        if (level.hasNearbyAlivePlayer(position.getX() + 0.5D, position.getY() + 0.5D, position.getZ() + 0.5D, 16)
                && level.random.nextInt(4) == 0) {
            Vector3f color = level.random.nextBoolean() ? new Vector3f(1, 0.2F, 0.65F) : new Vector3f(0.6F, 0.15F, 1);
            level.addParticle(new DustParticleOptions(color, 0.8F),
                    position.getX() + 0.1D + level.random.nextDouble() * 0.8D,
                    position.getY() + 0.4D + level.random.nextDouble() * 0.2D,
                    position.getZ() + 0.1D + level.random.nextDouble() * 0.8D, 0, 0.025D, 0);
        }

        entity.previousFlap = entity.flap;
        entity.previousExitFlap = entity.exitFlap;
        // open is read before the decrement, so a pulse of 8 keeps the flap open for 8 ticks.
        boolean open = entity.pulseTicks > 0;
        boolean activeExit = false;
        boolean entered = false;
        if (entity.pulseTicks > 0) {
            entity.pulseTicks--;
        }

        // Only a moving belt directly below, with a controller, is checked.
        if (level.getBlockEntity(position.below()) instanceof BeltBlockEntity belt && belt.getSpeed() != 0) {
            BeltBlockEntity controller = belt.getControllerBE();
            if (controller != null) {
                boolean forward = controller.getDirectionAwareBeltMovementSpeed() > 0;
                // Entry and exit points on this belt segment, depending on the direction of travel.
                float entry = belt.index + (forward ? 0.13F : 0.87F);
                float exit = belt.index + (forward ? 0.87F : 0.13F);
                for (TransportedItemStack item : controller.getInventory().getTransportedItems()) {
                    // An item counts as entering when this tick's move crosses the entry point in
                    // either direction.
                    if ((item.prevBeltPosition < entry && item.beltPosition >= entry)
                            || (item.prevBeltPosition > entry && item.beltPosition <= entry)) {
                        entered = true;
                    }
                    float lower = Math.min(item.prevBeltPosition, item.beltPosition);
                    float upper = Math.max(item.prevBeltPosition, item.beltPosition);
                    // upper > lower means the item moved this tick. Any move touching within 0.2
                    // of the entry opens the flap, and any move within 0.15 of the exit opens the
                    // exit flap.
                    if (upper > lower && lower <= entry + 0.2F && upper >= entry - 0.2F) {
                        open = true;
                    }
                    if (upper > lower && lower <= exit + 0.15F && upper >= exit - 0.15F) {
                        activeExit = true;
                    }
                }
            }
        }

        if (entered) {
            AllSoundEvents.FUNNEL_FLAP.playAt(level, position, 1, 1, true);
        }
        float target = open ? 65 : 0;
        // Opens quickly and closes slowly. From 0, open gives 42.25 and then 57.1; from 65,
        // closing gives 50.7. Values below 0.05 snap to 0.
        entity.flap += (target - entity.flap) * (open ? 0.65F : 0.22F);
        if (entity.flap < 0.05F) {
            entity.flap = 0;
        }

        entity.exitFlap += ((activeExit ? 65 : 0) - entity.exitFlap) * (activeExit ? 0.65F : 0.22F);
        if (entity.exitFlap < 0.05F) {
            entity.exitFlap = 0;
        }
    }
}
