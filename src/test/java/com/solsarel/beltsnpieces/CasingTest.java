/*
 * Tests casings on belts. On a reinforced belt, a casing item sets the casing on the controller
 * pulley, and replacing or wrenching it off plays level event 2001 with the old casing's state id.
 * A repeat casing, a lone pulley and an unregistered casing item change nothing. On Create belts
 * it covers: sneaking to encase a whole belt, all or nothing; steel casing, stored as BRASS plus a
 * flag that is saved, synced and put into model data; brass or another casing clearing that flag;
 * and casing syncs batched into one send per segment per tick. Helpers build Create belts,
 * register the steel block once, and send clicks through the loader or straight onto the event
 * bus.
 */
package com.solsarel.beltsnpieces;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.simibubi.create.AllBlocks;
import com.simibubi.create.AllItems;
import com.simibubi.create.content.kinetics.belt.BeltBlock;
import com.simibubi.create.content.kinetics.belt.BeltBlockEntity;
import com.simibubi.create.content.kinetics.belt.BeltBlockEntity.CasingType;
import com.simibubi.create.content.kinetics.belt.BeltPart;

import java.util.List;
import java.util.Set;
import java.util.stream.IntStream;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.Loader;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

import org.junit.jupiter.api.Test;

class CasingTest extends HostTest {
    /**
     * Pulleys at x=0 and x=4, with SPAN a belt cell halfway between them.
     */
    private static final BlockPos FIRST = new BlockPos(0, 64, 0), SECOND = new BlockPos(4, 64, 0), SPAN = new BlockPos(2, 64, 0);

    @Test
    void casingAReinforcedBeltSetsItOnTheControllerAndTheWrenchTakesItOff() {
        // root() gives the controller pulley, which holds the casing for the whole belt.
        ReinforcedPulleyBlockEntity controller = belt(FIRST, SECOND).root();
        hold(AllBlocks.ANDESITE_CASING.asStack());
        level.records.clear();
        // Using the casing on the span, not on a pulley, still reaches the controller.
        assertEquals(InteractionResult.SUCCESS, use(SPAN));
        assertEquals(BeltCasings.ANDESITE, controller.casing().id());
        assertEquals(1, level.records("sound").size());
        // Nothing was replaced, so there is one sound and no 2001 event.
        assertEquals(List.of(), level.records("levelEvent"));

        hold(AllBlocks.BRASS_CASING.asStack());
        assertEquals(InteractionResult.SUCCESS, use(SECOND));
        assertEquals(BeltCasings.BRASS, controller.casing().id());
        // Brass replaces andesite. The 2001 event carries andesite's state id, at the position
        // that was clicked.
        assertEquals(List.of(new Level.Record("levelEvent", SECOND, 2001, Block.getId(AllBlocks.ANDESITE_CASING.getDefaultState()))),
                level.records("levelEvent"));

        hold(AllItems.WRENCH.asStack());
        level.records.clear();
        // The wrench, used through useItemOn on the span's north face, removes the casing, and the
        // 2001 event carries brass's state id.
        assertEquals(InteractionResult.SUCCESS, click(SPAN, Direction.NORTH));
        assertNull(controller.casing());
        assertEquals(List.of(new Level.Record("levelEvent", SPAN, 2001, Block.getId(AllBlocks.BRASS_CASING.getDefaultState()))),
                level.records("levelEvent"));
    }

