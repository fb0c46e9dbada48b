/*
 * Exercises the reinforced belt item's use on blocks from start to finish. The tests cover
 * selecting a start shaft, placing one on a clicked face, building a belt between two shafts, each
 * reason a belt is refused, and extending from an existing pulley or Create belt end with
 * Transmission Chains linking the ends. The selection lives in the stack's custom data and is read
 * back through ReinforcedBeltItem.selection, which checks it against the world. The helpers hold a
 * stack in slot 0, supply loose shafts and read the player's last chat message. refused asserts
 * that a failed attempt leaves everything untouched.
 */
package com.solsarel.beltsnpieces;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.serpenssolida.createtransmission.CTBlocks;
import com.serpenssolida.createtransmission.content.chain.AbstractTransmissionChainBlock;
import com.serpenssolida.createtransmission.content.chain.TransmissionChainHelpers;
import com.simibubi.create.AllBlocks;
import com.simibubi.create.content.kinetics.base.RotatedPillarKineticBlock;
import com.simibubi.create.content.kinetics.belt.BeltBlock;
import com.simibubi.create.content.kinetics.belt.BeltBlockEntity;
import com.simibubi.create.content.kinetics.belt.BeltPart;
import com.simibubi.create.content.kinetics.belt.BeltSlope;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Direction.Axis;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.Loader;
import net.neoforged.neoforge.common.ModConfigSpec;

import org.junit.jupiter.api.Test;

class PlacementTest extends HostTest {
    private static final BlockPos FIRST = new BlockPos(0, 64, 0), SECOND = new BlockPos(4, 64, 0);

    @Test
    void selectsAHorizontalShaftAndSneakUseClearsItKeepingTheStyle() {
        shaft(FIRST, Axis.Z);
        ItemStack stack = hold(new ItemStack(BeltsNPieces.REINFORCED_BELT.get(), 8));
        // Stepping the style back from 0 wraps to 3 before any selection exists, and the selection
        // made next records that 3.
        ReinforcedBeltItem.cycleStyle(stack, player, -1);
        assertEquals(InteractionResult.SUCCESS, use(FIRST));
        // The selection compound stores the position as a packed long, the dimension id and the
        // curve style.
        CompoundTag selection = stack.get(DataComponents.CUSTOM_DATA).copyTag().getCompound(ReinforcedBeltItem.SELECTION);
        assertEquals(FIRST.asLong(), selection.getLong("Pos"));
        assertEquals("minecraft:overworld", selection.getString("Dimension"));
        assertEquals(3, selection.getInt("CurveStyle"));

        player.setShiftKeyDown(true);
        // Sneak-use on a block clears the selection, but the curve style is kept outside it and
        // still reads 3.
        assertTrue(use(FIRST).consumesAction());
        assertNull(ReinforcedBeltItem.selection(stack, level));
        assertEquals("Reinforced Belt selection cleared.", message());
        assertEquals(3, ReinforcedBeltItem.curveStyle(stack));

        player.setShiftKeyDown(false);
        use(FIRST);
        player.setShiftKeyDown(true);
        player.messages.clear();
        // Sneak-use into the air through Item.use clears the selection the same way.
        assertTrue(stack.getItem().use(level, player, InteractionHand.MAIN_HAND).getResult().consumesAction());
        assertNull(ReinforcedBeltItem.selection(stack, level));
        assertEquals("Reinforced Belt selection cleared.", message());
        assertEquals(3, ReinforcedBeltItem.curveStyle(stack));

        player.setShiftKeyDown(false);
        BlockPos vertical = new BlockPos(3, 64, 0), wet = new BlockPos(6, 64, 0);
        shaft(vertical, Axis.Y);
        level.setBlock(wet, AllBlocks.SHAFT.getDefaultState().setValue(RotatedPillarKineticBlock.AXIS, Axis.Z)
                .setValue(BlockStateProperties.WATERLOGGED, true), 3);
        // A vertical shaft and a waterlogged horizontal shaft are both refused as shafts, and
        // neither becomes the selection.
        for (BlockPos noShaft : new BlockPos[] {vertical, wet}) {
            assertEquals(InteractionResult.FAIL, use(noShaft));
            assertNull(ReinforcedBeltItem.selection(stack, level));
            assertEquals("A shaft is required.", message());
        }
        use(FIRST);
        // Waterlogging the selected shaft afterwards makes selection return null, so the stored
        // position is checked against the block each time it is read.
        level.setBlock(FIRST, level.getBlockState(FIRST).setValue(BlockStateProperties.WATERLOGGED, true), 3);
        assertNull(ReinforcedBeltItem.selection(stack, level));
    }

