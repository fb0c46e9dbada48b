/*
 * Renders block entities from a test world through their registered renderers and checks the
 * captured vertices: belt meshes per detail level, texture phase at a joint between belts, dye and
 * casing textures, cargo placement, the placement reveal and belt void flaps. `render` builds a
 * renderer for a block entity and returns the filled buffers. `topFaces` maps each full-shade belt
 * vertex back onto a cross line of the belt path, so the tests can count vertices or measure how
 * far along the path they reach. Several tests tick the server first so belt state settles before
 * drawing.
 */
package com.solsarel.beltsnpieces;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.SpriteContents;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.metadata.animation.FrameSize;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceMetadata;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.Loader;
import net.neoforged.neoforge.common.ModConfigSpec;

import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

class RendererTest extends HostTest {
    /**
     * Default undyed belt layer; a dyed belt draws into a per-colour layer instead, so this one
     * stays empty then.
     */
    private static final RenderType BELT = RenderType.entityCutoutNoCull(BeltsNPieces.id("textures/block/reinforced_belt.png"));

    /**
     * Looks up the provider registered for the entity's type, builds a fresh renderer and draws
     * one frame into a new buffer source at full packed light and no overlay. The cast is
     * unchecked because the provider map is not keyed by a generic type. Callers read vertices per
     * render type from the returned buffers.
     */
    @SuppressWarnings("unchecked")
    private static <T extends BlockEntity> MultiBufferSource.BufferSource render(T be, float partial) {
        var provider = (BlockEntityRendererProvider<T>) Loader.renderers.blockEntityRenderers.get(be.getType());
        var buffers = new MultiBufferSource.BufferSource();
        provider.create(new BlockEntityRendererProvider.Context(Minecraft.getInstance().getItemRenderer()))
                .render(be, partial, new PoseStack(), buffers, 0xF000F0, OverlayTexture.NO_OVERLAY);
        return buffers;
    }

    private ReinforcedPulleyBlockEntity curvedBelt() {
        // The camera is set near the middle of the span before the belt is built; the belt runs
        // from (0,64,0) to (6,66,3), so it both rises and turns.
        Minecraft.getInstance().gameRenderer.getMainCamera().setPosition(new Vec3(3, 65, 2));
        return belt(new BlockPos(0, 64, 0), new BlockPos(6, 66, 3));
    }

    /** The belt's top faces (full shade): each vertex lies on a sample's cross line (or its end stub), whose two edges are drawn too. */
    private static List<Vec3> topFaces(MultiBufferSource.BufferSource buffers, RenderType type, ReinforcedPulleyBlockEntity be) {
        BeltPath path = be.path();
        Vec3 origin = Vec3.atLowerCornerOf(be.getBlockPos());
        List<Vec3> top = new ArrayList<>(), edges = new ArrayList<>();
        for (BufferBuilder.Vertex v : buffers.vertices(type)) {
            // Only pure white vertices count as top faces; shaded sides and undersides have a
            // darker colour and are skipped.
            if (v.color != 0xFFFFFFFF)
                continue;
            // Vertices are relative to the block position, so adding the origin puts them in the
            // same world space as the path samples.
            Vec3 p = new Vec3(v.x, v.y, v.z).add(origin);
            // The edge list only grows when a match is found, so comparing against this count
            // stops the search at the first matching cross line.
            int found = edges.size();
            // Every second sample from 0 to 192 is tried, so the path must hold at least 193
            // samples.
            for (int k = 0; k <= 192 && edges.size() == found; k += 2) {
                // `side` is the vector from the centre line to one edge, so a cross line runs from
                // c - side to c + side.
                Vec3 side = path.sideAtSample(k);
                List<Vec3> centres = new ArrayList<>(List.of(path.samples[k]));
                // At the two ends, the stub is checked as well: extra centres sit 0.4375 and 0.5
                // blocks out along the outward direction, which is the reversed start direction or
                // the end direction.
                if (k == 0 || k == 192) {
                    Direction out = k == 0 ? path.startDirection.getOpposite() : path.endDirection;
                    centres.add(path.samples[k].add(Vec3.atLowerCornerOf(out.getNormal()).scale(0.4375)));
                    centres.add(path.samples[k].add(Vec3.atLowerCornerOf(out.getNormal()).scale(0.5)));
                }
                for (Vec3 c : centres) {
                    Vec3 offset = p.subtract(c);
                    // `t` is the vertex's position along the cross line in units of `side`, and
                    // the residual is its distance off that line. Example: a vertex exactly at c +
                    // side gives t = 1 and residual 0; the 1.001 bound allows a little rounding
                    // past the edge.
                    double t = offset.dot(side) / side.lengthSqr();
                    if (Math.abs(t) <= 1.001 && offset.subtract(side.scale(t)).length() < 1e-3 && edges.size() == found)
                        edges.addAll(List.of(c.add(side), c.subtract(side)));
                }
            }
            // Every full-shade vertex must lie on some cross line, or the mesh has left the path.
            assertTrue(edges.size() > found, () -> "off the path: " + p);
            top.add(p);
        }
        // Every cross line that was hit must also have both of its edge points drawn, so no cross
        // line is drawn narrower than the belt.
        for (Vec3 edge : edges)
            assertTrue(top.stream().anyMatch(p -> p.distanceTo(edge) < 1e-3), () -> "no edge at " + edge);
        return top;
    }

