/*
 * Builds reinforced belts between shaft pulleys and checks span blocks and pulleys: span shapes,
 * sharing a span cell with a small block, removal by breaking or sneak-wrenching, the periodic
 * clean-up of spans with no owner, refunds of belt items and cargo, and a save and load round
 * trip. `assertUnbelted` checks that both ends are back to plain Z-axis shafts with no span left.
 * `saved` serializes a block entity with full metadata for the round trips.
 */
package com.solsarel.beltsnpieces;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.simibubi.create.AllBlocks;
import com.simibubi.create.AllItems;
import com.simibubi.create.content.kinetics.base.RotatedPillarKineticBlock;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Direction.Axis;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.Loader;

import org.junit.jupiter.api.Test;

class SpanAndPulleyTest extends HostTest {
    private static final BlockPos FIRST = new BlockPos(0, 64, 0), SECOND = new BlockPos(4, 64, 0), MIDDLE = new BlockPos(2, 64, 0);

    @Test
    void spanShapesComeFromTheirCell() {
        ReinforcedPulleyBlockEntity controller = belt(FIRST, SECOND);
        BeltSurface.Cell cell = controller.path().surface().cells.get(MIDDLE);
        var state = level.getBlockState(MIDDLE);
        assertEquals(cell.shape().bounds(), state.getCollisionShape(level, MIDDLE).bounds());
        assertEquals(cell.selectionShape().bounds(), state.getShape(level, MIDDLE).bounds());
        assertTrue(state.getCollisionShape(level, MIDDLE.offset(0, 1, 0)).isEmpty());
    }

    /**
     * The belt turns to (4,64,3) and passes over the stone. Andesite casing cannot go into the
     * span cell, but a shaft can; that cell is then listed as shared while the belt keeps its
     * peer. Once the shaft is gone, the span block comes back and the shared list is empty.
     */
    @Test
    void smallBlockSharesASpanCellAndAFullBlockDoesNot() {
        BlockPos shared = new BlockPos(2, 64, 0), ground = shared.offset(0, -1, 0);
        level.setBlock(ground, Blocks.STONE.defaultBlockState(), 3);
        ReinforcedPulleyBlockEntity controller = belt(FIRST, new BlockPos(4, 64, 3));
        assertTrue(level.getBlockState(shared).is(BeltsNPieces.SPAN.get()));
        player.getInventory().items.set(0, AllBlocks.ANDESITE_CASING.asStack());
        assertEquals(InteractionResult.FAIL, use(ground));
        assertTrue(level.getBlockState(shared).is(BeltsNPieces.SPAN.get()));

        player.getInventory().items.set(0, AllBlocks.SHAFT.asStack());
        // Using the shaft on the span cell places it upright, on the Y axis.
        assertTrue(use(shared).consumesAction());
        assertEquals(Axis.Y, level.getBlockState(shared).getValue(RotatedPillarKineticBlock.AXIS));
        for (int i = 0; i < 40; i++)
            Loader.tickServer();
        assertEquals(new BlockPos(4, 64, 3), controller.peer);
        assertEquals(1, saved(controller).getLongArray("SharedSurface").length);

        level.removeBlock(shared, false);
        for (int i = 0; i < 20; i++)
            Loader.tickServer();
        var span = assertInstanceOf(ReinforcedBeltSpanBlockEntity.class, level.getBlockEntity(shared));
        assertTrue(span.belongsTo(FIRST, new BlockPos(4, 64, 3)));
        assertEquals(0, saved(controller).getLongArray("SharedSurface").length);
    }

    @Test
    void breakingOrSneakWrenchingASpanRemovesTheWholeBelt() {
        belt(FIRST, SECOND);
        level.removeBlock(MIDDLE, false);
        assertUnbelted();
        // Five belt items are dropped near the belt once it is broken.
        assertEquals(5, level.getEntitiesOfClass(ItemEntity.class, new AABB(-8, 56, -8, 8, 72, 8)).stream()
                .mapToInt(e -> e.getItem().getCount()).sum());

        belt(FIRST, SECOND);
        player.getInventory().items.set(0, AllItems.WRENCH.asStack());
        // Sneak-wrenching a span gives the same five belt items straight to the inventory.
        player.setShiftKeyDown(true);
        assertTrue(use(MIDDLE).consumesAction());
        assertUnbelted();
        assertEquals(5, player.getInventory().items.stream().filter(s -> s.is(BeltsNPieces.REINFORCED_BELT.get())).mapToInt(ItemStack::getCount).sum());
    }