    @Test
    void reinforcedCasingTakesTheSameCasingAgainAndLeavesTheRestAlone() {
        ReinforcedPulleyBlockEntity controller = belt(FIRST, SECOND).root();
        hold(new ItemStack(AllBlocks.BRASS_CASING.get(), 8));
        use(SPAN);
        level.records.clear();
        // The same casing again still answers SUCCESS, but places no block above the span, leaves
        // all 8 items, and plays no break event.
        assertEquals(InteractionResult.SUCCESS, use(SPAN));
        assertTrue(level.getBlockState(SPAN.above()).isAir());
        assertEquals(8, player.getMainHandItem().getCount());
        assertEquals(BeltCasings.BRASS, controller.casing().id());
        assertEquals(List.of(), level.records("levelEvent"));
        level.records.clear();
        hold(AllItems.WRENCH.asStack());
        // The wrench posted as an event on the top face is not canceled, and leaves the casing and
        // every record unchanged.
        assertFalse(post(SPAN, Direction.UP).isCanceled());
        assertEquals(BeltCasings.BRASS, controller.casing().id());
        assertEquals(List.of(), level.records);

        BlockPos lone = new BlockPos(0, 64, 8);
        // A pulley with no belt attached; the casing event passes through and sets nothing.
        level.setBlock(lone, BeltsNPieces.PULLEY.get().defaultBlockState(), 3);
        hold(AllBlocks.ANDESITE_CASING.asStack());
        assertFalse(post(lone, Direction.UP).isCanceled());
        assertNull(((ReinforcedPulleyBlockEntity) level.getBlockEntity(lone)).casing());

        ResourceLocation unregistered = ResourceLocation.parse("create_extra_casing:red_casing");
        // Registered only if it is absent, so repeated runs in one JVM do not register the same id
        // twice.
        if (!BuiltInRegistries.ITEM.containsKey(unregistered))
            Registry.register(BuiltInRegistries.ITEM, unregistered, new Item(new Item.Properties()));
        hold(new ItemStack(BuiltInRegistries.ITEM.get(unregistered)));
        assertFalse(post(SPAN, Direction.UP).isCanceled());
        hold(new ItemStack(steel()));
        // Only the steel item cancels the event, and it sets the steel id on the controller.
        assertTrue(post(SPAN, Direction.UP).isCanceled());
        assertEquals(SteelBeltCasing.BLOCK, controller.casing().id());
    }

    @Test
    void sneakingWithACasingEncasesTheWholeCreateBelt() {
        List<BeltBlockEntity> belt = createBelt(new BlockPos(0, 64, 5), 3);
        hold(AllBlocks.ANDESITE_CASING.asStack());
        player.setShiftKeyDown(true);
        level.records.clear();
        // A sneaking use on the middle segment encases all three segments, with one sound for the
        // whole belt.
        assertEquals(InteractionResult.SUCCESS, use(belt.get(1).getBlockPos()));
        for (BeltBlockEntity segment : belt) {
            assertEquals(CasingType.ANDESITE, segment.casing);
            assertTrue(segment.getBlockState().getValue(BeltBlock.CASING));
        }
        assertEquals(1, level.records("sound").size());
        // The handler leaves the player's sneak state as it was.
        assertTrue(player.isShiftKeyDown());
    }

    @Test
    void sneakEncasingTouchesNoSegmentWhenOneIsUnloadedDeniedOrForeign() {
        player.setShiftKeyDown(true);
        hold(AllBlocks.ANDESITE_CASING.asStack());
        // Runs x=14 to 17. Chunk (1, 0) covers x=16 to 31, so its last two segments are unloaded.
        List<BeltBlockEntity> unloaded = createBelt(new BlockPos(14, 64, 5), 4);
        level.unloadedChunks.add(ChunkPos.asLong(1, 0));
        List<BeltBlockEntity> denied = createBelt(new BlockPos(0, 64, 7), 3);
        // Interaction is denied only at the third segment.
        level.interactionRule = (p, pos) -> !pos.equals(denied.get(2).getBlockPos());
        List<BeltBlockEntity> foreign = createBelt(new BlockPos(0, 64, 9), 3);
        // The third segment points to a different controller, so it does not belong to this belt.
        foreign.get(2).setController(new BlockPos(0, 64, 7));
        for (List<BeltBlockEntity> belt : List.of(unloaded, denied, foreign)) {
            use(belt.get(0).getBlockPos());
            // Using the first segment of each belt leaves every segment uncased, because one bad
            // segment blocks the whole belt.
            assertEquals(List.of(CasingType.NONE), belt.stream().map(s -> s.casing).distinct().toList());
        }
        assertEquals(List.of(), level.records("sound"));
    }

