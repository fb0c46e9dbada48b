// Stand-in for Minecraft's BlockRenderDispatcher: gives each block state its model.
package net.minecraft.client.renderer.block;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.SimpleBakedModel;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;

public class BlockRenderDispatcher {
    /** A full cube showing sprite `<ns>:block/<path>` on every face; air has no quads. */
    public BakedModel getBlockModel(BlockState state) {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        TextureAtlasSprite sprite = Minecraft.getInstance().getTextureAtlas(TextureAtlas.LOCATION_BLOCKS)
                .apply(ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "block/" + id.getPath()));
        // Each non-air state gets a full cube textured by the sprite named after its block;
        // Minecraft instead returns the model baked from the block's model files.
        return new SimpleBakedModel(state.isAir() ? List.of() : SimpleBakedModel.box(0, 0, 0, 1, 1, 1, sprite, Direction.values()),
                true, sprite);
    }
}