    /**
     * `stray` names an owner with no belt, and `stale` names the real pulleys from a cell outside
     * the belt's surface. The 101 ticks let their periodic check run; both are cleared, while the
     * real belt's cells and peer stay.
     */
    @Test
    void spanWithoutItsOwnerRemovesItselfOnItsCheck() {
        ReinforcedPulleyBlockEntity controller = belt(FIRST, SECOND);
        BlockPos stray = new BlockPos(2, 64, 8), gone = new BlockPos(10, 64, 8), stale = new BlockPos(2, 64, 10);
        shaft(gone, Axis.Z);
        level.setBlock(stray, BeltsNPieces.SPAN.get().defaultBlockState(), 3);
        ((ReinforcedBeltSpanBlockEntity) level.getBlockEntity(stray)).configure(gone, gone.offset(4, 0, 0), controller.path().surface().cells.get(MIDDLE));
        level.setBlock(stale, BeltsNPieces.SPAN.get().defaultBlockState(), 3);
        ((ReinforcedBeltSpanBlockEntity) level.getBlockEntity(stale)).configure(FIRST, SECOND, controller.path().surface().cells.get(MIDDLE));
        for (int i = 0; i < 101; i++)
            Loader.tickServer();
        assertTrue(level.getBlockState(stray).isAir());
        assertTrue(level.getBlockState(stale).isAir());
        assertTrue(controller.path().surface().cells.keySet().stream().noneMatch(pos -> level.getBlockState(pos).isAir()));
        assertEquals(SECOND, controller.peer);
    }

    /**
     * A plain wrench on a pulley is not consumed and leaves its axis and its link. Sneaking
     * refunds the five belts and the three cargo ingots to the player.
     */
    @Test
    void sneakWrenchingAPulleyRefundsBeltsAndCargoToThePlayer() {
        ReinforcedPulleyBlockEntity controller = belt(FIRST, SECOND);
        controller.cargo.add(new ReinforcedPulleyBlockEntity.Cargo(new ItemStack(Items.IRON_INGOT, 3), 2));
        player.getInventory().items.set(0, AllItems.WRENCH.asStack());
        assertFalse(use(SECOND).consumesAction());
        assertEquals(Axis.Z, level.getBlockState(SECOND).getValue(RotatedPillarKineticBlock.AXIS));
        assertEquals(FIRST, ((ReinforcedPulleyBlockEntity) level.getBlockEntity(SECOND)).peer);

        player.setShiftKeyDown(true);
        assertTrue(use(SECOND).consumesAction());
        assertUnbelted();
        var items = player.getInventory().items;
        assertEquals(5, items.stream().filter(s -> s.is(BeltsNPieces.REINFORCED_BELT.get())).mapToInt(ItemStack::getCount).sum());
        assertEquals(3, items.stream().filter(s -> s.is(Items.IRON_INGOT)).mapToInt(ItemStack::getCount).sum());
    }

    /**
     * Pick-block on a pulley gives the belt item. With 70 belts paid, breaking drops 64 and 6,
     * split at the 64-item stack size, and the other end turns back into a shaft.
     */
    @Test
    void breakingAPulleyDropsTheRefundInFullStacks() {
        ReinforcedPulleyBlockEntity controller = belt(FIRST, SECOND);
        var state = level.getBlockState(SECOND);
        assertTrue(state.getBlock().getCloneItemStack(state, new BlockHitResult(Vec3.atCenterOf(SECOND), Direction.UP, SECOND, false),
                level, SECOND, player).is(BeltsNPieces.REINFORCED_BELT.get()));
        controller.paidBelts = 70;
        level.removeBlock(SECOND, false);
        assertTrue(AllBlocks.SHAFT.has(level.getBlockState(FIRST)));
        assertTrue(level.blockEntities().stream().noneMatch(ReinforcedBeltSpanBlockEntity.class::isInstance));
        assertEquals(List.of(64, 6), level.getEntitiesOfClass(ItemEntity.class, new AABB(-8, 56, -8, 8, 72, 8)).stream()
                .map(e -> e.getItem().getCount()).toList());
    }

