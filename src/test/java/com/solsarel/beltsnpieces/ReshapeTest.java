/*
 * Sends wrench drag payloads to the server for a straight belt between two pulleys four blocks
 * apart, then checks the recorded elevation edits, the span blocks and the player's chat. A good
 * drag moves the belt onto new cells on both pulleys and keeps cargo at the same fraction of the
 * length. Bad or out-of-range payloads change nothing and say nothing. The edit limit and blocked
 * or shared cells refuse with a message.
 */
package com.solsarel.beltsnpieces;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.simibubi.create.AllItems;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

class ReshapeTest extends HostTest {
    private static final BlockPos FIRST = new BlockPos(0, 64, 0), SECOND = new BlockPos(4, 64, 0), SPAN = new BlockPos(2, 64, 0);
    /**
     * Exact chat text expected when a reshape is refused for space, chunks or bends.
     */
    private static final String FAILURE = "Cannot reshape belt here; check clearance, loaded chunks and sharp bends.";

    /**
     * The belt's cells are snapshotted, then one drag is made with a wrench in the selected slot;
     * the payload is expected to be handled before the next line, since the results are read right
     * after it.
     */
    @Test
    void wrenchDragRaisesTheBeltOnANewSurface() {
        ReinforcedPulleyBlockEntity controller = belt(FIRST, SECOND).root();
        double length = controller.path().length;
        // Cargo at distance 1 is used to check that its relative position survives the new length.
        controller.cargo.add(new ReinforcedPulleyBlockEntity.Cargo(new ItemStack(Items.IRON_INGOT), 1));
        Set<BlockPos> before = Set.copyOf(controller.path().surface().cells.keySet());
        player.getInventory().items.set(player.getInventory().selected, AllItems.WRENCH.asStack());
        PacketDistributor.sendToServer(new DragBeltPayload(SPAN, 0.5, 1, 0, 0));

        // The payload's four numbers come back as one control, in the same order.
        assertEquals(List.of(new BeltElevation.Control(0.5, 1, 0, 0)), controller.elevationEdits);
        Set<BlockPos> after = controller.path().surface().cells.keySet();
        assertNotEquals(before, after);
        // Both pulleys must agree on the new surface and on the list of edits.
        assertEquals(after, controller.other().path().surface().cells.keySet());
        assertEquals(controller.elevationEdits, controller.other().elevationEdits);
        for (BlockPos pos : after)
            assertTrue(level.getBlockState(pos).is(BeltsNPieces.SPAN.get()), pos::toString);
        // Cells the new shape no longer uses must have been cleared to air.
        Set<BlockPos> dropped = new HashSet<>(before);
        dropped.removeAll(after);
        assertTrue(!dropped.isEmpty() && dropped.stream().allMatch(pos -> level.getBlockState(pos).isAir()));
        // The cargo keeps its fraction of the length. Example: at 1 of 4 blocks it is at 0.25, so
        // on a new 4.4-block path it must sit at 1.1.
        assertEquals(1 / length, controller.cargo.getFirst().distance / controller.path().length, 1e-9);
        assertEquals(List.of(), player.messages);
    }

