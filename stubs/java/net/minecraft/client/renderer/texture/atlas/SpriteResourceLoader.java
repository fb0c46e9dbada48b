// Stand-in for Minecraft's SpriteResourceLoader: what a sprite supplier is given to load its sprite with.
package net.minecraft.client.renderer.texture.atlas;

public interface SpriteResourceLoader {
}
