/*
 * Tests the two press-and-hold interactions that run on the client before anything reaches the
 * server: staging a belt end with use, scroll and pitch, and dragging a placed belt with a wrench.
 * Input is simulated by posting InteractionKeyMappingTriggered and MouseScrollingEvent on the
 * NeoForge bus and by toggling KeyMapping.setDown, with Loader.tickClient letting the client
 * react. Results are checked in the server and client levels, in chat and overlay messages, in
 * outlines, and in payloads recorded in PacketDistributor.SENT. A cancelled key event means the
 * mod took the click; an uncancelled one leaves it to the game.
 */
package com.solsarel.beltsnpieces;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.simibubi.create.AllBlocks;
import com.simibubi.create.AllItems;

import net.createmod.catnip.outliner.Outliner;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.Loader;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

class ClientStagingTest extends HostTest {
    private final BlockPos first = new BlockPos(0, 64, 0);

    private void aim(BlockPos pos, Vec3 at) {
        Minecraft.getInstance().hitResult = new BlockHitResult(at, Direction.UP, pos, false);
    }

    /**
     * Posts a use or attack key event for the main hand; the assertion requires that a click the
     * mod takes never also asks for a hand swing.
     */
    private InputEvent.InteractionKeyMappingTriggered press(KeyMapping key) {
        InputEvent.InteractionKeyMappingTriggered event = new InputEvent.InteractionKeyMappingTriggered(key, InteractionHand.MAIN_HAND);
        NeoForge.EVENT_BUS.post(event);
        assertFalse(event.isCanceled() && event.shouldSwingHand());
        return event;
    }

    /**
     * Returns true when the mod consumed the scroll, and false when it left the scroll to the
     * game.
     */
    private boolean scroll(double delta) {
        return NeoForge.EVENT_BUS.post(new InputEvent.MouseScrollingEvent(delta)).isCanceled();
    }

    /**
     * Selects a start on a Z-axis shaft at the origin with 64 belts, and puts a shaft in slot 1;
     * the stone at (6, 63, 0) gives a top face to aim the end at.
     */
    private void selectStart() {
        shaft(first, Direction.Axis.Z);
        player.getInventory().items.set(0, new ItemStack(BeltsNPieces.REINFORCED_BELT.get(), 64));
        player.getInventory().items.set(1, AllBlocks.SHAFT.asStack());
        use(first);
        level.setBlock(new BlockPos(6, 63, 0), Blocks.STONE.defaultBlockState(), 3);
    }

    @Test
    void stagedEndMovesWithScrollAndPitchAndIsBuiltOnTheServer() {
        selectStart();
        LocalPlayer local = client();
        KeyMapping useKey = Minecraft.getInstance().options.keyUse;
        // (6.5, 64, 0.5) is the top centre of that stone; the first use press stages the end there
        // instead of building.
        aim(new BlockPos(6, 63, 0), new Vec3(6.5, 64, 0.5));
        Loader.tickClient();
        assertTrue(press(useKey).isCanceled());
        // Facing south, two notches move the end two blocks south; looking 20 degrees up raises it two.
        assertTrue(scroll(2));
        // After the two notches, pitch -20 raises the staged end from y 64 to y 66 at z 2.
        local.setXRot(-20);
        Loader.tickClient();
        // The place-height outline is a column from y 64 up through the raised end block (top at
        // 67), inflated by 0.035.
        assertEquals(new AABB(6, 64, 2, 7, 67, 3).inflate(0.035), Outliner.getInstance().getOutlines().get("beltsnpieces_place_height").box);
        // The second use press builds: the server pulley's peer becomes the staged end, and the
        // client level also holds a pulley block entity there.
        assertTrue(press(useKey).isCanceled());
        BlockPos end = new BlockPos(6, 66, 2);
        assertEquals(end, ((ReinforcedPulleyBlockEntity) level.getBlockEntity(first)).peer);
        assertInstanceOf(ReinforcedPulleyBlockEntity.class, Minecraft.getInstance().level.getBlockEntity(end));
    }

