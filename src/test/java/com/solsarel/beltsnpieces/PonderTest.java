/*
 * Runs the mod's Ponder storyboards and checks the scenes they build, along with the registered
 * plugin and tags. It also checks that every scene title and text line has a matching entry in the
 * English lang file. runStoryBoards takes a callback that reads each scene's level while the scene
 * runs; the tests use it to sample belt cargo and the void's flap. The finished scenes' levels are
 * then checked for pulleys, belts and recorded sounds.
 */
package com.solsarel.beltsnpieces;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.simibubi.create.content.kinetics.belt.BeltBlockEntity;
import com.simibubi.create.infrastructure.ponder.AllCreatePonderTags;
import com.solsarel.beltsnpieces.client.BeltsNPiecesPonder;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.foundation.PonderIndex;
import net.createmod.ponder.foundation.PonderScene;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;

class PonderTest extends HostTest {
    /**
     * The reinforced belt scenes all join a pulley at START to one at END, six blocks along x, two
     * up and four along z.
     */
    private static final BlockPos START = new BlockPos(1, 1, 2), END = new BlockPos(7, 3, 6);

    private static ReinforcedPulleyBlockEntity pulley(PonderScene scene, BlockPos pos) {
        return assertInstanceOf(ReinforcedPulleyBlockEntity.class, scene.level.getBlockEntity(pos));
    }

    /** Ponder shows a scene's title and text lines through the lang file, under keys numbered in the scene's order. */
    private static void assertLangHolds(List<PonderScene> scenes) throws IOException {
        String lang;
        // The lang file is read as raw text, so keys must match as exact JSON substrings,
        // including the space after each colon.
        try (InputStream in = PonderTest.class.getResourceAsStream("/assets/beltsnpieces/lang/en_us.json")) {
            lang = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        for (PonderScene scene : scenes) {
            String prefix = "\"beltsnpieces.ponder." + scene.id + ".";
            assertTrue(lang.contains(prefix + "header\": \"" + scene.title + "\""), scene.id);
            // Only text instructions count, and the nth one must appear under text_n, numbering
            // from 1.
            List<String> texts = scene.instructions.stream().filter(i -> i.kind().equals("text"))
                    .map(i -> ((SceneBuilder.TextBuilder) i.what()).text).toList();
            for (int n = 1; n <= texts.size(); n++)
                assertTrue(lang.contains(prefix + "text_" + n + "\": \"" + texts.get(n - 1) + "\""), scene.id + " " + n);
        }
    }

    @Test
    void pluginTagsAndBeltStoryboardsBuildTheirScenes() throws IOException {
        // Exactly one BeltsNPiecesPonder plugin may be registered.
        assertEquals(1, PonderIndex.PLUGINS.stream().filter(BeltsNPiecesPonder.class::isInstance).count());
        assertEquals(Set.of(AllCreatePonderTags.KINETIC_RELAYS, AllCreatePonderTags.LOGISTICS),
                PonderIndex.TAGS.tags.get(BeltsNPieces.id("reinforced_belt")));
        assertEquals(Set.of(AllCreatePonderTags.LOGISTICS), PonderIndex.TAGS.tags.get(BeltsNPieces.id("belt_void")));

        List<Double> cargo = new ArrayList<>();
        List<PonderScene> scenes = PonderIndex.runStoryBoards(BeltsNPieces.id("reinforced_belt"), scene -> {
            // Only the transport scene's iron ingots are sampled, each as its distance divided by
            // the path length.
            if (scene.id.equals("reinforced_belt_transport") && scene.level.getBlockEntity(START) instanceof ReinforcedPulleyBlockEntity be)
                be.cargo.stream().filter(c -> c.stack.is(Items.IRON_INGOT)).forEach(c -> cargo.add(c.distance / be.path().length));
        });
        assertEquals(List.of("reinforced_belt_placement", "reinforced_belt_adjustments", "reinforced_belt_transport"),
                scenes.stream().map(s -> s.id).toList());
        for (PonderScene scene : scenes) {
            assertTrue(scene.finished, scene.id);
            ReinforcedPulleyBlockEntity start = pulley(scene, START), end = pulley(scene, END);
            assertTrue(start.controller && !end.controller, scene.id);
            assertEquals(END, start.peer);
            assertEquals(START, end.peer);
            // Every scene leaves the path's end direction as south.
            assertEquals(Direction.SOUTH, start.path().endDirection);
        }
        ReinforcedPulleyBlockEntity adjusted = pulley(scenes.get(1), START);
        // The adjustments scene makes one elevation edit and leaves the two ends turning in
        // opposite directions, -64 and 64.
        assertEquals(1, adjusted.elevationEdits.size());
        assertEquals(-64, adjusted.getSpeed());
        assertEquals(64, pulley(scenes.get(1), END).getSpeed());
        // The cargo crosses the belt from 5% to 95% of its length, one step a tick, and is cleared afterwards.
        assertEquals(80, cargo.size());
        assertEquals(0.95, cargo.getLast(), 1e-6);
        ReinforcedPulleyBlockEntity transport = pulley(scenes.get(2), START);
        assertTrue(transport.cargo.isEmpty());
        assertEquals(DyeColor.BLUE.getId(), transport.beltColor());
        assertEquals(BeltCasings.BRASS, transport.casing().id());
        assertLangHolds(scenes);
    }

    @Test
    void voidStoryboardRunsItsBeltAndVoid() throws IOException {
        List<Float> flaps = new ArrayList<>();
        List<PonderScene> scenes = PonderIndex.runStoryBoards(BeltsNPieces.id("belt_void"), scene -> {
            // The void's flap at 4, 2, 4 is sampled on each callback.
            if (scene.level.getBlockEntity(new BlockPos(4, 2, 4)) instanceof BeltVoidBlockEntity be)
                flaps.add(be.flap);
        });
        assertEquals(1, scenes.size());
        PonderScene scene = scenes.getFirst();
        assertEquals("belt_void_passage", scene.id);
        assertTrue(scene.finished);
        // The belt has seven segments along z from 1 to 7, all controlled from z 1, with indices 0
        // to 6 and speed 32.
        for (int z = 1; z <= 7; z++) {
            BeltBlockEntity belt = assertInstanceOf(BeltBlockEntity.class, scene.level.getBlockEntity(new BlockPos(4, 1, z)));
            assertEquals(new BlockPos(4, 1, 1), belt.getController());
            assertEquals(z - 1, belt.index);
            assertEquals(32, belt.getSpeed());
        }
        assertEquals(Direction.NORTH, scene.level.getBlockState(new BlockPos(4, 2, 4)).getValue(BeltVoidBlock.FACING));
        // Nothing sits past the belt's end at z 8.
        assertTrue(scene.level.getBlockState(new BlockPos(4, 1, 8)).isAir());
        assertTrue(flaps.stream().anyMatch(f -> f > 10), "the flap opens: " + flaps);
        // The scene voids the queued stack through the block event, which plays the void's sound.
        assertTrue(scene.level.records.contains(new Level.Record("sound", new BlockPos(4, 2, 4), SoundEvents.CHORUS_FRUIT_TELEPORT, 0)));
        // The controller's inventory is empty once the stack has been voided.
        assertTrue(((BeltBlockEntity) scene.level.getBlockEntity(new BlockPos(4, 1, 1))).getInventory().getTransportedItems().isEmpty());
        assertLangHolds(scenes);
    }
}