    /**
     * The shafts are placed on different axes and the stack is set to curve style 2, so the belt
     * built by the two uses is curved. The test then adds a casing, a colour, an elevation edit,
     * cargo and a shared cell, and checks that loading the saved tag restores each of them and
     * writes the same tag back.
     */
    @Test
    void pulleyAndSpanKeepTheBeltThroughSaveAndLoad() {
        shaft(FIRST, Axis.Z);
        shaft(SECOND, Axis.X);
        ItemStack stack = new ItemStack(BeltsNPieces.REINFORCED_BELT.get(), 64);
        player.getInventory().items.set(0, stack);
        ReinforcedBeltItem.cycleStyle(stack, player, 2);
        use(FIRST);
        use(SECOND);
        var controller = (ReinforcedPulleyBlockEntity) level.getBlockEntity(FIRST);
        assertTrue(controller.setCasing(BeltCasings.BRASS));
        assertTrue(controller.setBeltColor(4));
        assertTrue(controller.adjustElevation(player, .5, 1, 0, 0));
        controller.cargo.add(new ReinforcedPulleyBlockEntity.Cargo(new ItemStack(Items.IRON_INGOT, 3), 2));
        controller.markSharedSurface(new BlockPos(2, 65, 0));
        CompoundTag tag = saved(controller);
        var loaded = new ReinforcedPulleyBlockEntity(FIRST, controller.getBlockState());
        loaded.loadWithComponents(tag, level.registryAccess());
        assertEquals(tag, saved(loaded));
        assertEquals(SECOND, loaded.peer);
        assertEquals(List.of(Direction.EAST, Direction.SOUTH, 2), List.of(loaded.startDirection, loaded.endDirection, loaded.curveStyle));
        assertEquals(BeltCasings.BRASS, loaded.casing().id());
        assertEquals(4, loaded.beltColor());
        assertEquals(1, loaded.elevationEdits.size());
        assertEquals(controller.path().length, loaded.path().length, 1e-9);
        assertEquals(5, loaded.paidBelts);
        assertEquals(3, loaded.cargo.getFirst().stack.getCount());

        // With `CasingId` removed, the integer `CasingType` is read instead: 1 loads andesite and
        // 2 loads brass.
        tag.remove("CasingId");
        for (int type = 1; type <= 2; type++) {
            tag.putInt("CasingType", type);
            loaded.loadWithComponents(tag, level.registryAccess());
            assertEquals(type == 1 ? BeltCasings.ANDESITE : BeltCasings.BRASS, loaded.casing().id());
        }

        // Any span of the belt must keep its owners and shape through a save and load as well.
        BlockPos spanPos = controller.path().surface().cells.keySet().iterator().next();
        var span = (ReinforcedBeltSpanBlockEntity) level.getBlockEntity(spanPos);
        var loadedSpan = new ReinforcedBeltSpanBlockEntity(spanPos, span.getBlockState());
        loadedSpan.loadWithComponents(saved(span), level.registryAccess());
        assertTrue(loadedSpan.belongsTo(FIRST, SECOND));
        assertEquals(span.shape().bounds(), loadedSpan.shape().bounds());
    }

    private CompoundTag saved(net.minecraft.world.level.block.entity.BlockEntity be) {
        return be.saveWithFullMetadata(level.registryAccess());
    }

    /**
     * Both ends must be shafts on the Z axis and no span block entity may be left in the level.
     */
    private void assertUnbelted() {
        for (BlockPos end : new BlockPos[] {FIRST, SECOND})
            assertEquals(Axis.Z, level.getBlockState(end).getValue(RotatedPillarKineticBlock.AXIS));
        assertTrue(AllBlocks.SHAFT.has(level.getBlockState(FIRST)) && AllBlocks.SHAFT.has(level.getBlockState(SECOND)));
        assertTrue(level.blockEntities().stream().noneMatch(ReinforcedBeltSpanBlockEntity.class::isInstance));
    }
}
