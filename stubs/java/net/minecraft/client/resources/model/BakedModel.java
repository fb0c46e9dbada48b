// Stand-in for Minecraft's BakedModel: a model's quads per face (NeoForge's model-data form) and particle sprite.
package net.minecraft.client.resources.model;

import java.util.List;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;

/**
 * This interface declares fewer methods than Minecraft's, which also has getTransforms and
 * getOverrides.
 */
public interface BakedModel {
    /** Quads on one face (side null: the quads not culled by any face). */
    List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource random, ModelData data, RenderType renderType);

    boolean isGui3d();

    TextureAtlasSprite getParticleIcon(ModelData data);
}
