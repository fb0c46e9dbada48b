/*
 * Drives the client-side belt placement preview by posting the NeoForge events the game would
 * post, then reading back what was drawn. The results checked are Catnip outlines keyed by
 * "beltsnpieces_" names, HUD strings drawn into a GuiGraphics, translucent ghost-shaft vertices
 * and line-highlight vertices. Each test builds the server world through the HostTest helpers and
 * calls client() to copy the server player into a fresh LocalPlayer. It then sets Minecraft's
 * hitResult to fake the aim and ticks the client so the preview recomputes. The selection and
 * inventory must be set on the server player before client() copies them, and each aim change
 * needs a client tick before outlines or HUD show it.
 */
package com.solsarel.beltsnpieces;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.PoseStack;
import com.simibubi.create.AllBlocks;
import com.simibubi.create.AllItems;
import com.simibubi.create.content.kinetics.belt.BeltSlope;

import java.util.List;
import java.util.Map;

import net.createmod.catnip.outliner.Outliner;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.Loader;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderHighlightEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.junit.jupiter.api.Test;

class ClientPreviewTest extends HostTest {
    private final BlockPos first = new BlockPos(0, 64, 0);

    /**
     * Fakes the crosshair on the top face of a block, hitting at its centre; the preview reads
     * Minecraft.hitResult on the next client tick, so callers tick after aiming.
     */
    private void aim(BlockPos pos) {
        Minecraft.getInstance().hitResult = new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);
    }

    /**
     * Posts the post-GUI render event onto a 320 by 240 canvas and turns every drawn string into
     * "text#hexcolour", so a whole HUD, colours included, can be compared against one list.
     */
    private List<String> hud() {
        GuiGraphics gui = new GuiGraphics(320, 240);
        NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(gui));
        return gui.strings.stream().map(s -> s.text() + "#" + Integer.toHexString(s.color())).toList();
    }

    /**
     * Puts a Z-axis shaft at the start, fills slot 0 with the given number of belts and uses them
     * on the shaft, leaving the server-side stack with a selected start for client() to copy.
     */
    private void selectStart(int belts) {
        shaft(first, Direction.Axis.Z);
        player.getInventory().items.set(0, new ItemStack(BeltsNPieces.REINFORCED_BELT.get(), belts));
        use(first);
    }

    @Test
    void previewFollowsTheAimKeepsAnOverLimitPathAndClearsWhenTheBeltIsPutAway() {
        // The near shaft is 6 blocks away and the far one 24, so only the far one makes the path
        // longer than the configured limit checked further down.
        BlockPos second = new BlockPos(6, 64, 0), far = new BlockPos(24, 64, 0);
        shaft(second, Direction.Axis.Z);
        shaft(far, Direction.Axis.Z);
        selectStart(64);
        LocalPlayer local = client();
        ClientLevel clientLevel = Minecraft.getInstance().level;
        Map<Object, Outliner.Outline> outlines = Outliner.getInstance().getOutlines();

        aim(second);
        Loader.tickClient();
        // Source and target use different margins (0.03 and 0.025), which keeps the two boxes
        // apart even where they touch.
        assertEquals(new AABB(first).inflate(0.03), outlines.get("beltsnpieces_source").box);
        assertEquals(new AABB(second).inflate(0.025), outlines.get("beltsnpieces_target").box);
        assertEquals(0x70E99B, outlines.get("beltsnpieces_target").params.color.getRGB() & 0xFFFFFF);
        assertTrue(outlines.containsKey("beltsnpieces_left_188") && outlines.containsKey("beltsnpieces_right_0"));
        // The aimed end is already a shaft, so no shaft arrow outline is present yet.
        assertTrue(outlines.containsKey("beltsnpieces_arrow_l_5.0") && !outlines.containsKey("beltsnpieces_shaft_arrow"));
        // The preview also spawns dust particles in the client level.
        assertInstanceOf(DustParticleOptions.class, clientLevel.records("particle").getFirst().what());

        // Into the air facing east: a generated end 5 blocks ahead at the start's height.
        local.setYRot(-90);
        // A miss has no target block, so the end is generated ahead of the eye; from the player at
        // (0.5, 64, -3.5) turned to yaw -90 (towards +X), 5 blocks on is the cell (5, 64, -4).
        // That end has no shaft, so the shaft arrow appears.
        Minecraft.getInstance().hitResult = BlockHitResult.miss(local.getEyePosition(), Direction.WEST, BlockPos.containing(local.getEyePosition()));
        Loader.tickClient();
        assertEquals(new AABB(new BlockPos(5, 64, -4)).inflate(0.025), outlines.get("beltsnpieces_target").box);
        assertTrue(outlines.containsKey("beltsnpieces_shaft_arrow"));

        // The far shaft is taken as the target first; aiming next at (30, 63, 0) leaves the target
        // on the far shaft, so the over-limit path is kept rather than dropped.
        aim(far);
        Loader.tickClient();
        aim(new BlockPos(30, 63, 0));
        Loader.tickClient();
        assertEquals(new AABB(far).inflate(0.025), outlines.get("beltsnpieces_target").box);
        // Once the path is over the limit, the target outline uses this colour instead of the
        // in-range one above, and the HUD adds the limit warning.
        assertEquals(0xEF6262, outlines.get("beltsnpieces_target").params.color.getRGB() & 0xFFFFFF);
        assertTrue(hud().contains("Belt exceeds the configured length limit.#ff7777"));

        // Slot 1 was never filled, so selecting it puts the belt away; a bare ClientTickEvent.Post
        // is then enough to clear every outline whose key starts with "beltsnpieces_".
        local.getInventory().selected = 1;
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        assertTrue(outlines.keySet().stream().noneMatch(k -> k.toString().startsWith("beltsnpieces_")));
    }

    @Test
    void hudShowsCostShaftStyleAndHintOnlyWhilePreviewing() {
        // Only 3 belts and no shaft are held, so both the belt cost and the shaft count are drawn
        // in the warning colour.
        selectStart(3);
        // The stone gives a top face whose cell above, (6, 64, 0), becomes the generated end.
        level.setBlock(new BlockPos(6, 63, 0), Blocks.STONE.defaultBlockState(), 3);
        LocalPlayer local = client();
        aim(new BlockPos(6, 63, 0));
        Loader.tickClient();
        // The generated end at (6, 64, 0) costs 1 + 6 belts; 3 are held and no shaft.
        assertEquals(List.of("7#ff5555", "1#ff5555", "Curve: Default#ffffff", "Balanced curves#ffffff",
                "Sneak and scroll to change the curve#cccccc", "Requires 7 Reinforced Belts.#ff7777"), hud());

        // The client inventory is changed directly, because the preview reads the local player's
        // stacks; exactly 7 belts plus a shaft meet both costs, so the first entry turns white and
        // the last line becomes the lock hint.
        local.getInventory().items.get(0).setCount(7);
        local.getInventory().items.set(1, AllBlocks.SHAFT.asStack());
        Loader.tickClient();
        assertEquals("7#ffffff", hud().getFirst());
        assertEquals("Use to lock the end point#cccccc", hud().getLast());

        // With hideGui set nothing is drawn; it is switched back before going on.
        Minecraft.getInstance().options.hideGui = true;
        assertEquals(List.of(), hud());
        Minecraft.getInstance().options.hideGui = false;
        // Aiming back at the start block itself gives no preview, so the HUD is empty.
        aim(first);
        Loader.tickClient();
        assertEquals(List.of(), hud());
    }

    /**
     * Renders the after-translucent-blocks stage and counts the vertices in the shared translucent
     * buffer; the buffer is not cleared here, so a count that stays the same means that render
     * drew nothing.
     */
    private int ghostVertices() {
        Camera camera = new Camera();
        NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS, new PoseStack(), camera));
        return Minecraft.getInstance().renderBuffers().bufferSource().vertices(RenderType.translucent()).size();
    }

    @Test
    void ghostShaftIsDrawnOnlyWhereAShaftCouldBePlaced() {
        // No start is selected in this test; belts and a shaft in the inventory while aiming at
        // ground are enough for a ghost shaft.
        player.getInventory().items.set(0, new ItemStack(BeltsNPieces.REINFORCED_BELT.get(), 64));
        player.getInventory().items.set(1, AllBlocks.SHAFT.asStack());
        BlockPos ground = new BlockPos(2, 63, 0);
        level.setBlock(ground, Blocks.STONE.defaultBlockState(), 3);
        LocalPlayer local = client();
        aim(ground);
        // 24 vertices are one box of six four-vertex faces, and every one lies in the cell (2, 64,
        // 0) above the stone with alpha 110.
        assertEquals(24, ghostVertices());
        var vertices = Minecraft.getInstance().renderBuffers().bufferSource().vertices(RenderType.translucent());
        assertTrue(vertices.stream().allMatch(v -> v.x >= 2 && v.x <= 3 && v.y >= 64 && v.y <= 65 && (v.color >>> 24) == 110));

        // Sneaking without a selection, a body or a block in the spot, or no shaft held: nothing more is drawn.
        local.setShiftKeyDown(true);
        assertEquals(24, ghostVertices());
        local.setShiftKeyDown(false);
        // Standing at (2.5, 64, 0.5) puts the player's body inside the ghost's cell; the server
        // position is restored right after.
        local.setPos(2.5, 64, 0.5);
        assertEquals(24, ghostVertices());
        local.setPos(player.position());
        level.setBlock(ground.above(), Blocks.STONE.defaultBlockState(), 3);
        assertEquals(24, ghostVertices());
        // The stone above the ground is removed again, so in this last render only the missing
        // shaft prevents the ghost.
        local.getInventory().items.set(1, ItemStack.EMPTY);
        level.removeBlock(ground.above(), false);
        assertEquals(24, ghostVertices());
    }

    @Test
    void ghostShaftContinuesAnExtendableBeltEnd() {
        belt(first, new BlockPos(6, 64, 0));
        // The slots are filled after belt() so that client() copies 64 belts in slot 0 and a shaft
        // in slot 1.
        player.getInventory().items.set(1, AllBlocks.SHAFT.asStack());
        player.getInventory().items.set(0, new ItemStack(BeltsNPieces.REINFORCED_BELT.get(), 64));
        client();
        // The controller pulley opens west, so the shaft goes west of it on the pulley's axis.
        aim(first);
        assertEquals(24, ghostVertices());
        // Every ghost vertex lies between x -1 and 0, the cell west of the controller pulley at x
        // 0.
        assertTrue(Minecraft.getInstance().renderBuffers().bufferSource().vertices(RenderType.translucent()).stream().allMatch(v -> v.x >= -1 && v.x <= 0));
        // The top end of a vertical belt has no side for a shaft.
        PlacementTest.createBelt(Minecraft.getInstance().level, new BlockPos(3, 64, 5), Direction.UP, BeltSlope.VERTICAL);
        // The vertical belt is made directly in the client level; aiming at its top end at (3, 66,
        // 5) draws no further vertices.
        aim(new BlockPos(3, 66, 5));
        assertEquals(24, ghostVertices());
    }

    /**
     * Posts a block highlight event for a hit at the given point and face. If the mod cancelled
     * the vanilla box, it returns the distinct alpha bytes of the line vertices drawn instead; if
     * the event was left alone, it returns null.
     */
    private List<Integer> highlight(BlockPos span, Vec3 at, Direction face) {
        MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
        RenderHighlightEvent.Block event = new RenderHighlightEvent.Block(new Camera(), new BlockHitResult(at, face, span, false), new PoseStack(), buffers);
        NeoForge.EVENT_BUS.post(event);
        return event.isCanceled() ? buffers.vertices(RenderType.lines()).stream().map(v -> v.color >>> 24).distinct().toList() : null;
    }

    @Test
    void spanHighlightReplacesTheBoxAndShowsWhereTheWrenchMayGrab() {
        ReinforcedPulleyBlockEntity pulley = belt(first, new BlockPos(8, 64, 0));
        BeltPath path = pulley.path();
        // The belt is 8 blocks long along X; middle is halfway along its path and nearPulley is
        // 0.8 along it, where a wrench grab is refused.
        Vec3 middle = path.atDistance(path.length / 2), nearPulley = path.atDistance(0.8);
        client();
        // Without a wrench, the section is outlined in the selection style (alpha 0.65).
        assertEquals(List.of(165), highlight(new BlockPos(4, 64, 0), middle, Direction.UP));
        Minecraft.getInstance().player.getInventory().items.set(0, AllItems.WRENCH.asStack());
        // With a wrench, the middle is drawn fully opaque (255) to mark a spot that may be
        // grabbed, while near the pulley the selection alpha remains.
        assertEquals(List.of(255), highlight(new BlockPos(4, 64, 0), middle, Direction.UP));
        assertEquals(List.of(165), highlight(new BlockPos(1, 64, 0), nearPulley, Direction.UP));
        // (4, 60, 0) is not a cell of the belt, so the event is not cancelled and the vanilla box
        // stays.
        assertEquals(null, highlight(new BlockPos(4, 60, 0), middle, Direction.UP));
    }
}
