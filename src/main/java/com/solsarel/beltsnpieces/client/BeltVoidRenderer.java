/*
 * Draws the belt void's two rows of four funnel flaps, one near the entry edge and one near the
 * exit edge. Each row swings by its own angle, blended between the last two ticks. The whole model
 * is first turned to match the block's FACING value.
 */
package com.solsarel.beltsnpieces.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.simibubi.create.AllBlocks;
import com.simibubi.create.AllPartialModels;
import com.solsarel.beltsnpieces.BeltVoidBlock;
import com.solsarel.beltsnpieces.BeltVoidBlockEntity;

import net.createmod.catnip.render.CachedBuffers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;

public final class BeltVoidRenderer implements BlockEntityRenderer<BeltVoidBlockEntity> {
    private static final double HINGE_Y = 0.5d;
    private static final float FLAP_HEIGHT_SCALE = 1.1f;

    public BeltVoidRenderer(final BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(final BeltVoidBlockEntity be, final float partialTicks, final PoseStack poses, final MultiBufferSource buffers, final int light,
            final int overlay) {
        // NORTH and any other value fall to the default of 0 degrees; the other facings turn the
        // model about the vertical axis.
        final float yawDegrees = switch (be.getBlockState().getValue(BeltVoidBlock.FACING)) {
            case EAST -> -90f;
            case SOUTH -> 180f;
            case WEST -> 90f;
            default -> 0f;
        };
        // Blends last tick's angle into this tick's by the frame fraction: previousFlap 10, flap
        // 20 and partialTicks 0.25 give 12.5 degrees.
        final float angle = Mth.lerp(partialTicks, be.previousFlap, be.flap);
        poses.pushPose();
        // Translate, rotate, translate back makes the turn pivot on the block centre instead of
        // its corner.
        poses.translate(0.5d, 0d, 0.5d);
        poses.mulPose(Axis.YP.rotationDegrees(yawDegrees));
        poses.translate(-0.5d, 0d, -0.5d);
        for (int i = 0; i < 4; i++) {
            poses.pushPose();
            // Puts flap i at x = (3.8 + 2.8i)/16, so 3.8, 6.6, 9.4 and 12.2 sixteenths, at half
            // height; the rotation below pivots on this point.
            poses.translate((3.8d + 2.8d * i) / 16d, HINGE_Y, 2.1d / 16d);
            poses.mulPose(Axis.XP.rotationDegrees(-angle));
            poses.scale(0.852459f, FLAP_HEIGHT_SCALE, 0.7f);
            poses.translate(-25d / 32d, -5d / 8d, -19d / 32d);
            CachedBuffers.partial(AllPartialModels.FUNNEL_FLAP, AllBlocks.BRASS_FUNNEL.getDefaultState())
                    .light(light)
                    .renderInto(poses, buffers.getBuffer(RenderType.solid()));
            poses.popPose();
        }
        final float exitAngle = Mth.lerp(partialTicks, be.previousExitFlap, be.exitFlap);
        for (int i = 0; i < 4; i++) {
            poses.pushPose();
            // Same layout at z 13.9/16, driven by the exit angle, so the two rows swing
            // independently.
            poses.translate((3.8d + 2.8d * i) / 16d, HINGE_Y, 13.9d / 16d);
            poses.mulPose(Axis.XP.rotationDegrees(-exitAngle));
            poses.scale(0.852459f, FLAP_HEIGHT_SCALE, 0.7f);
            poses.translate(-25d / 32d, -5d / 8d, -19d / 32d);
            CachedBuffers.partial(AllPartialModels.FUNNEL_FLAP, AllBlocks.BRASS_FUNNEL.getDefaultState())
                    .light(light)
                    .renderInto(poses, buffers.getBuffer(RenderType.solid()));
            poses.popPose();
        }
        // Balances the outer push so the facing turn does not reach later renderers.
        poses.popPose();
    }
}