    @Test
    void placesAStartShaftOnTheClickedFaceAcrossTheFacing() {
        BlockPos ground = new BlockPos(0, 63, 0), blocked = new BlockPos(3, 63, 0), underPlayer = new BlockPos(6, 63, 0);
        for (BlockPos pos : new BlockPos[] {ground, blocked, blocked.above(), underPlayer})
            level.setBlock(pos, Blocks.STONE.defaultBlockState(), 3);
        ItemStack stack = hold(new ItemStack(BeltsNPieces.REINFORCED_BELT.get(), 8));
        // Clicking bare stone with no shaft in the inventory fails, and nothing is placed above
        // it.
        assertEquals(InteractionResult.FAIL, use(ground));
        assertEquals("A shaft is required.", message());
        assertTrue(level.getBlockState(ground.above()).isAir());

        player.getInventory().items.set(1, shafts(2));
        assertEquals(InteractionResult.SUCCESS, use(ground));
        // With two shafts held, the click places one on top of the ground block with axis X,
        // selects it and uses up one shaft.
        assertEquals(Axis.X, level.getBlockState(ground.above()).getValue(RotatedPillarKineticBlock.AXIS));
        assertEquals(1, player.getInventory().items.get(1).getCount());
        assertEquals(ground.above(), ReinforcedBeltItem.selection(stack, level));

        ReinforcedBeltItem.clear(stack);
        // The stone stacked on blocked fills the space where the shaft would go.
        assertEquals(InteractionResult.FAIL, use(blocked));
        assertEquals("No clear space for a shaft here.", message());
        // Standing the player at 6.5, 64, 0.5 puts them in the block above underPlayer, so that
        // placement is obstructed and no shaft is spent.
        player.setPos(6.5, 64, 0.5);
        assertEquals(InteractionResult.FAIL, use(underPlayer));
        assertEquals("The shaft space is obstructed.", message());
        assertTrue(level.getBlockState(underPlayer.above()).isAir());
        assertEquals(1, player.getInventory().items.get(1).getCount());
        assertNull(ReinforcedBeltItem.selection(stack, level));

        player.setPos(0.5, 64, -3.5);
        // In creative mode the shaft is placed once the stone is removed, but the loose shaft
        // count stays at 1.
        player.setCreative(true);
        level.removeBlock(blocked.above(), false);
        assertEquals(InteractionResult.SUCCESS, use(blocked));
        assertTrue(AllBlocks.SHAFT.has(level.getBlockState(blocked.above())));
        assertEquals(1, player.getInventory().items.get(1).getCount());
    }

    @Test
    void placesTheBeltAndLinksBothEndsKinetically() {
        // The first shaft becomes the controller, and each end records the other as its peer.
        ReinforcedPulleyBlockEntity controller = belt(FIRST, SECOND);
        ReinforcedPulleyBlockEntity other = assertInstanceOf(ReinforcedPulleyBlockEntity.class, level.getBlockEntity(SECOND));
        assertTrue(controller.controller);
        assertFalse(other.controller);
        assertEquals(SECOND, controller.peer);
        assertEquals(FIRST, other.peer);
        // Five belts are paid for, leaving 59 in hand, and a finished belt clears the selection.
        assertEquals(5, controller.paidBelts);
        assertEquals(59, player.getMainHandItem().getCount());
        assertNull(ReinforcedBeltItem.selection(player.getMainHandItem(), level));
        // The surface has three cells, and each one holds a span block entity owned by both ends
        // with the same shape as its cell.
        assertEquals(3, controller.path().surface().cells.size());
        controller.path().surface().cells.forEach((pos, cell) -> {
            var span = assertInstanceOf(ReinforcedBeltSpanBlockEntity.class, level.getBlockEntity(pos));
            assertTrue(span.belongsTo(FIRST, SECOND));
            assertEquals(cell.shape().bounds(), span.shape().bounds());
        });
        // Driving the controller at 32 turns the far end at 32 as well.
        drive(controller, 32);
        assertEquals(32, other.getSpeed());

        BlockPos crossStart = new BlockPos(0, 64, 10), crossEnd = new BlockPos(4, 64, 10);
        shaft(crossStart, Axis.Z);
        // Shafts on crossed axes, Z then X, give a ratio of -1, so driving at 32 turns the far end
        // at -32.
        shaft(crossEnd, Axis.X);
        use(crossStart);
        assertEquals(InteractionResult.SUCCESS, use(crossEnd));
        ReinforcedPulleyBlockEntity reversed = (ReinforcedPulleyBlockEntity) level.getBlockEntity(crossStart);
        assertEquals(-1, reversed.ratio);
        drive(reversed, 32);
        assertEquals(-32, ((ReinforcedPulleyBlockEntity) level.getBlockEntity(crossEnd)).getSpeed());
    }

