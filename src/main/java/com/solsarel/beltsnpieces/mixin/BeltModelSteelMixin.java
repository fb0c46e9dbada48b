/*
 * Gives steel-flagged belts steel textures on the client. Quads whose sprite is one of three known
 * brass textures are rebuilt onto matching steel sprites, and the particle icon becomes the steel
 * casing texture. Both hooks read the model property set by the belt block entity.
 */
package com.solsarel.beltsnpieces.mixin;

import com.simibubi.create.content.kinetics.belt.BeltModel;
import com.simibubi.create.foundation.model.BakedQuadHelper;
import com.solsarel.beltsnpieces.SteelBeltCasing;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = BeltModel.class, remap = false)
public abstract class BeltModelSteelMixin {
    @Inject(method = "getQuads", at = @At("RETURN"), cancellable = true)
    private void beltsnpieces$steelQuads(BlockState state, Direction side, RandomSource random, ModelData data,
            RenderType renderType, CallbackInfoReturnable<List<BakedQuad>> callback) {
        // A missing property counts as not steel, so plain belts keep Create's quads untouched.
        if (!Boolean.TRUE.equals(data.get(SteelBeltCasing.MODEL_PROPERTY))) {
            return;
        }
        // Works on a copy, so the list Create returned is not modified.
        List<BakedQuad> quads = new ArrayList<>(callback.getReturnValue());
        var atlas = Minecraft.getInstance().getTextureAtlas(TextureAtlas.LOCATION_BLOCKS);
        for (int i = 0; i < quads.size(); i++) {
            BakedQuad quad = quads.get(i);
            TextureAtlasSprite source = quad.getSprite();
            // Quads are matched by sprite name; any sprite not listed keeps its quad as is.
            ResourceLocation target = switch (source.contents().name().toString()) {
                case "create:block/belt/brass_belt_casing" -> SteelBeltCasing.TEXTURE;
                case "create:block/brass_belt_cover" -> SteelBeltCasing.COVER_TEXTURE;
                case "create:block/funnel/brass_funnel_frame" -> SteelBeltCasing.FRAME_TEXTURE;
                default -> null;
            };
            if (target == null) {
                continue;
            }
            // Remap the quad's UVs from the brass sprite onto the steel sprite.
            TextureAtlasSprite sprite = atlas.apply(target);
            // Edits a copy of the vertex data, so the original baked quad remains valid for other
            // renders.
            int[] vertices = Arrays.copyOf(quad.getVertices(), quad.getVertices().length);
            for (int vertex = 0; vertex < 4; vertex++) {
                // Each U is turned into a position within the brass sprite, then placed at the
                // same position in the steel sprite. A U halfway across brass lands halfway across
                // steel.
                BakedQuadHelper.setU(vertices, vertex,
                        sprite.getU(source.getUOffset(BakedQuadHelper.getU(vertices, vertex))));
                BakedQuadHelper.setV(vertices, vertex,
                        sprite.getV(source.getVOffset(BakedQuadHelper.getV(vertices, vertex))));
            }
            // The new quad keeps tint, face, shading and ambient occlusion, and only the sprite
            // and UVs change.
            quads.set(i, new BakedQuad(vertices, quad.getTintIndex(), quad.getDirection(), sprite, quad.isShade(),
                    quad.hasAmbientOcclusion()));
        }
        callback.setReturnValue(quads);
    }

    /**
     * Cancels at HEAD, so Create's own particle lookup is skipped for steel belts.
     */
    @Inject(method = "getParticleIcon", at = @At("HEAD"), cancellable = true)
    private void beltsnpieces$steelParticle(ModelData data, CallbackInfoReturnable<TextureAtlasSprite> callback) {
        if (Boolean.TRUE.equals(data.get(SteelBeltCasing.MODEL_PROPERTY))) {
            callback.setReturnValue(Minecraft.getInstance().getTextureAtlas(TextureAtlas.LOCATION_BLOCKS)
                    .apply(ResourceLocation.parse("tfmg:block/steel_casing")));
        }
    }
}
