/*
 * Drops living entities and players onto driven belts and ticks the server or client to check how
 * belts carry riders: along the path, up and down slopes and without sideways speed. Jumpers,
 * entities standing off the belt, server-side players and sneaking or flying local players are
 * left in place. `stand` settles an entity onto the belt top, and `ride` ticks while checking the
 * rider stays on the surface.
 */
package com.solsarel.beltsnpieces;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.Loader;

import org.junit.jupiter.api.Test;

class RidingTest extends HostTest {
    /**
     * Top of a flat belt at y 64: 64 + 13/16 = 64.8125.
     */
    private static final double SURFACE = 64 + 13 / 16.0;

    /**
     * The entity is spawned 0.3 above the surface and moved down 0.5, so collision leaves it
     * resting on the belt.
     */
    private <T extends LivingEntity> T stand(T entity, double x, double z) {
        entity.setPos(x, SURFACE + 0.3, z);
        entity.level().addFreshEntity(entity);
        entity.move(MoverType.SELF, new Vec3(0, -0.5, 0));
        return entity;
    }

    /**
     * On every tick the rider must stay between 0.02 below and 0.5 above the path height at its
     * own progress. Returns its final progress along the path.
     */
    private static double ride(BeltPath path, LivingEntity rider, int ticks) {
        for (int i = 0; i < ticks; i++) {
            Loader.tickServer();
            double surface = path.atExtendedDistance(BeltRiding.progress(path, rider.position())).y;
            assertTrue(rider.getY() > surface - 0.02 && rider.getY() < surface + 0.5);
        }
        return BeltRiding.progress(path, rider.position());
    }

    /**
     * After one tick, x goes from 1.5 to 2.0 and the x speed stays 0.1. z moves from 0.6 to 0.54,
     * toward the belt's middle rather than outward by the set 0.3, and the z speed is cleared.
     */
    @Test
    void entityOnATurningBeltIsCarriedAlongAndLosesItsSidewaysSpeed() {
        var pulley = belt(new BlockPos(0, 64, 0), new BlockPos(6, 64, 0));
        drive(pulley, -240);
        var rider = stand(new LivingEntity(level), 1.5, 0.6);
        rider.setDeltaMovement(0.1, 0, 0.3);
        Loader.tickServer();
        assertEquals(2.0, rider.getX(), 1e-6);
        assertEquals(SURFACE, rider.getY(), 1e-6);
        assertEquals(0.54, rider.getZ(), 1e-6);
        assertEquals(0.1, rider.getDeltaMovement().x, 1e-9);
        assertEquals(0, rider.getDeltaMovement().z, 1e-9);
    }

    /**
     * The belt rises four blocks. Driving at -240 carries the rider over 4 blocks up in 10 ticks,
     * and the opposite sign brings it more than 3 blocks back down in 8 ticks.
     */
    @Test
    void riderClimbsAndDescendsASlopeWithoutSinkingIntoIt() {
        var pulley = belt(new BlockPos(0, 64, 0), new BlockPos(6, 68, 0));
        drive(pulley, -240);
        var path = pulley.path();
        var rider = stand(new LivingEntity(level), 2.0, 0.5);
        double start = BeltRiding.progress(path, rider.position());
        double top = ride(path, rider, 10);
        assertTrue(top > start + 4);
        drive(pulley, 240);
        assertTrue(ride(path, rider, 8) < top - 3);
    }

    /**
     * The jumper has upward speed. The bystander stands on stone beside the belt, not on it. The
     * server-side player stands on the belt. After one tick none of their x positions has changed.
     */
    @Test
    void jumpersBystandersAndServerSidePlayersAreNotCarried() {
        var pulley = belt(new BlockPos(0, 64, 0), new BlockPos(6, 64, 0));
        drive(pulley, -240);
        var jumper = stand(new LivingEntity(level), 1.5, 0.5);
        jumper.setDeltaMovement(0, 0.42, 0);
        level.setBlock(new BlockPos(2, 64, 1), Blocks.STONE.defaultBlockState(), 3);
        var bystander = stand(new LivingEntity(level), 2.5, 1.5);
        player.setPos(4.5, SURFACE, 0.5);
        player.move(MoverType.SELF, new Vec3(0, -0.1, 0));
        Loader.tickServer();
        assertEquals(1.5, jumper.getX(), 1e-9);
        assertEquals(2.5, bystander.getX(), 1e-9);
        assertEquals(4.5, player.getX(), 1e-9);
    }

    /**
     * A client player on the belt is moved past x 1.9 by two client ticks. While sneaking, and
     * then while flying, another tick leaves it exactly where it was.
     */
    @Test
    void localPlayerIsCarriedOnItsClientUnlessSneakingOrFlying() {
        var pulley = belt(new BlockPos(0, 64, 0), new BlockPos(6, 64, 0));
        drive(pulley, -240);
        var client = Minecraft.getInstance();
        var local = stand(new LocalPlayer(client.level, new ClientPacketListener()), 1.5, 0.5);
        client.player = local;
        Loader.tickClient();
        Loader.tickClient();
        double x = local.getX();
        assertTrue(x > 1.9);
        local.setShiftKeyDown(true);
        Loader.tickClient();
        assertEquals(x, local.getX(), 1e-9);
        local.setShiftKeyDown(false);
        local.getAbilities().flying = true;
        Loader.tickClient();
        assertEquals(x, local.getX(), 1e-9);
    }
}