    @Test
    void refusedBeltsChangeNothing() {
        // The length limit is read from the config spec and changed for one case only; the finally
        // block restores 20 so the later cases see it.
        var limit = (ModConfigSpec.IntValue) BeltsNPiecesConfig.SPEC.getValues().get("maxReinforcedBeltLength");
        shaft(FIRST, Axis.Z);
        hold(new ItemStack(BeltsNPieces.REINFORCED_BELT.get(), 64));
        use(FIRST);
        // Using the selected shaft again fails, because a belt cannot end where it starts.
        assertEquals(InteractionResult.FAIL, use(FIRST));
        // An end one block over in x and z and one block up is too close.
        refused(new BlockPos(1, 65, 1), null, "Shafts must be at least 2 blocks apart.");
        limit.set(5);
        try {
            refused(new BlockPos(4, 64, 3), null, "Reinforced Belt exceeds the belt length limit (5).");
        } finally {
            limit.set(20);
        }
        // Marking chunk 1, 0 as unloaded covers x 16 to 31, so an end at x 17 reaches into it.
        level.unloadedChunks.add(ChunkPos.asLong(1, 0));
        refused(new BlockPos(17, 64, 0), null, "The full belt must be in loaded chunks.");
        level.unloadedChunks.clear();
        level.setBlock(new BlockPos(2, 64, 0), Blocks.STONE.defaultBlockState(), 3);
        refused(SECOND, null, "Belt surface is obstructed.");
        level.removeBlock(new BlockPos(2, 64, 0), false);
        // Four belts are held against the five that this span costs.
        player.getMainHandItem().setCount(4);
        refused(SECOND, null, "Requires 5 Reinforced Belts.");
        // Clicking the top face 0.3 east of the centre of a shaft two blocks along shifts the
        // route into a curve the item rejects. The stack keeps its 4 throughout.
        refused(new BlockPos(2, 64, 0), Vec3.atCenterOf(new BlockPos(2, 64, 0)).add(0.3, 0, 0), "Curve is too tight or overlaps itself.");
        assertEquals(4, player.getMainHandItem().getCount());
    }

