/*
 * Supplies a texture-atlas sprite source that, when the steel casing texture it asks for exists,
 * generates three steel-coloured sprites from pairs of Create brass and andesite textures. run
 * looks the resources up and registers one deferred loader per target; each loader reads the three
 * images, builds a SteelCasingPalette from the steel pixels and repaints the brass layout pixel by
 * pixel. A sprite is left out when the steel texture or either of its Create textures is missing.
 */
package com.solsarel.beltsnpieces.client;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.logging.LogUtils;
import com.mojang.serialization.MapCodec;
import com.solsarel.beltsnpieces.SteelBeltCasing;

import java.io.IOException;
import java.io.InputStream;
import java.util.Optional;

import net.minecraft.client.renderer.texture.SpriteContents;
import net.minecraft.client.renderer.texture.atlas.SpriteSource;
import net.minecraft.client.renderer.texture.atlas.SpriteSourceType;
import net.minecraft.client.resources.metadata.animation.AnimationMetadataSection;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceMetadata;

public final class SteelBeltSpriteSource implements SpriteSource {
    /**
     * The unit codec carries no fields, so every decoded source is a new no-argument instance.
     */
    public static final SpriteSourceType TYPE = new SpriteSourceType(MapCodec.unit(SteelBeltSpriteSource::new));

    @Override
    public SpriteSourceType type() {
        return TYPE;
    }

    @Override
    public void run(ResourceManager resources, Output output) {
        Optional<Resource> steel = resources
                .getResource(ResourceLocation.parse("tfmg:textures/block/steel_casing.png"));
        if (steel.isEmpty())
            return;
        // Each target pairs a brass texture for layout with its andesite counterpart for trim; all
        // three share the one steel resource.
        add(resources, output, steel.get(), SteelBeltCasing.TEXTURE, "belt/brass_belt_casing", "belt/andesite_belt_casing");
        add(resources, output, steel.get(), SteelBeltCasing.COVER_TEXTURE, "brass_belt_cover", "andesite_belt_cover");
        add(resources, output, steel.get(), SteelBeltCasing.FRAME_TEXTURE, "funnel/brass_funnel_frame", "funnel/andesite_funnel_frame");
    }

    // Builds a steel variant of a Create texture: the brass one gives the layout, the andesite one marks
    // which pixels are plain trim to repaint with the steel casing's shades.
    private static void add(
            ResourceManager resources,
            Output output,
            Resource steel,
            ResourceLocation target,
            String brass,
            String andesite) {
        Optional<Resource> template = resources
                .getResource(ResourceLocation.parse("create:textures/block/" + brass + ".png"));
        Optional<Resource> reference = resources
                .getResource(ResourceLocation.parse("create:textures/block/" + andesite + ".png"));
        if (template.isEmpty() || reference.isEmpty())
            return;

        // The loader runs later, when the atlas loads the sprite, so the streams are opened then
        // and not during run.
        output.add(target, loader -> {
            try (InputStream steelStream = steel.open();
                    InputStream templateStream = template.get().open();
                    InputStream referenceStream = reference.get().open();
                    NativeImage material = NativeImage.read(steelStream);
                    NativeImage layout = NativeImage.read(templateStream);
                    NativeImage trim = NativeImage.read(referenceStream)) {
                // Copies the steel pixels row by row into a flat array, index y * width + x, for
                // the palette.
                int[] colors = new int[material.getWidth() * material.getHeight()];
                for (int y = 0; y < material.getHeight(); y++)
                    for (int x = 0; x < material.getWidth(); x++)
                        colors[y * material.getWidth() + x] = material.getPixelRGBA(x, y);
                SteelCasingPalette palette = new SteelCasingPalette(colors);

                // The output takes the layout's size; the trim image may differ in size.
                NativeImage image = new NativeImage(layout.getWidth(), layout.getHeight(), false);
                try {
                    for (int y = 0; y < image.getHeight(); y++)
                        for (int x = 0; x < image.getWidth(); x++) {
                            // Nearest-neighbour scaling of the trim onto the output, multiplying
                            // before dividing: with a 32-wide layout and a 16-wide trim, x 5 reads
                            // trim column 5 * 16 / 32 = 2.
                            int sx = x * trim.getWidth() / image.getWidth();
                            int sy = y * trim.getHeight() / image.getHeight();
                            image.setPixelRGBA(x, y, palette.recolor(layout.getPixelRGBA(x, y), trim.getPixelRGBA(sx, sy)));
                        }
                    // Reuses the brass texture's animation metadata, so the frame size is worked
                    // out for the generated image's dimensions.
                    ResourceMetadata metadata = template.get().metadata();
                    AnimationMetadataSection animation = metadata.getSection(AnimationMetadataSection.SERIALIZER)
                            .orElse(AnimationMetadataSection.EMPTY);
                    return new SpriteContents(target, animation.calculateFrameSize(image.getWidth(), image.getHeight()), image,
                            metadata);
                } catch (RuntimeException | IOException error) {
                    image.close();
                    throw error;
                }
            } catch (IOException | IllegalArgumentException error) {
                // IO and argument errors are logged and give null for this sprite; other runtime
                // errors pass through.
                LogUtils.getLogger().error("Could not generate steel belt texture {}", target, error);
                return null;
            }
        });
    }
}
