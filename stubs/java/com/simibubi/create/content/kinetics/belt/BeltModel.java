// Stand-in for Create's BeltModel: the belt's baked model, holding the quads and particle sprite it was made with.
package com.simibubi.create.content.kinetics.belt;

import java.util.List;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;

public class BeltModel implements BakedModel {
    private final List<BakedQuad> quads;
    private final TextureAtlasSprite particle;

    public BeltModel(List<BakedQuad> quads, TextureAtlasSprite particle) {
        this.quads = List.copyOf(quads);
        this.particle = particle;
    }

    /** Unculled quads (side null) are all of them; a side gives the quads facing it. */
    @Override
    public List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource random, ModelData data,
            RenderType renderType) {
        // This stub ignores the model data, and the casing in it. Create's belt model reads the
        // casing from that data to retexture its quads.
        if (side == null)
            return quads;
        return quads.stream().filter(quad -> quad.getDirection() == side).toList();
    }

    /** A belt is a block model, drawn in 3D in menus. */
    @Override
    public boolean isGui3d() {
        return true;
    }

    @Override
    public TextureAtlasSprite getParticleIcon(ModelData data) {
        return particle;
    }
}