    @Test
    void extendsFromAPulleyAndLinksTheEndsWithTransmissionChains() {
        belt(FIRST, SECOND);
        ItemStack stack = player.getMainHandItem();
        player.getInventory().items.set(1, shafts(1));
        player.getInventory().items.set(2, new ItemStack(CTBlocks.TRANSMISSION_CHAIN.get().asItem(), 2));
        BlockPos start = SECOND.offset(1, 0, 0), end = new BlockPos(9, 64, 0);
        // Using the pulley at SECOND with one loose shaft places a Z shaft one block further along
        // x, selects it and records SECOND as ExtensionFrom. This uses up the shaft.
        assertEquals(InteractionResult.SUCCESS, use(SECOND));
        assertEquals(Axis.Z, level.getBlockState(start).getValue(RotatedPillarKineticBlock.AXIS));
        assertEquals(start, ReinforcedBeltItem.selection(stack, level));
        assertEquals(SECOND.asLong(), stack.get(DataComponents.CUSTOM_DATA).copyTag()
                .getCompound(ReinforcedBeltItem.SELECTION).getLong("ExtensionFrom"));
        assertTrue(player.getInventory().items.get(1).isEmpty());

        shaft(end, Axis.Z);
        // Completing the belt builds a pulley at the new shaft and takes both chains. The chains
        // only appear after a server tick, beside each shaft at z plus 1, facing north and able to
        // survive there.
        assertEquals(InteractionResult.SUCCESS, use(end));
        assertInstanceOf(ReinforcedPulleyBlockEntity.class, level.getBlockEntity(start));
        assertTrue(player.getInventory().items.get(2).isEmpty());
        Loader.tickServer();
        var chain = CTBlocks.TRANSMISSION_CHAIN.get();
        for (BlockPos pos : new BlockPos[] {SECOND.offset(0, 0, 1), start.offset(0, 0, 1)}) {
            BlockState state = level.getBlockState(pos);
            assertTrue(state.is(chain), pos.toString());
            assertEquals(Direction.NORTH, state.getValue(AbstractTransmissionChainBlock.FACING));
            assertTrue(chain.canSurvive(state, level, pos));
        }
        BlockState beside = chain.defaultBlockState().setValue(AbstractTransmissionChainBlock.FACING, Direction.EAST);
        // An east-facing chain beside the old pulley detects a belt connection on its left side.
        assertEquals(TransmissionChainHelpers.ConnectionType.BELT, AbstractTransmissionChainBlock.queryWorldForConnection(
                level, SECOND.offset(0, 0, 1), beside, TransmissionChainHelpers.ChainSide.LEFT));
    }

    @Test
    void extensionFromACreateBeltEndAndMissingChainsOrSpace() {
        BlockPos belt = new BlockPos(0, 64, 5);
        createBelt(level, belt, Direction.EAST, BeltSlope.HORIZONTAL);
        ItemStack stack = hold(new ItemStack(BeltsNPieces.REINFORCED_BELT.get(), 64));
        // Three shafts cover the three extensions this test makes: from the Create belt end, from
        // SECOND and from the end at x 9.
        player.getInventory().items.set(1, shafts(3));
        // belt.offset(2, 0, 0) is the END segment, and using it places the new shaft one step
        // east.
        assertEquals(InteractionResult.SUCCESS, use(belt.offset(2, 0, 0)));
        assertEquals(Axis.Z, level.getBlockState(belt.offset(3, 0, 0)).getValue(RotatedPillarKineticBlock.AXIS));
        assertEquals(belt.offset(3, 0, 0), ReinforcedBeltItem.selection(stack, level));
        var chain = CTBlocks.TRANSMISSION_CHAIN.get();
        player.getInventory().items.set(2, new ItemStack(chain.asItem(), 2));
        shaft(belt.offset(7, 0, 0), Axis.Z);
        assertEquals(InteractionResult.SUCCESS, use(belt.offset(7, 0, 0)));
        Loader.tickServer();
        for (BlockPos pos : new BlockPos[] {belt.offset(2, 0, 1), belt.offset(3, 0, 1)})
            assertTrue(level.getBlockState(pos).is(chain), pos.toString());
        BlockState beside = chain.defaultBlockState().setValue(AbstractTransmissionChainBlock.FACING, Direction.EAST);
        assertEquals(TransmissionChainHelpers.ConnectionType.BELT, AbstractTransmissionChainBlock.queryWorldForConnection(
                level, belt.offset(2, 0, 1), beside, TransmissionChainHelpers.ChainSide.LEFT));

        // The top end of a vertical belt has no side to extend toward.
        BlockPos upright = new BlockPos(20, 64, 5);
        createBelt(level, upright, Direction.UP, BeltSlope.VERTICAL);
        // The Create belt's top end at upright.above(2) offers no side to extend toward, so
        // nothing is placed and no selection is made.
        assertEquals(InteractionResult.FAIL, use(upright.above(2)));
        assertTrue(level.getBlockState(upright.offset(0, 2, -1)).isAir());
        assertNull(ReinforcedBeltItem.selection(stack, level));

        belt(FIRST, SECOND);
        // With only one chain the extension belt is still built, but the chains are skipped with a
        // message and the single chain stays in the inventory.
        player.getInventory().items.set(2, new ItemStack(CTBlocks.TRANSMISSION_CHAIN.get().asItem(), 1));
        use(SECOND);
        shaft(new BlockPos(9, 64, 0), Axis.Z);
        assertEquals(InteractionResult.SUCCESS, use(new BlockPos(9, 64, 0)));
        assertEquals("Two Transmission Chains are required to link the belt ends.", message());
        assertTrue(level.getBlockState(SECOND.offset(0, 0, 1)).isAir());
        assertEquals(1, player.getInventory().items.get(2).getCount());

        player.getInventory().items.get(2).setCount(2);
        // Stone at z plus 1 beside the end at x 9 and at z minus 1 beside the next shaft at x 10
        // leaves neither side free beside both shafts. The belt is then built without chains, and
        // both chains stay in the inventory.
        level.setBlock(new BlockPos(9, 64, 1), Blocks.STONE.defaultBlockState(), 3);
        level.setBlock(new BlockPos(10, 64, -1), Blocks.STONE.defaultBlockState(), 3);
        // Using the pulley at x 9 starts another extension, with a new shaft at x 10.
        use(new BlockPos(9, 64, 0));
        shaft(new BlockPos(14, 64, 0), Axis.Z);
        assertEquals(InteractionResult.SUCCESS, use(new BlockPos(14, 64, 0)));
        assertEquals("No clear shaft-side space for Transmission Chains.", message());
        assertEquals(2, player.getInventory().items.get(2).getCount());
    }

