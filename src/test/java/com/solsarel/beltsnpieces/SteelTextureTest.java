/*
 * Checks the mod's steel belt-casing sprite source and the belt model's steel remap. run() decodes
 * the registered source and serves it the in-memory PNGs from textures(). The first two tests then
 * assert which sprites it adds and their pixels: trim colours become a ramp between the steel
 * texture's dark and light greys, coloured trim keeps brass, and alpha comes from the brass
 * template. The third test uploads those sprites, with blank placeholders, to the shared block
 * atlas. It checks that steel model data moves brass quads onto the steel sprites, and it always
 * empties the atlas afterwards.
 */
package com.solsarel.beltsnpieces;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.simibubi.create.content.kinetics.belt.BeltModel;
import com.simibubi.create.foundation.model.BakedQuadHelper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.SpriteContents;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.renderer.texture.atlas.SpriteSource;
import net.minecraft.client.resources.metadata.animation.FrameSize;
import net.minecraft.client.resources.model.SimpleBakedModel;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceMetadata;
import net.neoforged.fml.loading.Loader;
import net.neoforged.neoforge.client.model.data.ModelData;

import org.junit.jupiter.api.Test;

class SteelTextureTest extends HostTest {
    // ARGB: a dark and a light steel grey, plus a brighter reddish and a transparent pixel the palette must skip.
    private static final int DARK = 0xFF202428, LIGHT = 0xFFB0B4B8, BRASS = 0xFFD0A040;
    // Mid grey trim (brightness 128/255) lies 128/255/0.72 of the way from DARK to LIGHT.
    private static final int MID = 0xFF84888C;