    @Test
    void stagingIsDroppedByAttackAndRefusedFromAfar() {
        selectStart();
        LocalPlayer local = client();
        var options = Minecraft.getInstance().options;
        aim(new BlockPos(6, 63, 0), new Vec3(6.5, 64, 0.5));
        Loader.tickClient();
        press(options.keyUse);
        // Attack during staging is taken by the mod and drops the staging; after one tick the
        // height outline is gone.
        assertTrue(press(options.keyAttack).isCanceled());
        Loader.tickClient();
        assertFalse(Outliner.getInstance().getOutlines().containsKey("beltsnpieces_place_height"));

        press(options.keyUse);
        // Twelve notches push the end to (6, 64, 12), about 17 blocks from the player at (0.5, 64,
        // -3.5), which is past the 12-block reach in the message.
        scroll(12);
        Loader.tickClient();
        assertTrue(press(options.keyUse).isCanceled());
        assertEquals("Move within 12 blocks of the endpoint to place the belt.", local.getLastMessage().getString());
        // The refused press is still cancelled, builds nothing at the end and leaves the start
        // selected in the server stack.
        assertTrue(level.getBlockState(new BlockPos(6, 64, 12)).isAir());
        assertEquals(first, ReinforcedBeltItem.selection(player.getMainHandItem(), level));
    }

    @Test
    void sneakScrollCyclesTheCurveStyleOnClientAndServer() {
        selectStart();
        LocalPlayer local = client();
        // Sneaking turns scrolling into curve-style cycling, and each change shows up in both the
        // local and the server stack.
        local.setShiftKeyDown(true);
        assertTrue(scroll(1));
        assertEquals(1, ReinforcedBeltItem.curveStyle(local.getMainHandItem()));
        assertEquals(1, ReinforcedBeltItem.curveStyle(player.getMainHandItem()));
        // Two backward scrolls, the first only half a notch, take the style from 1 to 3.
        scroll(-0.5);
        scroll(-1);
        assertEquals(3, ReinforcedBeltItem.curveStyle(local.getMainHandItem()));
        assertEquals(3, ReinforcedBeltItem.curveStyle(player.getMainHandItem()));
        // Without a selection the scroll is left to the game.
        local.getInventory().items.set(0, new ItemStack(BeltsNPieces.REINFORCED_BELT.get()));
        // The new single-belt stack replaces the one that carried the selection, so with no start
        // selected the sneak-scroll is no longer taken.
        assertFalse(scroll(1));
    }

    /** A belt along X from the start, a wrench in hand, the player south of its middle looking at it. */
    private ReinforcedPulleyBlockEntity wrenchAtBelt(int length) {
        // length / 2 is integer division, so for length 8 the player stands at x 4.5 and the aim
        // is on cell (4, 64, 0), hitting the midpoint of the belt path.
        ReinforcedPulleyBlockEntity pulley = belt(first, new BlockPos(length, 64, 0));
        player.getInventory().items.set(0, AllItems.WRENCH.asStack());
        player.setPos(length / 2 + 0.5, 64, -2.5);
        // The player stands at z -2.5 with the belt at z 0, and pitch 20 looks down onto it.
        client().setXRot(20);
        aim(new BlockPos(length / 2, 64, 0), pulley.path().atDistance(pulley.path().length / 2));
        return pulley;
    }

    /**
     * Returns the first DragBeltPayload recorded since client() cleared the list, or null if none
     * was sent.
     */
    private DragBeltPayload sentDrag() {
        return (DragBeltPayload) PacketDistributor.SENT.stream().map(PacketDistributor.Sent::payload).filter(DragBeltPayload.class::isInstance).findFirst().orElse(null);
    }

    @Test
    void wrenchDragFollowsTheLookAndReshapesTheBeltOnRelease() {
        ReinforcedPulleyBlockEntity pulley = wrenchAtBelt(8);
        LocalPlayer local = (LocalPlayer) Minecraft.getInstance().player;
        KeyMapping useKey = Minecraft.getInstance().options.keyUse;
        // Use on the belt's middle starts a drag; holding the key down keeps it going across
        // ticks.
        assertTrue(press(useKey).isCanceled());
        useKey.setDown(true);
        // Pitch 5 looks down less steeply than the starting 20, so the dragged point ends up above
        // the path's midpoint.
        local.setXRot(5);
        Loader.tickClient();
        String shown = local.getLastMessage().getString();
        assertTrue(shown.startsWith("Belt height: Y "), shown);
        // "Belt height: Y " is 15 characters, so the rest is the number; y times 4 having no
        // fraction shows the height snaps to quarter blocks.
        double y = Double.parseDouble(shown.substring(15));
        assertEquals(0, y * 4 % 1, 1e-9);
        assertTrue(y > pulley.path().atDistance(pulley.path().length / 2).y);
        assertTrue(local.isLastMessageOverlay() && Outliner.getInstance().getOutlines().containsKey("beltsnpieces_drag_l_0"));
        // One notch is a quarter block along the facing (south); the offset stops at 4 blocks.
        assertTrue(scroll(4));
        assertTrue(scroll(40));
        // Releasing the key sends the drag on the next tick, and the server then holds exactly one
        // elevation edit at the sent height.
        useKey.setDown(false);
        Loader.tickClient();
        DragBeltPayload sent = sentDrag();
        assertEquals(4, sent.z(), 1e-9);
        assertEquals(1, pulley.elevationEdits.size());
        assertEquals(sent.height(), pulley.elevationEdits.getFirst().height(), 1e-9);
    }

