/*
 * Hooks the end of GameRenderer.pick, after vanilla has set the crosshair target, and hands that
 * hit to BeltPicking, which may swap it for a hit on a belt surface. Reach is the local player's
 * block interaction range, so belt hits are limited by the same distance as ordinary blocks.
 */
package com.solsarel.beltsnpieces.mixin;

import com.solsarel.beltsnpieces.client.BeltPicking;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = GameRenderer.class, remap = false)
public abstract class GameRendererPickMixin {
    /**
     * The renderer's own client instance. The hook reads the camera, level, player and current hit
     * from it and writes the new hit back.
     */
    @Shadow @Final private Minecraft minecraft;

    /**
     * Injected at RETURN so that vanilla's hitResult already exists and can be compared against.
     */
    @Inject(method = "pick(F)V", at = @At("RETURN"))
    private void beltsnpieces$pickBelts(float partialTick, CallbackInfo ci) {
        Entity camera = minecraft.getCameraEntity();
        // Without a camera, level or player the pick set no hit, so there is nothing to replace.
        if (camera == null || minecraft.level == null || minecraft.player == null || minecraft.hitResult == null) {
            return;
        }
        // A belt surface nearer than the picked block, within block reach, becomes the hit.
        minecraft.hitResult = BeltPicking.pick(camera, minecraft.player.blockInteractionRange(), partialTick,
                minecraft.hitResult);
    }
}
