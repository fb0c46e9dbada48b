// Stand-in for Minecraft's AnimationMetadataSection: a texture's "animation" metadata (frame size).
package net.minecraft.client.resources.metadata.animation;

import java.util.Map;

import net.minecraft.server.packs.metadata.MetadataSectionSerializer;

public class AnimationMetadataSection {
    /** No animation section: the whole image is one frame. */
    public static final AnimationMetadataSection EMPTY = new AnimationMetadataSection(false, -1, -1);
    /** Reads the "animation" section: optional width and height of a frame, in pixels. */
    public static final MetadataSectionSerializer<AnimationMetadataSection> SERIALIZER = new MetadataSectionSerializer<>() {
        @Override
        public String getMetadataSectionName() {
            return "animation";
        }

        @Override
        public AnimationMetadataSection fromJson(Map<String, Object> json) {
            // Only width and height are read, while Minecraft's serializer also reads frames,
            // frametime and interpolate.
            return new AnimationMetadataSection(true, number(json, "width", -1), number(json, "height", -1));
        }
    };

    private final boolean animated;
    private final int frameWidth, frameHeight;

    public AnimationMetadataSection(boolean animated, int frameWidth, int frameHeight) {
        this.animated = animated;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
    }

    private static int number(Map<String, Object> json, String key, int fallback) {
        return json.get(key) instanceof Number value ? value.intValue() : fallback;
    }

    /** Set sizes, else the image width and (animated: square frames) height; the image must hold whole frames. */
    public FrameSize calculateFrameSize(int width, int height) {
        int w = frameWidth != -1 ? frameWidth : width;
        // Minecraft's class differs here. With only a width set, it takes the image height as the
        // frame height, and with neither set it uses a square of the smaller image side. This stub
        // uses the width (square) when animated.
        int h = frameHeight != -1 ? frameHeight : animated ? w : height;
        if (w <= 0 || h <= 0 || width % w != 0 || height % h != 0)
            throw new IllegalArgumentException("Image size " + width + "x" + height + " is not a multiple of frame size " + w + "x" + h);
        return new FrameSize(w, h);
    }
}
