/*
 * Runs the mod's pulley belts through real server ticks with Loader.tickServer and checks their
 * cargo list. The tests cover pickup of dropped items, carrying at the belt's velocity, launch
 * past the end, and spacing and a capacity limit at pickup. They also cover handoff to another
 * pulley, a Create belt or a chest, the item handler at each end, and intake from a Create belt
 * ending at a pulley. createBelt builds the Create belts these tests need. Positions A and B are
 * four blocks apart along x at height 64.
 */
package com.solsarel.beltsnpieces;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.simibubi.create.AllBlocks;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.content.kinetics.base.RotatedPillarKineticBlock;
import com.simibubi.create.content.kinetics.belt.BeltBlock;
import com.simibubi.create.content.kinetics.belt.BeltBlockEntity;
import com.simibubi.create.content.kinetics.belt.BeltPart;
import com.simibubi.create.content.kinetics.belt.behaviour.DirectBeltInputBehaviour;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.Loader;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;

import org.junit.jupiter.api.Test;

class TransportTest extends HostTest {
    private static final BlockPos A = new BlockPos(0, 64, 0), B = new BlockPos(4, 64, 0);

    static void ticks(int n) {
        for (int i = 0; i < n; i++) Loader.tickServer();
    }

    private static ItemStack cobble(int count) {
        return new ItemStack(Items.COBBLESTONE, count);
    }

    private IItemHandler handler(BlockPos pos) {
        // Item capability of the block at pos, seen from the top face; the tests ask for it at
        // each end of a pulley belt.
        return level.getCapability(Capabilities.ItemHandler.BLOCK, pos, Direction.UP);
    }

    private ItemEntity drop(double x, double y, double z) {
        // Five iron ingots with no initial motion, so only the belt moves them.
        var e = new ItemEntity(level, x, y, z, new ItemStack(Items.IRON_INGOT, 5), 0, 0, 0);
        level.addFreshEntity(e);
        return e;
    }

    /** A Create belt along +X from start, turned at rpm by a source shaft north of its start. */
    static BeltBlockEntity createBelt(Level level, BlockPos start, int length, float rpm) {
        // Every segment faces east, the first is START and the last END, so length 1 gives a
        // single START block. Flag 3 both updates neighbours and sends the change to clients.
        // initBelt runs only after all segments exist, and then the Z-axis shaft north of the
        // start gets the generated speed.
        for (int i = 0; i < length; i++)
            level.setBlock(start.offset(i, 0, 0), AllBlocks.BELT.getDefaultState().setValue(BeltBlock.HORIZONTAL_FACING, Direction.EAST)
                    .setValue(BeltBlock.PART, i == 0 ? BeltPart.START : i == length - 1 ? BeltPart.END : BeltPart.MIDDLE), 3);
        BeltBlock.initBelt(level, start);
        level.setBlock(start.relative(Direction.NORTH), AllBlocks.SHAFT.getDefaultState().setValue(RotatedPillarKineticBlock.AXIS, Direction.Axis.Z), 3);
        ((KineticBlockEntity) level.getBlockEntity(start.relative(Direction.NORTH))).setGeneratedSpeed(rpm);
        return (BeltBlockEntity) level.getBlockEntity(start);
    }

    @Test
    void droppedItemIsCarriedAtBeltSpeedAndLaunchedPastTheEnd() {
        var pulley = belt(A, B);
        drive(pulley, -240);
        // A drive of -240 gives 0.5 blocks per tick, which the later steps rely on.
        assertEquals(0.5, pulley.velocity(), 1e-9);
        var dropped = drop(1.5, 64.85, 0.5);
        // One tick is enough for the dropped entity to leave the world and become cargo.
        Loader.tickServer();
        assertTrue(dropped.isRemoved());
        var cargo = pulley.cargo.getFirst();
        double at = cargo.distance;
        Loader.tickServer();
        // Distance grows by exactly the velocity on each tick.
        assertEquals(at + 0.5, cargo.distance, 1e-9);
        ticks(8);
        // After eight more ticks the cargo has left the belt. It comes out as one entity with all
        // five ingots, past the centre of B at x 4.5, moving along +x at 0.125 or more.
        assertTrue(pulley.cargo.isEmpty());
        var out = level.getEntitiesOfClass(ItemEntity.class, pulley.path().bounds.inflate(3)).getFirst();
        assertEquals(5, out.getItem().getCount());
        assertTrue(out.getX() > 4.5 && out.getDeltaMovement().x >= 0.125 - 1e-9);
        ((KineticBlockEntity) level.getBlockEntity(A.relative(Direction.NORTH))).setGeneratedSpeed(0);
        // With the source shaft stopped, the item is put back on the belt: it is not taken within
        // 5 ticks, but it is within the next 30.
        out.setPos(2.5, 64.85, 0.5);
        out.setDeltaMovement(Vec3.ZERO);
        ticks(5);
        assertTrue(pulley.cargo.isEmpty());
        ticks(30);
        assertEquals(1, pulley.cargo.size());
    }

