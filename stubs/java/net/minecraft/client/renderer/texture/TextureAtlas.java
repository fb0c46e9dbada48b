// Stand-in for Minecraft's TextureAtlas: sprites by name, laid side by side on one atlas.
package net.minecraft.client.renderer.texture;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class TextureAtlas {
    public static final ResourceLocation LOCATION_BLOCKS = ResourceLocation.withDefaultNamespace("textures/atlas/blocks.png");

    private final Map<ResourceLocation, TextureAtlasSprite> sprites = new HashMap<>();
    private TextureAtlasSprite missing;

    public TextureAtlas() {
        upload(List.of());
    }

    public TextureAtlasSprite getSprite(ResourceLocation name) {
        return sprites.getOrDefault(name, missing);
    }

    /** Host: replaces the sprites with these plus the missing sprite, in one row left to right. */
    public void upload(Collection<SpriteContents> contents) {
        List<SpriteContents> all = new ArrayList<>(List.of(MissingTextureAtlasSprite.create()));
        all.addAll(contents);
        int width = 0, height = 0;
        for (SpriteContents sprite : all) {
            width += sprite.width();
            height = Math.max(height, sprite.height());
        }
        sprites.clear();
        int x = 0;
        for (SpriteContents sprite : all) {
            sprites.put(sprite.name(), new TextureAtlasSprite(sprite, width, height, x, 0));
            x += sprite.width();
        }
        missing = sprites.get(MissingTextureAtlasSprite.getLocation());
    }
}
