/*
 * Tests the belt void over a three-segment Create belt. On the server, an item held back under the
 * void is removed, one block event is fired, and the client hears a teleport sound and sees the
 * flaps open, while locked items stay. A second test runs only on the client level and follows the
 * entry flap, then the exit flap, opening as an item passes, and both closing again.
 */
package com.solsarel.beltsnpieces;

import static com.solsarel.beltsnpieces.TransportTest.ticks;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.simibubi.create.content.kinetics.belt.BeltBlockEntity;
import com.simibubi.create.content.kinetics.belt.behaviour.DirectBeltInputBehaviour;
import com.simibubi.create.content.kinetics.belt.transport.TransportedItemStack;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.fml.loading.Loader;

import org.junit.jupiter.api.Test;

class BeltVoidTest extends HostTest {
    /**
     * One block above the middle segment of a belt that runs from x=0 to x=2.
     */
    private static final BlockPos VOID = new BlockPos(1, 65, 0);

    /**
     * Inserts one cobblestone heading east, for real rather than simulated. An empty remainder
     * means the belt took the whole stack.
     */
    private static void insert(BeltBlockEntity belt) {
        DirectBeltInputBehaviour input = BlockEntityBehaviour.get(belt, DirectBeltInputBehaviour.TYPE);
        assertTrue(input.handleInsertion(new ItemStack(Items.COBBLESTONE), Direction.EAST, false).isEmpty());
    }

    private static BeltBlockEntity beltUnderVoid(Level world) {
        var belt = TransportTest.createBelt(world, new BlockPos(0, 64, 0), 3, -240);
        world.setBlock(VOID, BeltsNPieces.BELT_VOID.get().defaultBlockState(), 3);
        return belt;
    }

    @Test
    void voidRemovesItemsHeldBackUnderItAndOpensItsFlapsOnTheClient() {
        // Stone just past the belt end at x=2 gives the first item nowhere to go, so it stops at
        // the end and the next item is held back behind it.
        level.setBlock(new BlockPos(3, 64, 0), Blocks.STONE.defaultBlockState(), 3);
        var belt = beltUnderVoid(level);
        var items = belt.getInventory().getTransportedItems();
        insert(belt);
        var first = items.getFirst();
        ticks(2);
        assertEquals(1, (int) first.beltPosition);
        ticks(4);
        // After four more ticks the first item rests 1/16 short of the belt's end at 3.
        assertEquals(3 - 1 / 16f, first.beltPosition, 1e-6);
        insert(belt);
        // The second item queues behind the first, under the void, and within four ticks it is
        // gone, leaving only the first item.
        ticks(4);
        assertEquals(List.of(first), items);
        // Exactly one block event reaches the void, with id 1, and BeltVoidBlock hands it on to
        // the flaps.
        assertEquals(List.of(new Level.Record("blockEvent", VOID, BeltsNPieces.BELT_VOID.get(), 1)), level.records("blockEvent"));
        var client = Minecraft.getInstance().level;
        assertEquals(List.of(SoundEvents.CHORUS_FRUIT_TELEPORT), client.records("sound").stream().map(Level.Record::what).toList());
        Loader.tickClient();
        // A single client tick opens the flap to 65 * 0.65, the same first step the client-only
        // test expects.
        assertEquals(65 * 0.65f, ((BeltVoidBlockEntity) client.getBlockEntity(VOID)).flap, 1e-4);

        var locked = new TransportedItemStack(new ItemStack(Items.COBBLESTONE));
        // Placed at 1.5, under the void, and both positions are set so the item does not move on
        // its first tick.
        locked.beltPosition = locked.prevBeltPosition = 1.5f;
        locked.locked = true;
        belt.getInventory().addItem(locked);
        ticks(3);
        // Three ticks later the locked stack is still on the belt, so the void leaves locked items
        // alone.
        assertTrue(items.contains(locked));
    }

    @Test
    void clientTickEasesTheFlapsOpenAsItemsPassUnderItsEdgesAndShutsThemAfter() {
        var client = Minecraft.getInstance().level;
        // The belt and void are built in the client level, so only client ticks move the item and
        // the flaps.
        var belt = beltUnderVoid(client);
        var flaps = (BeltVoidBlockEntity) client.getBlockEntity(VOID);
        insert(belt);
        Loader.tickClient();
        assertEquals(65 * 0.65f, flaps.flap, 1e-4);
        // The item has only reached the entry edge, so the exit flap is still shut.
        assertEquals(0, flaps.exitFlap);
        assertEquals(List.of(), client.records("sound"));
        Loader.tickClient();
        // The sound comes on the second client tick, not the first.
        assertEquals(1, client.records("sound").size());
        float open = flaps.flap;
        Loader.tickClient();
        // As the item moves on, the entry flap starts closing and the exit flap takes the same
        // first open step.
        assertTrue(flaps.flap < open);
        assertEquals(65 * 0.65f, flaps.exitFlap, 1e-4);
        // Forty more ticks are enough to bring both flaps back to exactly 0.
        for (int i = 0; i < 40; i++) Loader.tickClient();
        assertEquals(0, flaps.flap);
        assertEquals(0, flaps.exitFlap);
    }
}
