// Stand-in for Minecraft's BlockEntityRenderer: draws one kind of block entity.
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

public interface BlockEntityRenderer<T extends BlockEntity> {
    void render(T blockEntity, float partialTick, PoseStack poses, MultiBufferSource buffers, int light, int overlay);

    default boolean shouldRenderOffScreen(T blockEntity) {
        return false;
    }

    default int getViewDistance() {
        return 64;
    }

    /** Drawn while the block's centre is within the view distance of the camera. */
    default boolean shouldRender(T blockEntity, Vec3 camera) {
        return Vec3.atCenterOf(blockEntity.getBlockPos()).distanceToSqr(camera) < (double) getViewDistance() * getViewDistance();
    }
}