    /**
     * Each payload here is refused with no edit and no chat: non-finite values, fractions too near
     * the ends (0.02, 0.98) and at 0.2, a height of 4.25, large last two values, and a pulley
     * position in place of a span.
     */
    @Test
    void dragPayloadsOutOfBoundsAreRefusedSilently() {
        ReinforcedPulleyBlockEntity controller = belt(FIRST, SECOND).root();
        player.getInventory().items.set(player.getInventory().selected, AllItems.WRENCH.asStack());
        for (DragBeltPayload payload : List.of(new DragBeltPayload(SPAN, Double.NaN, 1, 0, 0),
                new DragBeltPayload(SPAN, 0.5, Double.POSITIVE_INFINITY, 0, 0), new DragBeltPayload(SPAN, 0.02, 1, 0, 0),
                new DragBeltPayload(SPAN, 0.98, 1, 0, 0), new DragBeltPayload(SPAN, 0.2, 1, 0, 0),
                new DragBeltPayload(SPAN, 0.5, 4.25, 0, 0), new DragBeltPayload(SPAN, 0.5, 1, 3, 3),
                new DragBeltPayload(FIRST, 0.5, 1, 0, 0)))
            PacketDistributor.sendToServer(payload);
        // The same valid drag is refused from a player standing well off to the side of the belt.
        player.setPos(2.5, 64, 9);
        PacketDistributor.sendToServer(new DragBeltPayload(SPAN, 0.5, 1, 0, 0));
        player.setPos(2.5, 64, -3);
        // The player is back beside the belt, but without the wrench, and is refused again.
        player.getInventory().items.set(player.getInventory().selected, new ItemStack(Items.IRON_INGOT));
        PacketDistributor.sendToServer(new DragBeltPayload(SPAN, 0.5, 1, 0, 0));
        assertEquals(List.of(), controller.elevationEdits);
        assertEquals(List.of(), player.messages);
    }

    /**
     * The limit is set to 1, then restored in finally so other tests keep the configured value.
     */
    @Test
    void dragStopsAtTheEditLimit() {
        ReinforcedPulleyBlockEntity controller = belt(FIRST, SECOND).root();
        player.getInventory().items.set(player.getInventory().selected, AllItems.WRENCH.asStack());
        var limit = (ModConfigSpec.IntValue) BeltsNPiecesConfig.SPEC.getValues().get("maxReinforcedBeltAdjustments");
        int saved = limit.get();
        limit.set(1);
        try {
            PacketDistributor.sendToServer(new DragBeltPayload(SPAN, 0.5, 1, 0, 0));
            // The second drag targets a cell of the already reshaped surface, since the first edit
            // may have moved the cells.
            PacketDistributor.sendToServer(new DragBeltPayload(controller.path().surface().cells.keySet().iterator().next(), 0.5, -1, 0, 0));
        } finally {
            limit.set(saved);
        }
        // Only the first edit is kept, and the refusal names the limit.
        assertEquals(List.of(new BeltElevation.Control(0.5, 1, 0, 0)), controller.elevationEdits);
        assertEquals(List.of(Component.literal("Belt adjustment limit reached (1).")), player.messages);
    }

    /**
     * Two refusals: first stone fills the space above the span, then, with that space clear again,
     * the span cell is marked shared. Each refusal sends the failure text once and leaves the
     * cells and their owners as they were.
     */
    @Test
    void blockedOrSharedBeltStaysAsItWasWithTheFailureMessage() {
        ReinforcedPulleyBlockEntity controller = belt(FIRST, SECOND).root();
        player.getInventory().items.set(player.getInventory().selected, AllItems.WRENCH.asStack());
        Map<BlockPos, BeltSurface.Cell> cells = Map.copyOf(controller.path().surface().cells);
        // Stone fills x 1–3, y 65–66 at z 0, right above the belt's middle.
        for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(1, 65, 0), new BlockPos(3, 66, 0)))
            level.setBlock(pos, Blocks.STONE.defaultBlockState(), 3);
        PacketDistributor.sendToServer(new DragBeltPayload(SPAN, 0.5, 1, 0, 0));
        for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(1, 65, 0), new BlockPos(3, 66, 0)))
            level.removeBlock(pos, false);
        controller.markSharedSurface(SPAN);
        PacketDistributor.sendToServer(new DragBeltPayload(SPAN, 0.5, 1, 0, 0));

        assertEquals(List.of(Component.literal(FAILURE), Component.literal(FAILURE)), player.messages);
        assertEquals(List.of(), controller.elevationEdits);
        assertEquals(cells, controller.path().surface().cells);
        for (BlockPos pos : cells.keySet()) {
            BlockState state = level.getBlockState(pos);
            assertTrue(state.is(BeltsNPieces.SPAN.get()) && ((ReinforcedBeltSpanBlockEntity) level.getBlockEntity(pos)).belongsTo(controller.getBlockPos(), controller.peer));
        }
    }
}
