/*
 * Tests two client behaviours of reinforced belts. Crosshair picking reaches the belt surface
 * where the block shape misses it, but not through a nearer block. A sprint jump off a driven belt
 * takes on the belt's velocity, gains lift on a slope, and starts elytra flight once the player is
 * airborne. Each scenario builds a fresh client and local player. Jumping off a stopped belt or
 * off a Create belt adds nothing and sends no packets.
 */
package com.solsarel.beltsnpieces;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.simibubi.create.AllBlocks;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ServerboundPlayerCommandPacket;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.Loader;

import org.junit.jupiter.api.Test;

class ClientPickAndJumpTest extends HostTest {
    private final BlockPos first = new BlockPos(0, 64, 0);

    /** A fresh client whose local player stands at the given place. */
    private LocalPlayer client(Vec3 at) {
        // The client level is read before the reset and put into the new client instance.
        ClientLevel clientLevel = Minecraft.getInstance().level;
        Minecraft mc = Minecraft.reset();
        mc.level = clientLevel;
        LocalPlayer local = new LocalPlayer(clientLevel, new ClientPacketListener());
        local.setPos(at);
        clientLevel.addFreshEntity(local);
        mc.player = local;
        // One client tick lets the new player settle before the test acts.
        Loader.tickClient();
        return local;
    }

    @Test
    void pickHitsTheBeltEdgeThatTheBlockShapeMissesUnlessABlockIsInFront() {
        ReinforcedPulleyBlockEntity pulley = belt(first, new BlockPos(8, 64, 0));
        // Standing at z=0.1 and looking straight down, near the edge of the belt at x=4.
        client(new Vec3(4.5, 65.5, 0.1)).setXRot(90);
        Minecraft mc = Minecraft.getInstance();
        mc.gameRenderer.pick(1);
        BlockHitResult hit = (BlockHitResult) mc.hitResult;
        assertEquals(HitResult.Type.BLOCK, hit.getType());
        assertEquals(new BlockPos(4, 64, 0), hit.getBlockPos());
        // The hit lies on the belt surface, at the height of the path 4 blocks from its start.
        assertEquals(pulley.path().atDistance(4).y, hit.getLocation().y, 0.01);
        // Stone above the belt is nearer than the belt, so the ordinary block hit stays.
        level.setBlock(new BlockPos(4, 65, 0), Blocks.STONE.defaultBlockState(), 3);
        mc.gameRenderer.pick(1);
        assertEquals(new BlockPos(4, 65, 0), ((BlockHitResult) mc.hitResult).getBlockPos());
    }

    /** The local player set down on whatever is below the given place, sprinting and wearing an elytra. */
    private LocalPlayer standOn(Vec3 at) {
        LocalPlayer local = client(at);
        // Armor slot 2 is the chest slot, where an elytra has to be.
        local.getInventory().armor.set(2, new ItemStack(Items.ELYTRA));
        // Moving down 3 blocks puts the player on whatever lies below.
        local.move(MoverType.SELF, new Vec3(0, -3, 0));
        assertTrue(local.onGround());
        local.setSprinting(true);
        return local;
    }

    @Test
    void sprintJumpTakesTheBeltMotionAndStartsElytraFlightOnceAirborne() {
        ReinforcedPulleyBlockEntity pulley = belt(first, new BlockPos(8, 64, 0));
        drive(pulley, 240);
        LocalPlayer local = standOn(new Vec3(4.5, 65.5, 0.5));
        local.jumpFromGround();
        // Driving at 240 gives a belt speed of 0.5.
        assertEquals(0.5, Math.abs(pulley.velocity()), 1e-9);
        assertEquals(pulley.velocity(), local.getDeltaMovement().x, 1e-9);
        // 0.42 is the normal jump velocity, so the belt does not add vertical speed on level
        // ground.
        assertEquals(0.42, local.getDeltaMovement().y, 1e-9);
        Loader.tickClient();
        // The player has not yet left the ground, so flight does not start.
        assertFalse(local.isFallFlying());
        local.move(MoverType.SELF, local.getDeltaMovement());
        Loader.tickClient();
        assertTrue(local.isFallFlying());
        // The last packet the client sent is the command to start fall flying.
        assertEquals(ServerboundPlayerCommandPacket.Action.START_FALL_FLYING, ((ServerboundPlayerCommandPacket) local.connection.sent.getLast()).getAction());
    }

    @Test
    void sprintJumpUpASlopedBeltGetsLift() {
        ReinforcedPulleyBlockEntity pulley = belt(first, new BlockPos(8, 67, 0));
        drive(pulley, -240);
        LocalPlayer local = standOn(new Vec3(4.5, 68, 0.5));
        // A yaw of -90 faces +X, up the slope from x=0 to x=8.
        local.setYRot(-90);
        local.jumpFromGround();
        // Climbing the 3-in-8 slope: sprint 0.2 plus belt 0.5 along it, turned into lift on top of the jump.
        assertEquals(0.837, local.getDeltaMovement().y, 1e-3);
    }

    @Test
    void noBeltMotionOffACreateBeltOrAStoppedBelt() {
        ReinforcedPulleyBlockEntity pulley = belt(first, new BlockPos(8, 64, 0));
        LocalPlayer local = standOn(new Vec3(4.5, 65.5, 0.5));
        // The belt is not driven, so there is no sideways motion and no flight.
        local.jumpFromGround();
        assertEquals(0, local.getDeltaMovement().x);
        local.move(MoverType.SELF, local.getDeltaMovement());
        Loader.tickClient();
        assertFalse(local.isFallFlying());

        drive(pulley, 240);
        // A plain Create belt beside the driven reinforced belt, at z=1.
        level.setBlock(new BlockPos(4, 64, 1), AllBlocks.BELT.getDefaultState(), 3);
        local = standOn(new Vec3(4.5, 65.5, 0.5));
        // At z=1.05 the player stands on the Create belt, so the driven belt's motion does not
        // apply.
        local.setPos(4.5, local.getY(), 1.05);
        local.jumpFromGround();
        assertEquals(0, local.getDeltaMovement().x);
        local.move(MoverType.SELF, local.getDeltaMovement());
        Loader.tickClient();
        assertFalse(local.isFallFlying());
        assertTrue(local.connection.sent.isEmpty());
    }
}
