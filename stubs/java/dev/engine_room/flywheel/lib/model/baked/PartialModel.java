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

    public ResourceLocation modelLocation() {
        return modelLocation;
    }

    /**
     * The baked model. Unless one was set, it is baked on first use as the host bakes block models: a unit cube
     * showing the block atlas sprite named like the model (e.g. create:block/funnel/flap) on every face.
     */
    public BakedModel get() {
        if (bakedModel == null) {
            TextureAtlasSprite sprite = Minecraft.getInstance().getTextureAtlas(TextureAtlas.LOCATION_BLOCKS)
                    .apply(modelLocation);
            bakedModel = new SimpleBakedModel(SimpleBakedModel.box(0, 0, 0, 1, 1, 1, sprite, Direction.values()), true,
                    sprite);
        }
        return bakedModel;
    }

    public void set(BakedModel bakedModel) {
        this.bakedModel = bakedModel;
    }
}
