// Stand-in for Minecraft's SpriteResourceLoader: reads a sprite from an image resource.
package net.minecraft.client.renderer.texture.atlas;

import net.minecraft.client.renderer.texture.SpriteContents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;

public interface SpriteResourceLoader {
    SpriteContents loadSprite(ResourceLocation name, Resource resource);
}
