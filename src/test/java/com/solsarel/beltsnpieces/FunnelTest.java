/*
 * Checks Create brass belt funnels set on top of reinforced pulleys. A funnel sits one block above
 * a pulley, the belt is driven through a generating shaft, and cargo inserted through the pulley's
 * item handler rides along the belt. At the end, a funnel may take the cargo into the inventory
 * behind it. TransportTest.ticks advances the server, and the funnel's filter, amount and power
 * decide whether the funnel takes the cargo and how much. Mixins let Create's own funnel shape and
 * mode logic treat a linked pulley as a belt.
 */
package com.solsarel.beltsnpieces;

import static com.solsarel.beltsnpieces.TransportTest.ticks;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.simibubi.create.AllBlocks;
import com.simibubi.create.content.logistics.funnel.BeltFunnelBlock;
import com.simibubi.create.content.logistics.funnel.BeltFunnelBlock.Shape;
import com.simibubi.create.content.logistics.funnel.FunnelBlock;
import com.simibubi.create.content.logistics.funnel.FunnelBlockEntity;
import com.simibubi.create.content.logistics.funnel.FunnelBlockEntity.Mode;
import com.simibubi.create.foundation.blockEntity.behaviour.filtering.FilteringBehaviour;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.neoforged.fml.loading.Loader;

import org.junit.jupiter.api.Test;

class FunnelTest extends HostTest {
    private static final BlockPos START = new BlockPos(0, 64, 0), END = new BlockPos(4, 64, 0);

    private FunnelBlockEntity funnel(BlockPos pulley, Direction facing) {
        // Places a brass belt funnel directly above the pulley with the given horizontal facing
        // and returns its block entity; calling it again replaces the funnel that was there.
        level.setBlock(pulley.above(), AllBlocks.BRASS_BELT_FUNNEL.getDefaultState().setValue(BeltFunnelBlock.HORIZONTAL_FACING, facing), 3);
        return (FunnelBlockEntity) level.getBlockEntity(pulley.above());
    }

    private Shape shape(BlockPos pulley) {
        return level.getBlockState(pulley.above()).getValue(BeltFunnelBlock.SHAPE);
    }

    private ReinforcedPulleyBlockEntity runningWith(int count) {
        // A 4-block belt along X driven at -240, which carries cargo from START towards END; the
        // stack goes into slot 0 of the pulley's handler as one cargo entry.
        var pulley = belt(START, END);
        drive(pulley, -240);
        pulley.itemHandler().insertItem(0, new ItemStack(Items.COBBLESTONE, count), false);
        return pulley;
    }

    private ChestBlockEntity chest(BlockPos pos) {
        level.setBlock(pos, Blocks.CHEST.defaultBlockState(), 3);
        return (ChestBlockEntity) level.getBlockEntity(pos);
    }

    @Test
    void funnelOnTheEndPulleyTakesArrivingCargoIntoTheInventoryItFaces() {
        // The chest is east of a funnel that faces west, so it sits behind the funnel.
        var chest = chest(END.above().relative(Direction.EAST));
        var pulley = runningWith(7);
        var funnel = funnel(END, Direction.WEST);
        // Ten ticks are enough for all 7 items to ride the 4 blocks and be taken; the funnel
        // counts them and flaps inward.
        ticks(10);
        assertTrue(pulley.cargo.isEmpty());
        assertEquals(7, chest.getItem(0).getCount());
        assertEquals(7, funnel.transferredCount);
        assertTrue(funnel.flapCount > 0 && funnel.lastFlapInward);
    }

    @Test
    void funnelHeedsFilterAmountAndPowerAndOnlyOneFacingTheCargoHoldsIt() {
        var chest = chest(END.above().relative(Direction.EAST));
        var pulley = runningWith(7);
        var funnel = funnel(END, Direction.WEST);
        FilteringBehaviour filter = funnel.getBehaviour(FilteringBehaviour.TYPE);
        filter.setFilter(new ItemStack(Items.IRON_INGOT));
        // An iron filter refuses cobblestone, so the cargo waits at distance 4, the end of the
        // path, and the chest stays empty.
        ticks(12);
        var cargo = pulley.cargo.getFirst();
        assertEquals(4, cargo.distance, 1e-9);
        assertTrue(chest.getItem(0).isEmpty());
        filter.setFilter(new ItemStack(Items.COBBLESTONE));
        // An amount of 10 is more than the 7 carried, so nothing is taken.
        filter.setAmount(10, false);
        ticks(2);
        assertEquals(7, cargo.stack.getCount());
        filter.setAmount(5, false);
        // At 5, one server tick moves exactly 5 items, leaving 2 on the belt.
        Loader.tickServer();
        assertEquals(2, cargo.stack.getCount());
        assertEquals(5, chest.getItem(0).getCount());
        // A powered funnel takes nothing, even with the amount lowered to 2.
        level.setBlock(END.above(), level.getBlockState(END.above()).setValue(BeltFunnelBlock.POWERED, true), 3);
        filter.setAmount(2, false);
        ticks(2);
        assertEquals(2, cargo.stack.getCount());
        // A north-facing funnel replaces the west one and does not face the cargo; the belt's
        // cargo list empties while the chest stays at 5.
        funnel(END, Direction.NORTH);
        ticks(2);
        assertTrue(pulley.cargo.isEmpty());
        assertEquals(5, chest.getItem(0).getCount());
    }

    @Test
    void funnelShapeAndModeFollowTheLinkedBeltThroughTheMixins() {
        BlockPos lone = new BlockPos(0, 64, 8);
        level.setBlock(lone, BeltsNPieces.PULLEY.get().defaultBlockState(), 3);
        var unlinked = funnel(lone, Direction.WEST);
        // A pulley with no belt gives the funnel the INVALID mode and no amount setting on the
        // filter.
        assertEquals(Mode.INVALID, unlinked.determineCurrentMode());
        assertFalse(unlinked.supportsAmountOnFilter());
        var pulley = belt(START, END);
        var end = funnel(END, Direction.WEST);
        var start = funnel(START, Direction.SOUTH);
        ticks(20);
        // After 20 ticks the mixins have set the shapes: the end funnel, facing west along the
        // belt, is retracted, and the start funnel, facing south across it, is extended. Both take
        // from the belt.
        assertEquals(Shape.RETRACTED, shape(END));
        assertEquals(Shape.EXTENDED, shape(START));
        assertEquals(Mode.TAKING_FROM_BELT, end.determineCurrentMode());
        assertEquals(Mode.TAKING_FROM_BELT, start.determineCurrentMode());
        assertTrue(end.supportsAmountOnFilter());
        // Driving at 240 instead of -240 makes the end funnel push onto the belt.
        drive(pulley, 240);
        assertEquals(Mode.PUSHING_TO_BELT, end.determineCurrentMode());
        level.removeBlock(START, false);
        // With the belt gone, the funnels there turn back into plain funnels.
        assertEquals(AllBlocks.BRASS_FUNNEL.getDefaultState().setValue(FunnelBlock.FACING, Direction.WEST), level.getBlockState(END.above()));
        // The end funnel also keeps its west facing as a plain funnel.
        assertTrue(level.getBlockState(START.above()).is(AllBlocks.BRASS_FUNNEL.get()));
    }
}
