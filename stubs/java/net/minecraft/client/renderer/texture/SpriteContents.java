// Stand-in for Minecraft's SpriteContents: a named sprite image with its frame size.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.client.resources.metadata.animation.FrameSize;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceMetadata;

public class SpriteContents {
    private final ResourceLocation name;
    private final FrameSize frameSize;
    private final NativeImage originalImage;

    /**
     * The metadata is ignored here, so no animation is set up, unlike Minecraft's SpriteContents.
     */
    public SpriteContents(ResourceLocation name, FrameSize frameSize, NativeImage image, ResourceMetadata metadata) {
        this.name = name;
        this.frameSize = frameSize;
        this.originalImage = image;
    }

    public ResourceLocation name() {
        return name;
    }

    public int width() {
        return frameSize.width();
    }

    public int height() {
        return frameSize.height();
    }

    public NativeImage getOriginalImage() {
        return originalImage;
    }
}
