/*
 * Draws every cargo stack of a pulley block entity at its tick-interpolated distance along a belt
 * path. Each stack is lifted off the surface, turned to the surface normal and shifted sideways by
 * its own offset. Positions are built relative to origin, and origin is added back for lighting,
 * camera-facing and player-distance checks. Upright items are turned toward the camera. Within 16
 * blocks of the player, a stack is drawn as several offset copies whose number grows with the
 * logarithm of its count.
 */
package com.solsarel.beltsnpieces.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.simibubi.create.content.kinetics.belt.BeltHelper;
import com.simibubi.create.content.logistics.box.PackageItem;
import com.solsarel.beltsnpieces.BeltPath;
import com.solsarel.beltsnpieces.ReinforcedPulleyBlockEntity;

import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

/** Renders cargo riding a belt. */
final class BeltCargoRenderer {
    private BeltCargoRenderer() {
    }

    static void render(ReinforcedPulleyBlockEntity be, BeltPath path, Vec3 origin, double revealed,
                       float partial, PoseStack poses, MultiBufferSource buffers) {
        for (ReinforcedPulleyBlockEntity.Cargo c : be.cargo) {
            // Blends the last and current visual distances by the partial tick so cargo moves
            // smoothly between ticks.
            var distance = c.visualPrevious + (c.visualDistance - c.visualPrevious) * partial;

            // While the belt is only partly revealed, stacks past the revealed distance are
            // hidden. Once revealed reaches the path length, every stack is drawn, even past the
            // ends.
            if (revealed < path.length && distance > revealed)
                continue;

            var normal = path.surfaceNormal(distance);
            // The clamp keeps the sample index inside the path, while atExtendedDistance below
            // still takes the unclamped distance. The parameter is scaled by SAMPLES and rounded,
            // so the nearest sample's side vector is used.
            var parameter = path.parameterAtDistance(Math.clamp(distance, 0, path.length));
            var sideIndex = (int) Math.round(parameter * BeltPath.SAMPLES);
            var side = path.sideAtSample(sideIndex).normalize().scale(c.sideOffset);
            // The 0.125 lift along the normal keeps the stack above the belt surface, and side
            // moves it sideways by sideOffset blocks.
            var p = path.atExtendedDistance(distance).subtract(origin).add(normal.scale(0.125)).add(side);
            var itemRenderer = Minecraft.getInstance().getItemRenderer();
            var model = itemRenderer.getModel(c.stack, be.getLevel(), null, 0);
            var upright = BeltHelper.isItemUpright(c.stack);

            poses.pushPose();
            poses.translate(p.x, p.y, p.z);
            // Rotates local +Y onto the surface normal, so later "up" offsets follow the belt's
            // slope.
            poses.mulPose(new Quaternionf().rotationTo(0, 1, 0, (float) normal.x, (float) normal.y, (float) normal.z));

            if (upright) {
                var camera = Minecraft.getInstance().gameRenderer.getMainCamera().getPosition();
                var world = p.add(origin);
                var fromCamera = world.subtract(camera);
                // Yaw from the camera-to-item vector, turned half a circle so the item's face
                // points back at the camera.
                poses.mulPose(Axis.YP.rotation((float) (Math.atan2(fromCamera.x, fromCamera.z) + Math.PI)));
                poses.translate(0, 9 / 96f, 1 / 16f);
            }

            var itemLight = LevelRenderer.getLightColor(be.getLevel(), BlockPos.containing(p.add(origin).add(0, 0.2, 0)));
            var player = Minecraft.getInstance().player;
            // Outside 16 blocks, or with no player, only one copy is drawn. Otherwise the extra
            // copies are floor(log2(count)) / 2: a count of 64 gives 6 / 2 = 3 extras (four
            // draws), and a count of 1 gives none.
            var extraCopies = player != null && player.getEyePosition(1).distanceTo(p.add(origin)) < 16 ? Mth.log2(c.stack.getCount()) / 2 : 0;
            // Seeding with the cargo angle gives the same jitter every frame, so the copies don't
            // flicker.
            var random = new Random(c.angle);
            var packageItem = PackageItem.isPackage(c.stack);

            for (var i = 0; i <= extraCopies; i++) {
                poses.pushPose();
                poses.mulPose(Axis.YP.rotationDegrees(ReinforcedPulleyBlockEntity.cargoAngle(path, c, distance)));

                // Flat items that are not upright are lowered and laid down, 90 degrees about X.
                if (!model.isGui3d() && !upright) {
                    poses.translate(0, -9 / 96f, 0);
                    poses.mulPose(Axis.XP.rotationDegrees(90));
                }

                // Block-like, non-package copies are scattered by up to i/16 on X and Z, so later
                // copies spread further.
                if (model.isGui3d() && !packageItem)
                    poses.translate(random.nextFloat() * 0.0625f * i, 0, random.nextFloat() * 0.0625f * i);

                // Packages are raised and drawn at 1.5 scale; everything else is drawn at half
                // size.
                if (packageItem) {
                    poses.translate(0, 0.25, 0);
                    poses.scale(1.5f, 1.5f, 1.5f);
                } else
                    poses.scale(0.5f, 0.5f, 0.5f);

                itemRenderer.render(c.stack, ItemDisplayContext.FIXED, false, poses, buffers,
                        itemLight, OverlayTexture.NO_OVERLAY, model);

                poses.popPose();

                // These steps sit outside the per-copy push, so they pile up copy after copy.
                // Upright items step back 1/16 each time. Flat items fan out by 10 degrees and
                // rise 1/16, and block-like items rise 1/64.
                if (upright) {
                    poses.translate(0, 0, -1 / 16f);
                } else {
                    if (!model.isGui3d())
                        poses.mulPose(Axis.YP.rotationDegrees(10));
                    poses.translate(0, !model.isGui3d() ? 1 / 16f : 1 / 64f, 0);
                }
            }

            poses.popPose();
        }
    }
}
