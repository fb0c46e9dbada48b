// Stand-in for Minecraft's SpriteSourceType: a sprite source kind, named by its codec.
package net.minecraft.client.renderer.texture.atlas;

import com.mojang.serialization.MapCodec;

public record SpriteSourceType(MapCodec<? extends SpriteSource> codec) {
}
