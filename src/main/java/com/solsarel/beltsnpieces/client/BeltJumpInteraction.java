/*
 * Handles client-side sprint-jumps off reinforced belts. When the local player jumps, the first
 * belt block found under their feet, with its collision shape within 0.16 below, adds the belt's
 * speed along its tangent plus an uphill boost. If the belt is moving, the player is armed for up
 * to six ticks. The tick handler then tries elytra flight as soon as they leave the ground. The
 * two handlers share the pending player and the tick count.
 */
package com.solsarel.beltsnpieces.client;

import com.simibubi.create.AllBlocks;
import com.solsarel.beltsnpieces.BeltRiding;
import com.solsarel.beltsnpieces.ReinforcedBeltSpanBlockEntity;
import com.solsarel.beltsnpieces.ReinforcedPulleyBlockEntity;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.event.entity.living.LivingEvent;

@EventBusSubscriber(modid = "beltsnpieces", value = Dist.CLIENT)
public final class BeltJumpInteraction {
    /**
     * Null means nothing is pending. Keeping the player object lets a replaced player instance
     * cancel the request.
     */
    private static LocalPlayer pendingElytraPlayer;
    private static int pendingElytraTicks;

    private BeltJumpInteraction() {
    }

    @SubscribeEvent
    public static void activateBeltElytra(ClientTickEvent.Post event) {
        if (pendingElytraPlayer == null) {
            return;
        }
        var mc = Minecraft.getInstance();
        // Drops the request if the player changed, the level is gone or the player died.
        if (mc.player != pendingElytraPlayer || mc.level == null || !pendingElytraPlayer.isAlive()) {
            pendingElytraPlayer = null;
            return;
        }
        // While paused the window neither counts down nor fires.
        if (mc.isPaused()) {
            return;
        }
        if (!pendingElytraPlayer.onGround()) {
            var player = pendingElytraPlayer;
            pendingElytraPlayer = null;
            BeltElytraFlight.tryStart(player);
            return;
        }
        // Counts down only on grounded ticks; after six of them the chance is gone.
        if (--pendingElytraTicks <= 0) {
            pendingElytraPlayer = null;
        }
    }

    @SubscribeEvent
    public static void sprintBeltJump(LivingEvent.LivingJumpEvent event) {
        var mc = Minecraft.getInstance();
        if (!(event.getEntity() instanceof Player player) || player != mc.player || !player.isSprinting()
                || player.getAbilities().flying || player.isPassenger() || player.isFallFlying()) {
            return;
        }

        var level = player.level();
        var feet = player.getBoundingBox();
        // Standing on a regular Create belt 0.08 below the feet leaves the jump to that belt's own
        // handling.
        var contactPos = BlockPos.containing(player.getX(), player.getY() - 0.08, player.getZ());
        if (AllBlocks.BELT.has(level.getBlockState(contactPos))) {
            return;
        }

        // Scans the blocks under the feet footprint, from 0.16 below the feet up to feet level.
        for (var pos : BlockPos.betweenClosed(BlockPos.containing(feet.minX, feet.minY - 0.16, feet.minZ),
                BlockPos.containing(feet.maxX, feet.minY, feet.maxZ))) {
            if (!level.hasChunkAt(pos)) {
                continue;
            }
            var blockEntity = level.getBlockEntity(pos);
            var belt = blockEntity instanceof ReinforcedBeltSpanBlockEntity span ? span.beltController()
                    : blockEntity instanceof ReinforcedPulleyBlockEntity pulley ? pulley.root() : null;
            if (belt == null || belt.path() == null) {
                continue;
            }
            var collision = level.getBlockState(pos).getCollisionShape(level, pos).move(pos.getX(), pos.getY(), pos.getZ());
            // Shapes.collide gives how far the box can drop, at most 0.16. A near-full drop means
            // this block's shape is not right under the feet.
            var drop = Shapes.collide(Direction.Axis.Y, feet, List.of(collision), -0.16);
            if (drop <= -0.1599) {
                continue;
            }

            var path = belt.path();
            var distance = BeltRiding.progress(path, player.position());
            // Tangent from a central difference 0.08 each side of the player's progress along the
            // path.
            var tangent = path.atExtendedDistance(distance + 0.08).subtract(path.atExtendedDistance(distance - 0.08)).normalize();
            var horizontal = Math.hypot(tangent.x, tangent.z);
            if (horizontal < 1.0e-5) {
                // A vertical tangent has no horizontal direction, so the whole jump is left
                // unchanged, not just this block.
                return;
            }
            var direction = new Vec3(tangent.x / horizontal, 0, tangent.z / horizontal);
            var current = player.getDeltaMovement();
            var beltSpeed = Math.clamp(belt.velocity(), -1.5, 1.5);
            var sprintAlong = current.x * direction.x + current.z * direction.z;
            // Combined speed along the belt times the slope rise per horizontal unit, with
            // downhill clamped to 0. For example, tangent (0.8, 0.6, 0), sprintAlong 0.3 and
            // beltSpeed 0.5 give (0.3 + 0.4) * 0.75 = 0.525, capped below at 0.9.
            var uphill = Math.max(0.0, (sprintAlong + beltSpeed * horizontal) * tangent.y / horizontal);
            player.setDeltaMovement(current.add(tangent.x * beltSpeed, Math.min(0.9, uphill), tangent.z * beltSpeed));
            // A stopped belt adds no speed and does not arm elytra flight.
            if (Math.abs(beltSpeed) > 1.0e-7) {
                pendingElytraPlayer = mc.player;
                pendingElytraTicks = 6;
            }
            // Only the first belt that passes the checks is applied.
            return;
        }
    }
}
