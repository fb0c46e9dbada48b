/*
 * Checks right-click dyeing of a linked reinforced belt. A dye used on any part of the belt sets
 * the colour held by the controller pulley that root() returns, and a water bucket clears it.
 * Every click that is refused or would change nothing leaves the RightClickBlock event
 * uncancelled, so the game handles it. beltColor() reports -1 when no colour is set.
 */
package com.solsarel.beltsnpieces;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

import org.junit.jupiter.api.Test;

class DyeTest extends HostTest {
    /**
     * The two pulleys are 4 apart along X, and SPAN is the belt cell halfway between them.
     */
    private static final BlockPos FIRST = new BlockPos(0, 64, 0), SECOND = new BlockPos(4, 64, 0), SPAN = new BlockPos(2, 64, 0);

    @Test
    void dyeColoursALinkedBeltAndWaterWashesItOff() {
        ReinforcedPulleyBlockEntity controller = belt(FIRST, SECOND).root();
        hold(new ItemStack(Items.RED_DYE));
        // Red dye used on the span, not on a pulley, still colours the whole belt; 14 is red's
        // DyeColor id.
        assertEquals(InteractionResult.SUCCESS, use(SPAN));
        assertEquals(14, controller.beltColor());
        hold(new ItemStack(Items.WATER_BUCKET));
        // Washing at the other pulley resets the colour, and the bucket is left as a water bucket.
        assertEquals(InteractionResult.SUCCESS, use(SECOND));
        assertEquals(-1, controller.beltColor());
        assertEquals(Items.WATER_BUCKET, player.getMainHandItem().getItem());
    }

    @Test
    void dyeLeavesTheClickUncancelledWhenItMayNotOrNeedNotChangeTheColour() {
        ReinforcedPulleyBlockEntity controller = belt(FIRST, SECOND).root();
        hold(new ItemStack(Items.BLUE_DYE));
        // This use colours the belt blue (11); each later click tests one refusal in turn: the
        // same colour again, a non-dye item, sneaking, no build rights, and a level rule denying
        // interaction.
        use(SPAN);
        assertFalse(post(SPAN).isCanceled());
        hold(new ItemStack(Items.IRON_INGOT));
        assertFalse(post(SPAN).isCanceled());
        hold(new ItemStack(Items.RED_DYE));
        player.setShiftKeyDown(true);
        assertFalse(post(SPAN).isCanceled());
        player.setShiftKeyDown(false);
        player.getAbilities().mayBuild = false;
        assertFalse(post(SPAN).isCanceled());
        player.getAbilities().mayBuild = true;
        level.interactionRule = (p, pos) -> false;
        assertFalse(post(SPAN).isCanceled());
        assertEquals(11, controller.beltColor());

        level.interactionRule = (p, pos) -> true;
        // A pulley placed on its own has no belt to dye, so the click passes and the pulley stays
        // uncoloured.
        BlockPos lone = new BlockPos(0, 64, 8);
        level.setBlock(lone, BeltsNPieces.PULLEY.get().defaultBlockState(), 3);
        assertFalse(post(lone).isCanceled());
        assertEquals(-1, ((ReinforcedPulleyBlockEntity) level.getBlockEntity(lone)).beltColor());
    }

    private void hold(ItemStack stack) {
        // Overwrites the selected hotbar slot, so the main hand holds the stack.
        player.getInventory().items.set(player.getInventory().selected, stack);
    }

    private PlayerInteractEvent.RightClickBlock post(BlockPos pos) {
        // Posts the right-click event directly, without running the item use, so the test can see
        // whether the mod cancelled it.
        return NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, InteractionHand.MAIN_HAND, pos,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false)));
    }
}
