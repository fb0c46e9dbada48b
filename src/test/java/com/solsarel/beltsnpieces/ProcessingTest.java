/*
 * Checks how a reinforced belt hands its cargo to Create belt-processing stations, covering
 * holding, converting, leaving remainders and using items up. station installs a bare block entity
 * carrying a BeltProcessingBehaviour two blocks above a belt cell. runningBelt builds and drives a
 * belt from the origin and loads it with cobblestone. The counters entered and held record how
 * often the station callbacks fire.
 */
package com.solsarel.beltsnpieces;

import static com.solsarel.beltsnpieces.TransportTest.ticks;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.content.kinetics.belt.behaviour.BeltProcessingBehaviour;
import com.simibubi.create.content.kinetics.belt.behaviour.BeltProcessingBehaviour.ProcessingResult;
import com.simibubi.create.content.kinetics.belt.behaviour.TransportedItemStackHandlerBehaviour.TransportedResult;
import com.simibubi.create.content.kinetics.belt.transport.TransportedItemStack;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.fml.loading.Loader;

import org.junit.jupiter.api.Test;

class ProcessingTest extends HostTest {
    private int entered, held;

    /** A station (as a press is) two blocks above the belt cell it serves. */
    private BeltProcessingBehaviour station(BlockPos cell) {
        // The anonymous SmartBlockEntity exists only to carry the behaviour; it is given air as
        // its state and no block type.
        var be = new SmartBlockEntity(null, cell.above(2), Blocks.AIR.defaultBlockState()) {
            @Override public void addBehaviours(List<BlockEntityBehaviour> list) { list.add(new BeltProcessingBehaviour(this)); }
        };
        level.setBlockEntity(be);
        return be.getBehaviour(BeltProcessingBehaviour.TYPE);
    }

    private ReinforcedPulleyBlockEntity runningBelt(int length, int count) {
        var pulley = belt(new BlockPos(0, 64, 0), new BlockPos(length, 64, 0));
        // At -120 the cargo moves 0.25 blocks a tick, as the first test's move from 2 to 2.5 in
        // two ticks shows.
        drive(pulley, -120);
        // The cobblestone goes into slot 0 and becomes the first cargo entry.
        pulley.itemHandler().insertItem(0, new ItemStack(Items.COBBLESTONE, count), false);
        return pulley;
    }

    private static TransportedItemStack ingots(int count) {
        return new TransportedItemStack(new ItemStack(Items.IRON_INGOT, count));
    }

    @Test
    void stationHoldsPassingCargoAndReplacesItEvenWhileTheBeltIsStopped() {
        station(new BlockPos(2, 64, 0))
                .whenItemEnters((item, inventory) -> { entered++; return ProcessingResult.HOLD; })
                .whileItemHeld((item, inventory) -> {
                    // The station holds on the first two calls. On the third it converts the stack
                    // into the same number of iron ingots and passes it on.
                    if (++held < 3) return ProcessingResult.HOLD;
                    inventory.handleProcessingOnAllItems(t -> TransportedResult.convertTo(ingots(t.stack.getCount())));
                    return ProcessingResult.PASS;
                });
        var pulley = runningBelt(4, 5);
        var cargo = pulley.cargo.getFirst();
        ticks(9);
        assertEquals(1, entered);
        // After nine ticks the cargo is held at distance 2, under the station.
        assertEquals(2, cargo.distance, 1e-9);
        assertTrue(cargo.stack.is(Items.COBBLESTONE));
        var source = (KineticBlockEntity) level.getBlockEntity(new BlockPos(0, 64, -1));
        // Setting the source at 0, 64, -1 to zero speed stops the belt, yet the held calls keep
        // running and finish the conversion.
        source.setGeneratedSpeed(0);
        ticks(3);
        assertTrue(cargo.stack.is(Items.IRON_INGOT));
        assertEquals(5, cargo.stack.getCount());
        source.setGeneratedSpeed(-120);
        ticks(2);
        // Back at speed, the ingots move from 2 to 2.5 in two ticks without entering the station a
        // second time.
        assertEquals(2.5, cargo.distance, 1e-9);
        assertEquals(1, entered);
    }

