// Stand-in for Create's WrenchItem: using it on an IWrenchable block rotates it, sneak-using removes it.
package com.simibubi.create.content.equipment.wrench;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.state.BlockState;

public class WrenchItem extends Item {
    public WrenchItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Player player = context.getPlayer();
        if (player == null || !player.mayBuild())
            return super.useOn(context);
        BlockState state = context.getLevel().getBlockState(context.getClickedPos());
        // A block that is not IWrenchable always falls through here, whereas Create's wrench can
        // sneak-remove blocks tagged for wrench pickup.
        if (!(state.getBlock() instanceof IWrenchable wrenchable))
            return super.useOn(context);
        return player.isShiftKeyDown() ? wrenchable.onSneakWrenched(state, context) : wrenchable.onWrenched(state, context);
    }
}
