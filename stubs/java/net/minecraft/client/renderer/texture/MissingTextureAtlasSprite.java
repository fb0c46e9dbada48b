// Stand-in for Minecraft's MissingTextureAtlasSprite: the magenta and black sprite of absent textures.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.client.resources.metadata.animation.FrameSize;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceMetadata;

public final class MissingTextureAtlasSprite {
    private static final ResourceLocation LOCATION = ResourceLocation.withDefaultNamespace("missingno");

    public static ResourceLocation getLocation() {
        return LOCATION;
    }

    public static SpriteContents create() {
        NativeImage image = new NativeImage(16, 16, false);
        for (int y = 0; y < 16; y++)
            for (int x = 0; x < 16; x++)
                image.setPixelRGBA(x, y, (x < 8) != (y < 8) ? 0xFFF800F8 : 0xFF000000);
        return new SpriteContents(LOCATION, new FrameSize(16, 16), image, ResourceMetadata.EMPTY);
    }
}