    @Test
    void remaindersWaitAtTheStationAndABlockedStationIsPassedBy() {
        station(new BlockPos(2, 64, 0)).whenItemEnters((item, inventory) -> {
            entered++;
            // A single item converts fully, while a larger stack gives one ingot and leaves the
            // rest held as a remainder.
            inventory.handleProcessingOnAllItems(t -> t.stack.getCount() == 1 ? TransportedResult.convertTo(ingots(1))
                    : TransportedResult.convertToAndLeaveHeld(List.of(ingots(1)),
                            new TransportedItemStack(t.stack.copyWithCount(t.stack.getCount() - 1))));
            return ProcessingResult.PASS;
        });
        var pulley = runningBelt(12, 3);
        ticks(9);
        assertEquals(2, pulley.cargo.size());
        // After nine ticks the first ingot has moved on, and two cobblestone wait at the station
        // at distance 2.
        assertTrue(pulley.cargo.stream().anyMatch(c -> c.stack.is(Items.COBBLESTONE) && c.stack.getCount() == 2 && c.distance == 2));
        ticks(30);
        // Each remainder enters again, so three entries yield three single ingots.
        assertEquals(3, entered);
        assertEquals(List.of(1, 1, 1), pulley.cargo.stream().map(c -> c.stack.is(Items.IRON_INGOT) ? c.stack.getCount() : -1).toList());

        // Stone between the cell at x 8 and the station two blocks above it blocks that station.
        // The station is never called while the cargo passes by and leaves the belt.
        level.setBlock(new BlockPos(8, 65, 0), Blocks.STONE.defaultBlockState(), 3);
        station(new BlockPos(8, 64, 0)).whenItemEnters((item, inventory) -> { held++; return ProcessingResult.HOLD; });
        ticks(40);
        assertEquals(0, held);
        assertTrue(pulley.cargo.isEmpty());
    }

    @Test
    void aStationThatLeavesNoOutputUsesTheCargoUp() {
        station(new BlockPos(2, 64, 0)).whenItemEnters((item, inventory) -> {
            entered++;
            // Converting to no outputs and no held remainder removes the cargo entirely.
            inventory.handleProcessingOnAllItems(t -> TransportedResult.convertToAndLeaveHeld(List.of(), null));
            return ProcessingResult.PASS;
        });
        var pulley = runningBelt(4, 5);
        ticks(9);
        assertEquals(1, entered);
        assertTrue(pulley.cargo.isEmpty());
    }

    @Test
    void aRemainderLetPassOnItsRetryLeavesTheStationOnTheClientAtOnce() {
        station(new BlockPos(2, 64, 0)).whenItemEnters((item, inventory) -> {
            // Only the first entry splits off a remainder; on its second entry the station lets it
            // pass unchanged.
            if (entered++ == 0)
                inventory.handleProcessingOnAllItems(t -> TransportedResult.convertToAndLeaveHeld(List.of(ingots(1)),
                        new TransportedItemStack(t.stack.copyWithCount(2))));
            return ProcessingResult.PASS;
        });
        client();
        var pulley = runningBelt(12, 3);
        // The pulley's client mirror is looked up in the client level at the same position.
        var mirror = (ReinforcedPulleyBlockEntity) Minecraft.getInstance().level.getBlockEntity(pulley.getBlockPos());
        // The server is ticked until the station has been entered twice, for at most 40 ticks.
        for (int i = 0; i < 40 && entered < 2; i++)
            Loader.tickServer();
        assertEquals(2, entered);
        var remainder = mirror.cargo.stream().filter(c -> c.stack.is(Items.COBBLESTONE)).findFirst().orElseThrow();
        // Once it has been let through, the mirrored cobblestone is no longer flagged as a
        // remainder on the client.
        assertFalse(BeltProcessingQueue.isRemainder(remainder));
    }
}