    /**
     * The 40 ticks let the placement reveal, which grows a block per tick as the reveal test
     * shows, cover the whole belt. Qualities are tried in enum order, and each must draw strictly
     * more top vertices than the one before it.
     */
    @Test
    @SuppressWarnings("unchecked")
    void beltMeshFollowsThePathAtEveryDetailLevelAndOnlyTheControllerDrawsIt() {
        ReinforcedPulleyBlockEntity be = curvedBelt();
        for (int i = 0; i < 40; i++)
            Loader.tickServer();
        // The client setting is fetched from the spec by key and cast unchecked. It is always put
        // back to MEDIUM in the finally block, so a failed assertion does not leak a detail level
        // into later tests.
        var detail = (ModConfigSpec.ConfigValue<BeltsNPiecesConfig.BeltQuality>) BeltsNPiecesConfig.CLIENT_SPEC.getValues()
                .get("reinforcedBeltVisualDetail");
        int previous = 0;
        try {
            for (BeltsNPiecesConfig.BeltQuality quality : BeltsNPiecesConfig.BeltQuality.values()) {
                detail.set(quality);
                var buffers = render(be, 0);
                int count = topFaces(buffers, BELT, be).size();
                assertTrue(count > previous, quality + " draws " + count + " top vertices after " + previous);
                previous = count;
                // The pulley itself goes to the solid layer at every detail level.
                assertFalse(buffers.vertices(RenderType.solid()).isEmpty(), "the pulley");
            }
        } finally {
            detail.set(BeltsNPiecesConfig.BeltQuality.MEDIUM);
        }
        // Rendering the peer pulley yields only the solid layer, so only the controller draws the
        // belt mesh.
        var other = render((ReinforcedPulleyBlockEntity) level.getBlockEntity(be.peer), 0);
        assertEquals(List.of(RenderType.solid()), other.types());
        assertFalse(other.vertices(RenderType.solid()).isEmpty());
    }

    /**
     * The feeder ends where the fed belt begins, at world x = 5. Both belts are driven at the same
     * speed and ticked before their texture v coordinates are compared at that x.
     */
    @Test
    void aBeltFedByAnotherScrollsInPhaseWithItAtTheJoint() {
        var feeder = belt(new BlockPos(0, 64, 0), new BlockPos(4, 65, 0));
        var fed = belt(new BlockPos(5, 65, 0), new BlockPos(9, 65, 0));
        drive(feeder, -240);
        drive(fed, -240);
        for (int i = 0; i < 20; i++)
            Loader.tickServer();
        List<Double> joint = new ArrayList<>();
        for (var be : List.of(feeder, fed))
            for (BufferBuilder.Vertex v : render(be, 0).vertices(BELT))
                if (v.color == 0xFFFFFFFF && Math.abs(v.x + be.getBlockPos().getX() - 5) < 1e-4)
                    joint.add((double) v.v);
        // Each side contributes two white vertices at x = 5. IEEEremainder maps a difference onto
        // [-0.5, 0.5], so a gap of 2.0 gives 0 and passes, while a gap of 0.5 fails.
        assertEquals(4, joint.size());
        // The texture repeats every unit, so both sides of the joint agree up to whole units.
        for (double v : joint)
            assertEquals(0, Math.IEEEremainder(v - joint.getFirst(), 1), 1e-4, joint.toString());
    }