    /**
     * Places a Z shaft at second unless one is already there, then clicks its top face at the
     * centre or at click. It asserts the failure message, that the selection stays on FIRST, that
     * both shafts remain, that the count is kept and that no span block entity exists.
     */
    private void refused(BlockPos second, Vec3 click, String expected) {
        if (!AllBlocks.SHAFT.has(level.getBlockState(second)))
            shaft(second, Axis.Z);
        ItemStack stack = player.getMainHandItem();
        int count = stack.getCount();
        Vec3 at = click == null ? Vec3.atCenterOf(second) : click;
        assertEquals(InteractionResult.FAIL, Loader.useItemOn(player, InteractionHand.MAIN_HAND, new BlockHitResult(at, Direction.UP, second, false)));
        assertEquals(expected, message());
        assertEquals(FIRST, ReinforcedBeltItem.selection(stack, level));
        assertTrue(AllBlocks.SHAFT.has(level.getBlockState(FIRST)) && AllBlocks.SHAFT.has(level.getBlockState(second)));
        assertEquals(count, stack.getCount());
        assertTrue(level.blockEntities().stream().noneMatch(ReinforcedBeltSpanBlockEntity.class::isInstance));
    }

    /** A Create belt facing east of three segments, each a step on from the last, controlled from start. */
    static void createBelt(Level level, BlockPos start, Direction step, BeltSlope slope) {
        // Every segment faces east whatever the step is. The first segment is START, the third is
        // END, and all three share start as their controller, with length 3 and their own index.
        for (int i = 0; i < 3; i++) {
            BlockPos pos = start.relative(step, i);
            level.setBlock(pos, AllBlocks.BELT.getDefaultState().setValue(BeltBlock.HORIZONTAL_FACING, Direction.EAST).setValue(BeltBlock.SLOPE, slope)
                    .setValue(BeltBlock.PART, i == 0 ? BeltPart.START : i == 2 ? BeltPart.END : BeltPart.MIDDLE), 3);
            BeltBlockEntity segment = (BeltBlockEntity) level.getBlockEntity(pos);
            segment.setController(start);
            segment.beltLength = 3;
            segment.index = i;
        }
    }

    private ItemStack hold(ItemStack stack) {
        player.getInventory().items.set(0, stack);
        // Selecting slot 0 makes this stack the main-hand item that use and refused act on.
        player.getInventory().selected = 0;
        return stack;
    }

    private static ItemStack shafts(int count) {
        return AllBlocks.SHAFT.asStack().copyWithCount(count);
    }

    private String message() {
        return player.getLastMessage().getString();
    }
}
