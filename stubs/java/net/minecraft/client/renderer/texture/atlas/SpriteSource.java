// Stand-in for Minecraft's SpriteSource: adds sprites to an atlas from the resources.
package net.minecraft.client.renderer.texture.atlas;

import java.util.function.Function;

import net.minecraft.client.renderer.texture.SpriteContents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

public interface SpriteSource {
    void run(ResourceManager resources, Output output);

    SpriteSourceType type();

    /** Makes the sprite when the atlas loads; null drops it. */
    interface SpriteSupplier extends Function<SpriteResourceLoader, SpriteContents> {
    }

    interface Output {
        void add(ResourceLocation id, SpriteSupplier supplier);
    }
}