    /**
     * Covers, in order: a dyed belt moving to its colour texture, a casing drawn from its own PNG
     * until the atlas holds its sprite, and a cargo item drawn at its spot on the path.
     */
    @Test
    void dyeCasingAndCargoPickTheirTexturesAndPlaces() {
        ReinforcedPulleyBlockEntity be = curvedBelt();
        for (int i = 0; i < 40; i++)
            Loader.tickServer();
        TextureAtlas blocks = Minecraft.getInstance().atlas(TextureAtlas.LOCATION_BLOCKS);
        // Uploading an empty list leaves the block atlas without the casing sprite, which forces
        // the standalone PNG path below.
        blocks.upload(List.of());
        assertTrue(be.setBeltColor(DyeColor.BLUE.getId()));
        var dyed = render(be, 0);
        assertTrue(dyed.vertices(BELT).isEmpty());
        // The dyed mesh is run through the same path check, now under the blue texture's layer.
        topFaces(dyed, RenderType.entityCutoutNoCull(BeltsNPieces.id("textures/block/reinforced_belt/blue.png")), be);

        // A casing missing from the block atlas is drawn from its own PNG; once in the atlas, on its sprite.
        assertTrue(be.setCasing(BeltCasings.BRASS));
        RenderType png = RenderType.entityCutoutNoCull(ResourceLocation.parse("create:textures/block/belt/brass_belt_casing.png"));
        assertFalse(render(be, 0).vertices(png).isEmpty());
        ResourceLocation name = ResourceLocation.parse("create:block/belt/brass_belt_casing");
        // A blank 16×16 sprite under the casing's atlas name is enough to switch the casing from
        // its own PNG layer to the atlas layer.
        blocks.upload(List.of(new SpriteContents(name, new FrameSize(16, 16), new NativeImage(16, 16, false), ResourceMetadata.EMPTY)));
        TextureAtlasSprite sprite = blocks.getSprite(name);
        var cased = render(be, 0);
        assertTrue(cased.vertices(png).isEmpty());
        List<BufferBuilder.Vertex> casing = cased.vertices(RenderType.entityCutoutNoCull(TextureAtlas.LOCATION_BLOCKS));
        assertFalse(casing.isEmpty());
        // Casing u coordinates must fall inside the sprite's span of the atlas, with 1e-6 of
        // slack.
        for (BufferBuilder.Vertex v : casing)
            assertTrue(v.u >= sprite.getU(0) - 1e-6 && v.u <= sprite.getU(1) + 1e-6, "u " + v.u);

        // The item renderer keeps a list of what it drew; it is cleared so only this render is
        // counted.
        var rendered = Minecraft.getInstance().getItemRenderer().rendered;
        rendered.clear();
        // The cargo sits 40% of the way along the path.
        double distance = be.path().length * 0.4;
        be.cargo.add(new ReinforcedPulleyBlockEntity.Cargo(new ItemStack(Items.IRON_INGOT), distance, 0));
        render(be, 0);
        assertEquals(1, rendered.size());
        assertTrue(rendered.getFirst().stack().is(Items.IRON_INGOT));
        // Expected spot: the path point at that distance, lifted 0.125 along the surface normal.
        // The drawn translation is block-relative, so the block origin is added before comparing
        // within 0.1.
        Vec3 expected = be.path().atExtendedDistance(distance).add(be.path().surfaceNormal(distance).scale(0.125));
        Vector3f drawn = rendered.getFirst().pose().getTranslation(new Vector3f());
        Vec3 at = new Vec3(drawn.x, drawn.y, drawn.z).add(Vec3.atLowerCornerOf(be.getBlockPos()));
        assertTrue(at.distanceTo(expected) < 0.1, at + " vs " + expected);
    }