    @Test
    void wrenchDragIsRefusedNearPulleysWhenDisabledOnCasingSidesAndAtFoldsAndResetByAttack() {
        ReinforcedPulleyBlockEntity pulley = wrenchAtBelt(6);
        Player local = Minecraft.getInstance().player;
        var options = Minecraft.getInstance().options;
        Vec3 middle = pulley.path().atDistance(pulley.path().length / 2);
        // 0.8 along the path is too close to the pulley; the click is still cancelled, but a
        // message refuses it.
        aim(new BlockPos(1, 64, 0), pulley.path().atDistance(0.8));
        assertTrue(press(options.keyUse).isCanceled());
        assertEquals("Grab the belt further from the pulley.", local.getLastMessage().getString());

        aim(new BlockPos(3, 64, 0), middle);
        // The adjustment limit lives in the shared config spec, so the finally block resets it
        // even if the assertion fails, and later tests see a working value.
        ModConfigSpec.ConfigValue<Integer> limit = (ModConfigSpec.ConfigValue<Integer>) BeltsNPiecesConfig.SPEC.getValues().get("maxReinforcedBeltAdjustments");
        limit.set(0);
        try {
            assertTrue(press(options.keyUse).isCanceled());
        } finally {
            limit.set(BeltsNPiecesConfig.MAX_SUPPORTED_BELT_LENGTH);
        }
        assertEquals("Belt modifications are disabled by the server configuration.", local.getLastMessage().getString());

        pulley.setCasing(BeltCasings.ANDESITE);
        // With a casing on, a hit on the belt's north face is not taken at all; the casing is
        // removed afterwards.
        Minecraft.getInstance().hitResult = new BlockHitResult(middle, Direction.NORTH, new BlockPos(3, 64, 0), false);
        assertFalse(press(options.keyUse).isCanceled());
        pulley.setCasing(null);
        // A reach that ends in a span's cell without hitting the belt grabs nothing.
        Minecraft.getInstance().hitResult = BlockHitResult.miss(middle.add(0, 0.4, 0), Direction.UP, new BlockPos(3, 64, 0));
        assertFalse(press(options.keyUse).isCanceled());

        // An attack during a drag restores the start shape, so a release sends nothing.
        aim(new BlockPos(3, 64, 0), middle);
        // A new drag from the middle is pulled down with pitch 60; the attack is cancelled and
        // restores the start shape, so the release sends nothing.
        press(options.keyUse);
        options.keyUse.setDown(true);
        local.setXRot(60);
        Loader.tickClient();
        assertTrue(press(options.keyAttack).isCanceled());
        Loader.tickClient();
        options.keyUse.setDown(false);
        Loader.tickClient();
        assertEquals(null, sentDrag());

        // Looking up from 4 blocks down would fold the belt: the last safe shape is kept and sent.
        local.setXRot(20);
        // This drag starts at pitch 20 and goes down with 60, then turns up to -40, which would
        // fold the belt; the message appears, and the last allowed shape, 4 blocks down, is what
        // the release sends.
        press(options.keyUse);
        options.keyUse.setDown(true);
        local.setXRot(60);
        Loader.tickClient();
        local.setXRot(-40);
        Loader.tickClient();
        assertEquals("Belt cannot bend any tighter here.", local.getLastMessage().getString());
        options.keyUse.setDown(false);
        Loader.tickClient();
        assertEquals(-4, sentDrag().height(), 1e-9);
    }
}