    @Test
    void steelCasingOnACreateBeltIsSavedSyncedAndModelled() {
        Block steel = ((BlockItem) steel()).getBlock();
        List<BeltBlockEntity> belt = createBelt(new BlockPos(0, 64, 5), 2);
        BeltBlockEntity segment = belt.get(0);
        hold(new ItemStack(steel));
        level.records.clear();
        // A plain use, so only segment 0 is encased.
        assertEquals(InteractionResult.SUCCESS, use(segment.getBlockPos()));
        assertTrue(((SteelBeltCasing) segment).beltsnpieces$isSteel());
        // Steel is stored as Create's BRASS casing plus the mod's flag.
        assertEquals(CasingType.BRASS, segment.casing);
        assertTrue(segment.getBlockState().getValue(BeltBlock.CASING));
        assertEquals(CasingType.NONE, belt.get(1).casing);
        assertEquals(1, level.records("sound").size());
        assertTrue(segment.getModelData().get(SteelBeltCasing.MODEL_PROPERTY));
        // Model data carries the steel flag as well as Create's BRASS casing.
        assertEquals(CasingType.BRASS, segment.getModelData().get(BeltBlockEntity.CASING_PROPERTY));

        CompoundTag saved = segment.saveWithoutMetadata(level.registryAccess());
        assertTrue(saved.getBoolean("BeltsNPiecesSteelCasing"));
        Level client = Minecraft.getInstance().level;
        client.setBlock(segment.getBlockPos(), segment.getBlockState(), 3);
        BeltBlockEntity copy = (BeltBlockEntity) client.getBlockEntity(segment.getBlockPos());
        // A client copy fed the update tag takes over the steel flag and requests exactly one
        // model data refresh.
        copy.handleUpdateTag(segment.getUpdateTag(level.registryAccess()), level.registryAccess());
        assertTrue(((SteelBeltCasing) copy).beltsnpieces$isSteel());
        assertEquals(1, client.records("modelData").size());
        saved.putString("Casing", "NONE");
        // A saved Casing of NONE clears the flag on load, even though the steel key in the tag is
        // still true.
        copy.loadWithComponents(saved, level.registryAccess());
        assertFalse(((SteelBeltCasing) copy).beltsnpieces$isSteel());

        hold(AllItems.WRENCH.asStack());
        level.records.clear();
        assertEquals(InteractionResult.SUCCESS, click(segment.getBlockPos(), Direction.NORTH));
        assertFalse(((SteelBeltCasing) segment).beltsnpieces$isSteel());
        assertEquals(CasingType.NONE, segment.casing);
        assertFalse(segment.getBlockState().getValue(BeltBlock.CASING));
        // The wrench clears both the casing and the flag, and the break event carries the steel
        // block's state id.
        assertEquals(List.of(new Level.Record("levelEvent", segment.getBlockPos(), 2001, Block.getId(steel.defaultBlockState()))),
                level.records("levelEvent"));
    }

    @Test
    void brassAgainStripsOnlyTheSteelAndOtherCasingsClearIt() {
        BlockState steel = ((BlockItem) steel()).getBlock().defaultBlockState();
        List<BeltBlockEntity> belt = createBelt(new BlockPos(0, 64, 5), 3);
        BeltBlockEntity segment = belt.get(0);
        player.setShiftKeyDown(true);
        hold(new ItemStack(steel.getBlock()));
        use(segment.getBlockPos());
        // The sneaking use with steel encases all three segments.
        assertTrue(belt.stream().allMatch(s -> ((SteelBeltCasing) s).beltsnpieces$isSteel()));
        player.setShiftKeyDown(false);

        hold(AllBlocks.BRASS_CASING.asStack());
        level.records.clear();
        use(segment.getBlockPos());
        // Brass on a steel segment removes only the flag and keeps BRASS, with steel's break
        // event.
        assertFalse(((SteelBeltCasing) segment).beltsnpieces$isSteel());
        assertEquals(CasingType.BRASS, segment.casing);
        assertEquals(List.of(new Level.Record("levelEvent", segment.getBlockPos(), 2001, Block.getId(steel))), level.records("levelEvent"));

        hold(AllBlocks.ANDESITE_CASING.asStack());
        level.records.clear();
        use(belt.get(1).getBlockPos());
        assertFalse(((SteelBeltCasing) belt.get(1)).beltsnpieces$isSteel());
        assertEquals(CasingType.ANDESITE, belt.get(1).casing);
        // Another casing replaces the steel outright, again with steel's break event.
        assertEquals(List.of(new Level.Record("levelEvent", belt.get(1).getBlockPos(), 2001, Block.getId(steel))), level.records("levelEvent"));
        // Segment 2 was not touched and keeps its steel.
        assertTrue(((SteelBeltCasing) belt.get(2)).beltsnpieces$isSteel());
    }