    /**
     * Fills the pixels row by row, cycling through argb by pixel index, then encodes a PNG. When
     * the width is a multiple of the colour count, each column keeps one colour: png(4, 4, a, b,
     * c, d) gives column x colour x, and png(8, h, a, b) puts a at even x and b at odd x in every
     * row.
     */
    private static byte[] png(int width, int height, int... argb) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int i = 0; i < width * height; i++)
            image.setRGB(i % width, i / width, argb[i % argb.length]);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            // The stream is in memory, so the checked exception is rethrown unchecked and callers
            // need no throws clause.
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /** Steel texture, the three brass templates (8x8, the frame an animation strip 8x16) and 4x4 andesite trims. */
    private static Map<String, byte[]> textures() {
        // A mutable HashMap, because missingOrBrokenTexturesAddNoSprite removes and replaces
        // entries.
        Map<String, byte[]> files = new HashMap<>();
        // The expected output uses only DARK and LIGHT, so the reddish and transparent pixels must
        // not widen the ramp.
        files.put("tfmg:textures/block/steel_casing.png", png(2, 2, DARK, 0xFFFF8080, 0x00000000, LIGHT));
        for (String[] pair : new String[][] {{"belt/brass_belt_casing", "belt/andesite_belt_casing"},
                {"brass_belt_cover", "andesite_belt_cover"}, {"funnel/brass_funnel_frame", "funnel/andesite_funnel_frame"}}) {
            // Each brass template alternates half-transparent brass at even x with opaque brass at
            // odd x; the funnel frame is twice as tall, two 8x8 frames stacked.
            files.put("create:textures/block/" + pair[0] + ".png", png(8, pair[0].contains("funnel") ? 16 : 8, 0x80D0A040, BRASS));
            // Trim columns: black, white and mid grey (repainted), then a coloured pixel (kept brass).
            files.put("create:textures/block/" + pair[1] + ".png", png(4, 4, 0xFF000000, 0xFFFFFFFF, 0xFF808080, 0xFF3070C0));
        }
        return files;
    }

    private static Map<ResourceLocation, SpriteSource.SpriteSupplier> run(Map<String, byte[]> files) {
        // Decoding from an empty map means the source takes no configuration fields.
        SpriteSource source = Loader.spriteSources.types.get(BeltsNPieces.id("steel_belt_casing")).codec().decode(Map.of());
        // LinkedHashMap keeps the order in which the source adds sprites, which the tests compare
        // as a list.
        Map<ResourceLocation, SpriteSource.SpriteSupplier> added = new LinkedHashMap<>();
        // A key missing from files gives an empty Optional, so the source sees an absent resource.
        // Paths containing funnel get an empty animation section, so the frame template is read as
        // an animation strip.
        source.run(location -> Optional.ofNullable(files.get(location.toString())).map(bytes -> new Resource("test",
                () -> new ByteArrayInputStream(bytes), () -> location.getPath().contains("funnel")
                        ? ResourceMetadata.of(Map.of("animation", Map.of())) : ResourceMetadata.EMPTY)), added::put);
        return added;
    }

    /**
     * Swaps the red and blue bytes to match NativeImage's ABGR pixels, leaving alpha and green
     * alone: 0xFF202428 becomes 0xFF282420. The signed shift sign-extends alpha, but the 0xFF mask
     * drops it.
     */
    private static int abgr(int argb) {
        return argb & 0xFF00FF00 | (argb & 0xFF) << 16 | argb >> 16 & 0xFF;
    }

    @Test
    void spriteSourceRepaintsTheBrassTrimWithTheSteelRamp() throws IOException {
        // The mod's blocks atlas file must name the source, or the game would not run it for that
        // atlas.
        try (InputStream atlas = getClass().getResourceAsStream("/assets/minecraft/atlases/blocks.json")) {
            assertTrue(new String(atlas.readAllBytes(), StandardCharsets.UTF_8).contains("\"beltsnpieces:steel_belt_casing\""));
        }
        var added = run(textures());
        // Casing, cover and frame sprites, added in that order.
        assertEquals(List.of(SteelBeltCasing.TEXTURE, SteelBeltCasing.COVER_TEXTURE, SteelBeltCasing.FRAME_TEXTURE),
                List.copyOf(added.keySet()));
        for (var entry : added.entrySet()) {
            SpriteContents sprite = entry.getValue().apply(null);
            assertEquals(entry.getKey(), sprite.name());
            // The funnel frame template is animated: square 8x8 frames.
            assertEquals(8, sprite.height());
            var image = sprite.getOriginalImage();
            // Every row of every sprite is checked. The 4-wide trim spans the 8-wide template, so
            // each trim column covers two x values. x 0-1 take black and become DARK, 2-3 take
            // white and become LIGHT, 4-5 take mid grey and become MID, and 6-7 take the coloured
            // pixel, which stays BRASS.
            for (int y = 0; y < image.getHeight(); y++)
                for (int x = 0; x < 8; x++) {
                    int expected = x < 2 ? DARK : x < 4 ? LIGHT : x < 6 ? MID : BRASS;
                    // Alpha comes from the template, not the trim: even x is the half-transparent
                    // brass pixel, so (0,0) expects 0x80 and (1,0) expects 0xFF.
                    int alpha = (y * 8 + x) % 2 == 0 ? 0x80000000 : 0xFF000000;
                    // The expected colour's own alpha is masked off, the template alpha is ORed
                    // in, and the result is converted to ABGR to compare with getPixelRGBA.
                    assertEquals(abgr(expected & 0xFFFFFF | alpha), image.getPixelRGBA(x, y), entry.getKey() + " " + x + "," + y);
                }
        }
    }

    @Test
    void missingOrBrokenTexturesAddNoSprite() {
        Map<String, byte[]> files = textures();
        // A missing trim drops the cover sprite entirely, so only casing and frame remain, still
        // in order.
        files.remove("create:textures/block/andesite_belt_cover.png");
        // An unreadable casing template still adds its key; the failure shows only when the
        // supplier is applied, which then yields null.
        files.put("create:textures/block/belt/brass_belt_casing.png", "not a png".getBytes(StandardCharsets.UTF_8));
        var added = run(files);
        assertEquals(List.of(SteelBeltCasing.TEXTURE, SteelBeltCasing.FRAME_TEXTURE), List.copyOf(added.keySet()));
        assertNull(added.get(SteelBeltCasing.TEXTURE).apply(null));
        // Without the steel texture there is no ramp, so nothing is added at all.
        files.remove("tfmg:textures/block/steel_casing.png");
        assertTrue(run(files).isEmpty());
    }

    @Test
    void steelModelDataMovesBrassQuadsOntoTheSteelSprites() {
        // The steel sprites plus blank 16x16 sprites for every location the quads and particle
        // icons name, so the atlas can resolve each of them.
        List<SpriteContents> contents = new ArrayList<>();
        run(textures()).values().forEach(supplier -> contents.add(supplier.apply(null)));
        for (String name : List.of("create:block/belt/brass_belt_casing", "create:block/brass_belt_cover",
                "create:block/funnel/brass_funnel_frame", "create:block/belt/belt", "tfmg:block/steel_casing"))
            contents.add(new SpriteContents(ResourceLocation.parse(name), new FrameSize(16, 16),
                    new com.mojang.blaze3d.platform.NativeImage(16, 16, false), ResourceMetadata.EMPTY));
        TextureAtlas atlas = Minecraft.getInstance().atlas(TextureAtlas.LOCATION_BLOCKS);
        atlas.upload(contents);
        try {
            remapsOnSteel(atlas);
        } finally {
            // Uploading an empty list in finally clears these sprites from the shared block atlas
            // even when an assertion fails.
            atlas.upload(List.of());
        }
    }

    private static void remapsOnSteel(TextureAtlas atlas) {
        List<BakedQuad> quads = new ArrayList<>();
        // One UP quad per texture, in the order brass casing, cover, frame, belt, so quad i pairs
        // with targets entry i for the first three.
        for (String name : List.of("create:block/belt/brass_belt_casing", "create:block/brass_belt_cover",
                "create:block/funnel/brass_funnel_frame", "create:block/belt/belt"))
            quads.addAll(SimpleBakedModel.box(0, 0, 0, 1, 1, 1, atlas.getSprite(ResourceLocation.parse(name)), Direction.UP));
        TextureAtlasSprite belt = atlas.getSprite(ResourceLocation.parse("create:block/belt/belt"));
        BeltModel model = new BeltModel(quads, belt);
        ModelData steel = ModelData.builder().with(SteelBeltCasing.MODEL_PROPERTY, true).build();

        // With the property set to false, the quads come back equal to the input.
        List<BakedQuad> plain = model.getQuads(null, null, null, ModelData.builder().with(SteelBeltCasing.MODEL_PROPERTY, false).build(), null);
        assertEquals(quads, plain);
        // Without steel data, the particle icon is the belt sprite given to the constructor.
        assertSame(belt, model.getParticleIcon(ModelData.EMPTY));
        List<BakedQuad> steelQuads = model.getQuads(null, null, null, steel, null);
        List<ResourceLocation> targets = List.of(SteelBeltCasing.TEXTURE, SteelBeltCasing.COVER_TEXTURE, SteelBeltCasing.FRAME_TEXTURE);
        for (int i = 0; i < 3; i++) {
            BakedQuad brass = quads.get(i), remapped = steelQuads.get(i);
            TextureAtlasSprite target = atlas.getSprite(targets.get(i));
            assertSame(target, remapped.getSprite());
            // Each vertex must sit at the same relative position inside the steel sprite as it did
            // inside the brass one, within 1e-5, so only the atlas region changes.
            for (int v = 0; v < 4; v++) {
                assertEquals(brass.getSprite().getUOffset(BakedQuadHelper.getU(brass.getVertices(), v)),
                        target.getUOffset(BakedQuadHelper.getU(remapped.getVertices(), v)), 1e-5);
                assertEquals(brass.getSprite().getVOffset(BakedQuadHelper.getV(brass.getVertices(), v)),
                        target.getVOffset(BakedQuadHelper.getV(remapped.getVertices(), v)), 1e-5);
            }
        }
        // The belt quad uses no brass texture and comes back as the same object.
        assertSame(quads.get(3), steelQuads.get(3));
        // Under steel data, the particle icon switches to the steel casing sprite.
        assertEquals(ResourceLocation.parse("tfmg:block/steel_casing"), model.getParticleIcon(steel).contents().name());
    }
}