    @Test
    void pickupKeepsItemsApartUpToSixteenAndAStoppedBeltHoldsThem() {
        var pulley = belt(A, new BlockPos(13, 64, 0));
        // The drops at 0.9 and 1.32 are 0.42 apart, under the 0.7 minimum, so the second stays in
        // the world. The loop adds 16 more every 0.72, from 2.04 to 12.84. Together with 0.9 that
        // makes 17 well-spaced items, yet the cargo stops at CAPACITY.
        drop(0.9, 64.85, 0.5);
        var tooClose = drop(1.32, 64.85, 0.5);
        for (int i = 2; i < 18; i++) drop(0.6 + i * 0.72, 64.85, 0.5);
        Loader.tickServer();
        assertEquals(ReinforcedPulleyBlockEntity.CAPACITY, pulley.cargo.size());
        assertFalse(tooClose.isRemoved());
        var distances = pulley.cargo.stream().map(c -> c.distance).sorted().toList();
        // Sorted neighbours must be at least 0.7 apart.
        for (int i = 1; i < distances.size(); i++) assertTrue(distances.get(i) - distances.get(i - 1) >= 0.7 - 1e-9);
        // This belt was never driven, so ten ticks leave every distance unchanged.
        ticks(10);
        assertEquals(distances, pulley.cargo.stream().map(c -> c.distance).sorted().toList());
    }

    @Test
    void outputGoesToAnAcceptingPulleyElseACreateBeltElseAnInventory() {
        // Four senders run from x 0 to 4 at z 0, 4, 8 and 12, each with a different target at x 5:
        // another pulley, a stopped Create belt, a chest, and at z 12 something that does not take
        // the item.
        var toPulley = belt(A, B);
        var receiver = belt(B.relative(Direction.EAST), new BlockPos(9, 64, 0));
        var toCreate = belt(new BlockPos(0, 64, 4), new BlockPos(4, 64, 4));
        var createBelt = createBelt(level, new BlockPos(5, 64, 4), 3, 0);
        var toCrate = belt(new BlockPos(0, 64, 8), new BlockPos(4, 64, 8));
        level.setBlock(new BlockPos(5, 64, 8), Blocks.CHEST.defaultBlockState(), 3);
        var refused = belt(new BlockPos(0, 64, 12), new BlockPos(4, 64, 12));
        shaft(new BlockPos(5, 64, 12), Direction.Axis.X);
        shaft(new BlockPos(5, 64, 16), Direction.Axis.X);
        use(new BlockPos(5, 64, 12));
        use(new BlockPos(5, 64, 16));
        var senders = List.of(toPulley, toCreate, toCrate, refused);
        senders.forEach(pulley -> drive(pulley, -240));
        for (var pulley : senders)
            assertTrue(handler(pulley.getBlockPos()).insertItem(0, cobble(7), false).isEmpty());
        // The id is kept to show that the receiver gets the same cargo rather than a new one.
        var id = toPulley.cargo.getFirst().id;
        ticks(8);
        assertTrue(toPulley.cargo.isEmpty());
        assertEquals(id, receiver.cargo.getFirst().id);
        // The handed-on cargo starts at distance -1 on the receiver.
        assertEquals(-1, receiver.cargo.getFirst().distance, 1e-9);
        // The Create belt handoff takes one tick longer than the others.
        assertEquals(1, toCreate.cargo.size());
        Loader.tickServer();
        assertTrue(toCreate.cargo.isEmpty());
        assertEquals(7, createBelt.getInventory().getTransportedItems().getFirst().stack.getCount());
        assertEquals(7, ((ChestBlockEntity) level.getBlockEntity(new BlockPos(5, 64, 8))).getItem(0).getCount());
        assertEquals(1, refused.cargo.size());
        // The refused item stays as cargo and is not dropped into the world.
        assertEquals(List.of(), level.getEntitiesOfClass(ItemEntity.class, refused.path().bounds.inflate(2)));
    }