    @Test
    void casingSyncsAreBatchedIntoOneSendPerSegmentAndTick() {
        List<BeltBlockEntity> belt = createBelt(new BlockPos(0, 64, 5), 3);
        player.setShiftKeyDown(true);
        hold(AllBlocks.ANDESITE_CASING.asStack());
        use(belt.get(1).getBlockPos());
        hold(AllBlocks.BRASS_CASING.asStack());
        // Two casings applied to the whole belt within one tick; segment 2 ends up brass.
        use(belt.get(1).getBlockPos());
        assertEquals(CasingType.BRASS, belt.get(2).casing);
        // No sync goes out during the use itself; sends wait for the tick.
        assertEquals(List.of(), syncs());
        // Segment 2 is replaced by a fresh block entity before the tick and is then absent from
        // the synced positions.
        level.setBlockEntity(new BeltBlockEntity(belt.get(2).getType(), belt.get(2).getBlockPos(), belt.get(2).getBlockState()));
        Loader.tickServer();
        assertEquals(Set.of(belt.get(0).getBlockPos(), belt.get(1).getBlockPos()), Set.copyOf(syncs()));
        // Two changes, yet exactly one send each for segments 0 and 1.
        assertEquals(2, syncs().size());
        level.records.clear();
        Loader.tickServer();
        // Nothing is left over for the next tick.
        assertEquals(List.of(), syncs());
    }

    /** Positions that got Create's sync packet (sendData's flags) since the records were last cleared. */
    private List<BlockPos> syncs() {
        // 2 | 4 | 16 = 22. Updates made with other flags, such as the 3 that setBlock uses here,
        // are ignored.
        return level.records("blockUpdate").stream().filter(r -> r.data() == (2 | 4 | 16)).map(Level.Record::pos).toList();
    }

    /**
     * Places an east-facing Create belt. Length 3 gives START, MIDDLE, END, and length 2 gives
     * START, END. initBelt then links the segments, and the records are cleared so setup does not
     * count.
     */
    private List<BeltBlockEntity> createBelt(BlockPos start, int length) {
        for (int i = 0; i < length; i++)
            level.setBlock(start.offset(i, 0, 0), AllBlocks.BELT.getDefaultState().setValue(BeltBlock.HORIZONTAL_FACING, Direction.EAST)
                    .setValue(BeltBlock.PART, i == 0 ? BeltPart.START : i == length - 1 ? BeltPart.END : BeltPart.MIDDLE), 3);
        BeltBlock.initBelt(level, start);
        level.records.clear();
        return IntStream.range(0, length).mapToObj(i -> (BeltBlockEntity) level.getBlockEntity(start.offset(i, 0, 0))).toList();
    }

    /**
     * Registers a plain block and its block item under SteelBeltCasing.BLOCK the first time; later
     * calls reuse them.
     */
    private static Item steel() {
        if (!BuiltInRegistries.ITEM.containsKey(SteelBeltCasing.BLOCK))
            Registry.register(BuiltInRegistries.ITEM, SteelBeltCasing.BLOCK, new BlockItem(Registry.register(BuiltInRegistries.BLOCK,
                    SteelBeltCasing.BLOCK, new Block(BlockBehaviour.Properties.of())), new Item.Properties()));
        return BuiltInRegistries.ITEM.get(SteelBeltCasing.BLOCK);
    }

    private void hold(ItemStack stack) {
        // Replaces the stack in the selected hotbar slot.
        player.getInventory().items.set(player.getInventory().selected, stack);
    }

    private InteractionResult click(BlockPos pos, Direction face) {
        // Aims at the block's centre on the given face and uses the main hand through the loader's
        // full interaction path.
        return Loader.useItemOn(player, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(pos), face, pos, false));
    }

    private PlayerInteractEvent.RightClickBlock post(BlockPos pos, Direction face) {
        // Posts the right-click event straight onto the bus and returns it, so a test can see
        // whether a handler canceled it.
        return NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, InteractionHand.MAIN_HAND, pos,
                new BlockHitResult(Vec3.atCenterOf(pos), face, pos, false)));
    }
}