    /**
     * Ticks from age 0 to one past the path length. Top vertices must never reach beyond the
     * revealed length, their count and furthest reach must never shrink, and cargo must stay
     * hidden until the reveal passes it.
     */
    @Test
    void placementRevealGrowsWithAgeAndHidesCargoAhead() {
        ReinforcedPulleyBlockEntity be = curvedBelt();
        BeltPath path = be.path();
        // Cargo at 90% of the length is only revealed late. Example: on a 7.5-block path it sits
        // at 6.75, so it is drawn from age 7 on.
        be.cargo.add(new ReinforcedPulleyBlockEntity.Cargo(new ItemStack(Items.IRON_INGOT), path.length * 0.9, 0));
        var rendered = Minecraft.getInstance().getItemRenderer().rendered;
        rendered.clear();
        double reach = -1;
        int previous = -1;
        for (int age = 0; age <= path.length + 1; age++) {
            List<Vec3> top = topFaces(render(be, 0), BELT, be);
            // `far` is the greatest along-path distance of any top vertex, taken from each
            // vertex's nearest point on the path.
            double far = top.stream().mapToDouble(path::nearestDistance).max().orElseThrow();
            // Revealed length is floor(age) blocks; only the start stub shows at age 0.
            assertTrue(far <= Math.min(age, path.length) + 0.01, age + ": " + far);
            assertTrue(top.size() >= previous && far >= reach);
            assertEquals(age >= path.length * 0.9 ? 1 : 0, rendered.size(), "cargo at age " + age);
            rendered.clear();
            previous = top.size();
            reach = far;
            Loader.tickServer();
        }
        // After the last tick the reveal must reach the full path length.
        assertEquals(path.length, reach, 1e-3);
    }

    /**
     * A belt void facing east is drawn at partial 0.5, once at its default angle and once after
     * `flap` is set to 60. Each vertex is checked against the hinge of its flap.
     */
    @Test
    void voidFlapsSitInTwoRowsTurnedByFacingAndSwingByTheirAngles() {
        BlockPos pos = new BlockPos(2, 64, 2);
        // Update flag 3 notifies neighbours and sends the change to clients.
        level.setBlock(pos, BeltsNPieces.BELT_VOID.get().defaultBlockState().setValue(BeltVoidBlock.FACING, Direction.EAST), 3);
        BeltVoidBlockEntity be = (BeltVoidBlockEntity) level.getBlockEntity(pos);
        List<BufferBuilder.Vertex> closed = render(be, 0.5f).vertices(RenderType.solid());
        be.flap = 60;
        List<BufferBuilder.Vertex> open = render(be, 0.5f).vertices(RenderType.solid());
        // Eight flaps of 24 vertices each, drawn in order, so i / 24 gives a vertex's flap. Flaps
        // 0–3 are the entry row and 4–7 the other row.
        assertEquals(8 * 24, closed.size());
        double[] zOffsets = new double[8];
        for (int i = 0; i < closed.size(); i++) {
            BufferBuilder.Vertex a = closed.get(i), b = open.get(i);
            int flap = i / 24;
            // Facing east turns the north-facing layout a quarter: the entry row hinges at x = 1 - 2.1/16, along z.
            double hingeX = flap < 4 ? 1 - 2.1 / 16 : 1 - 13.9 / 16, hingeZ = (3.8 + 2.8 * (flap % 4)) / 16;
            // Coordinates are taken relative to the hinge line, which runs along z at height y =
            // 0.5. Example: flap 1 has hingeZ = (3.8 + 2.8) / 16 = 0.4125.
            double ax = a.x - hingeX, ay = a.y - 0.5, bx = b.x - hingeX, by = b.y - 0.5;
            // A swing about a hinge along z keeps z and the distance to the hinge; only the angle
            // in the x–y plane may change.
            assertEquals(a.z, b.z, 1e-5);
            assertEquals(Math.hypot(ax, ay), Math.hypot(bx, by), 1e-4);
            // Signed angle from the closed to the open vertex, from atan2 of their cross and dot
            // products.
            double turn = Math.toDegrees(Math.atan2(ax * by - ay * bx, ax * bx + ay * by));
            // Half way (partial 0.5) from the previous angle 0 to 60 opens the entry row 30 degrees.
            if (Math.hypot(ax, ay) > 1e-3)
                assertEquals(flap < 4 ? 30 : 0, Math.abs(turn), 1e-2, "flap " + flap);
            // Each flap's mean z offset from its own hinge must be the same for all eight, which
            // checks the 2.8/16 spacing of the rows.
            zOffsets[flap] += (a.z - hingeZ) / 24;
        }
        for (double offset : zOffsets)
            assertEquals(zOffsets[0], offset, 1e-4);
    }
}
