/*
 * Sends the reinforced belt's payloads through PacketDistributor and checks how the server applies
 * or ignores them. Every test starts with a belt stack that has selected the shaft at START.
 * Payloads that name STALE, the other hand or an out-of-range value must leave the stack
 * unchanged. Valid payloads place a belt, step the curve style or store a shaft-axis choice on the
 * stack.
 */
package com.solsarel.beltsnpieces;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.simibubi.create.AllBlocks;
import com.simibubi.create.content.kinetics.base.RotatedPillarKineticBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction.Axis;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PayloadTest extends HostTest {
    /**
     * STALE is a second real Z shaft five blocks along z, so it is a valid shaft that is not the
     * current selection.
     */
    private static final BlockPos START = new BlockPos(0, 64, 0), STALE = new BlockPos(0, 64, 5);
    private ItemStack stack;

    @BeforeEach
    void selectStart() {
        shaft(START, Axis.Z);
        shaft(STALE, Axis.Z);
        stack = new ItemStack(BeltsNPieces.REINFORCED_BELT.get(), 64);
        player.getInventory().items.set(0, stack);
        player.getInventory().items.set(1, AllBlocks.SHAFT.asStack().copyWithCount(2));
        use(START);
    }

    @Test
    void placeGeneratedBeltBuildsToANewShaftInTheAir() {
        BlockPos end = new BlockPos(4, 64, 0), far = new BlockPos(13, 64, 0);
        // Both requests are refused. The first names a start other than the selected shaft, and
        // the second names an end 13 blocks away; neither places a shaft or clears the selection.
        PacketDistributor.sendToServer(new PlaceGeneratedBeltPayload(InteractionHand.MAIN_HAND, STALE, end));
        PacketDistributor.sendToServer(new PlaceGeneratedBeltPayload(InteractionHand.MAIN_HAND, START, far));
        assertTrue(level.getBlockState(end).isAir() && level.getBlockState(far).isAir());
        assertEquals(START, ReinforcedBeltItem.selection(stack, level));

        PacketDistributor.sendToServer(new PlaceGeneratedBeltPayload(InteractionHand.MAIN_HAND, START, end));
        var controller = assertInstanceOf(ReinforcedPulleyBlockEntity.class, level.getBlockEntity(START));
        assertEquals(end, controller.peer);
        assertEquals(Axis.Z, level.getBlockState(end).getValue(RotatedPillarKineticBlock.AXIS));
        // The new end shaft uses one of the two loose shafts, and the belt costs five items,
        // taking the stack from 64 to 59.
        assertEquals(1, player.getInventory().items.get(1).getCount());
        assertEquals(59, stack.getCount());
    }

    @Test
    void curveStyleStepsByOneAndWraps() {
        PacketDistributor.sendToServer(new CurveStylePayload(InteractionHand.MAIN_HAND, START));
        // With no step given, the style advances by one, from 0 to 1.
        assertEquals(1, ReinforcedBeltItem.curveStyle(stack));
        PacketDistributor.sendToServer(new CurveStylePayload(InteractionHand.MAIN_HAND, START, -1));
        PacketDistributor.sendToServer(new CurveStylePayload(InteractionHand.MAIN_HAND, START, -1));
        // Two steps back go from 1 to 0, then wrap from 0 to 3, which shows there are four styles.
        assertEquals(3, ReinforcedBeltItem.curveStyle(stack));
        PacketDistributor.sendToServer(new CurveStylePayload(InteractionHand.MAIN_HAND, STALE, 1));
        PacketDistributor.sendToServer(new CurveStylePayload(InteractionHand.MAIN_HAND, START, 2));
        PacketDistributor.sendToServer(new CurveStylePayload(InteractionHand.OFF_HAND, START, 1));
        // A stale position, a step of 2 and the off hand are each ignored, so the style stays at
        // 3.
        assertEquals(3, ReinforcedBeltItem.curveStyle(stack));
    }

    @Test
    void shaftAxisStoresOneToFour() {
        PacketDistributor.sendToServer(new ShaftAxisPayload(InteractionHand.MAIN_HAND, START, 4));
        assertEquals(4, ReinforcedBeltItem.shaftAxisChoice(stack));
        // 0, 5 and 255 fall outside 1 to 4, and like the stale position below they leave the
        // stored 4 in place.
        for (int ignored : new int[] {0, 5, 255})
            PacketDistributor.sendToServer(new ShaftAxisPayload(InteractionHand.MAIN_HAND, START, ignored));
        PacketDistributor.sendToServer(new ShaftAxisPayload(InteractionHand.MAIN_HAND, STALE, 2));
        assertEquals(4, ReinforcedBeltItem.shaftAxisChoice(stack));
        PacketDistributor.sendToServer(new ShaftAxisPayload(InteractionHand.MAIN_HAND, START, 1));
        assertEquals(1, ReinforcedBeltItem.shaftAxisChoice(stack));
    }
}