    @Test
    void outputIntoABeltMetEndToEndKeepsTheItemOnItsSide() {
        var sender = belt(A, B);
        // The receiver is given from (9,64,0) to (5,64,0), so its end meets the sender's end at B,
        // and with the same drive its velocity is negative.
        var receiver = belt(new BlockPos(9, 64, 0), B.relative(Direction.EAST));
        drive(sender, -240);
        drive(receiver, -240);
        assertTrue(receiver.velocity() < 0);
        assertTrue(handler(A).insertItem(0, cobble(1), false).isEmpty());
        sender.cargo.getFirst().sideOffset = 0.25;
        ticks(8);
        // The receiver runs the other way, so the same north side is the opposite offset there.
        assertEquals(-0.25, receiver.cargo.getFirst().sideOffset, 1e-9);
    }

    @Test
    void itemHandlerPutsStacksOnAtItsEndAndTakesThemNearIt() {
        var pulley = belt(A, B);
        // start is the handler at the pulley's own position; end is the one at peer, the other end
        // of the same belt.
        IItemHandler start = handler(pulley.getBlockPos()), end = handler(pulley.peer);
        drive(pulley, -240);
        // While the belt runs, the far end refuses insertion and returns all 3.
        assertEquals(3, end.insertItem(0, cobble(3), false).getCount());
        // Only slot 0 accepts items; slot 1 returns the stack unchanged.
        assertEquals(1, start.insertItem(1, cobble(1), false).getCount());
        // Of 70 cobble, one stack of 64 goes on and 6 come back.
        assertEquals(6, start.insertItem(0, cobble(70), false).getCount());
        // With a stack already near the start, the next 2 are refused.
        assertEquals(2, start.insertItem(0, cobble(2), false).getCount());
        assertEquals(64, start.getStackInSlot(0).getCount());
        // The stack sits near the start only, so the end's slot is empty.
        assertTrue(end.getStackInSlot(0).isEmpty());
        // The simulated extraction gives 10 without changing the stack; the real one that follows
        // leaves 54.
        assertEquals(10, start.extractItem(0, 10, true).getCount());
        assertEquals(10, start.extractItem(0, 10, false).getCount());
        assertEquals(54, pulley.cargo.getFirst().stack.getCount());
        ((KineticBlockEntity) level.getBlockEntity(A.relative(Direction.NORTH))).setGeneratedSpeed(0);
        // With the belt stopped, the far end accepts 3 and gives them back, leaving only the first
        // stack as cargo.
        assertTrue(end.insertItem(0, cobble(3), false).isEmpty());
        assertEquals(3, end.extractItem(0, 64, false).getCount());
        assertEquals(1, pulley.cargo.size());
    }

    @Test
    void createBeltEndingAtAPulleyFeedsItsItemsOn() {
        var pulley = belt(A, B);
        // A 3-block Create belt from x -3 ends at x -1, next to the pulley's start A, and runs at
        // -240 like the senders.
        var create = createBelt(level, new BlockPos(-3, 64, 0), 3, -240);
        DirectBeltInputBehaviour input = BlockEntityBehaviour.get(create, DirectBeltInputBehaviour.TYPE);
        // Inserted from the east side, not simulated, and fully accepted.
        assertTrue(input.handleInsertion(new ItemStack(Items.IRON_INGOT, 4), Direction.EAST, false).isEmpty());
        ticks(7);
        assertTrue(create.getInventory().getTransportedItems().isEmpty());
        var cargo = pulley.cargo.getFirst();
        assertEquals(4, cargo.stack.getCount());
        // After 7 ticks the stack has crossed onto the pulley and sits before its start, at a
        // distance in [-1, 0).
        assertTrue(cargo.distance < 0 && cargo.distance >= -1);
    }
}
