// Stand-in for Create's PartialModel (Flywheel, shipped inside Create): a named extra model, baked on first use.
package dev.engine_room.flywheel.lib.model.baked;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.SimpleBakedModel;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;

public final class PartialModel {
    private final ResourceLocation modelLocation;
    private BakedModel bakedModel;

    private PartialModel(ResourceLocation modelLocation) {
        this.modelLocation = modelLocation;
    }

    public static PartialModel of(ResourceLocation modelLocation) {
        return new PartialModel(modelLocation);
    }

    /** Baked on first use: a unit cube showing the block atlas sprite named like the model on every face. */
    public BakedModel get() {
        // Flywheel returns the model baked from this location's model file; this stub builds a
        // cube from the same-named sprite instead.
        if (bakedModel == null) {
            TextureAtlasSprite sprite = Minecraft.getInstance().getTextureAtlas(TextureAtlas.LOCATION_BLOCKS)
                    .apply(modelLocation);
            bakedModel = new SimpleBakedModel(SimpleBakedModel.box(0, 0, 0, 1, 1, 1, sprite, Direction.values()), true,
                    sprite);
        }
        return bakedModel;
    }
}
