/*
 * Recolors a reinforced belt when a non-sneaking player right-clicks its span or pulley with a
 * dye. An item that empties as water clears the color instead, passing -1. The click resolves to
 * the controlling pulley, which must have a peer. The event is consumed only when setBeltColor
 * reports a change. So clicking with a color that is already set falls through.
 */
package com.solsarel.beltsnpieces;

import com.simibubi.create.content.fluids.transfer.GenericItemEmptying;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

@EventBusSubscriber(modid = "beltsnpieces")
public final class BeltDyeInteraction {
    private BeltDyeInteraction() {}

    @SubscribeEvent
    public static void dye(PlayerInteractEvent.RightClickBlock event) {
        Player player = event.getEntity();
        Level level = event.getLevel();
        BlockPos pos = event.getPos();
        if (player.isShiftKeyDown() || !player.mayBuild() || !level.mayInteract(player, pos))
            return;

        BlockEntity be = level.getBlockEntity(pos);
        ReinforcedPulleyBlockEntity belt = be instanceof ReinforcedBeltSpanBlockEntity span ? span.beltController()
                : be instanceof ReinforcedPulleyBlockEntity pulley ? pulley.root() : null;
        if (belt == null || belt.peer == null)
            return;

        ItemStack stack = event.getItemStack();
        DyeColor dye = stack.is(Tags.Items.DYES) ? DyeColor.getColor(stack) : null;
        // The emptying check runs in simulate mode, so testing for water doesn't drain the held
        // item. The dye check comes first, so dyes never reach it.
        boolean water = dye == null && GenericItemEmptying.emptyItem(level, stack, true).getFirst()
                .getFluid().isSame(Fluids.WATER);
        if (dye == null && !water)
            return;

        if (!belt.setBeltColor(dye == null ? -1 : dye.getId()))
            return;

        event.setCancellationResult(InteractionResult.SUCCESS);
        event.setCanceled(true);
    }
}
