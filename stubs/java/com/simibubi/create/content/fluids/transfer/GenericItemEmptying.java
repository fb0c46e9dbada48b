// Stand-in for Create's GenericItemEmptying: what fluid an item pours out, and the item left behind.
package com.simibubi.create.content.fluids.transfer;

import com.mojang.datafixers.util.Pair;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;

/** A water bucket pours 1000 mB of water and leave an empty bucket. */
public class GenericItemEmptying {
    public static boolean canItemBeEmptied(Level level, ItemStack stack) {
        return fluidOf(stack) != null;
    }

    /** The fluid poured out and the item left; the given stack is shrunk unless simulating. */
    public static Pair<FluidStack, ItemStack> emptyItem(Level level, ItemStack stack, boolean simulate) {
        Fluid fluid = fluidOf(stack);
        if (fluid == null)
            return Pair.of(FluidStack.EMPTY, ItemStack.EMPTY);
        if (!simulate)
            stack.shrink(1);
        return Pair.of(new FluidStack(fluid, 1000), new ItemStack(Items.BUCKET));
    }

    /**
     * Only a water bucket counts here, whereas Create also empties other fluid containers through
     * their fluid handlers.
     */
    private static Fluid fluidOf(ItemStack stack) {
        if (stack.is(Items.WATER_BUCKET))
            return Fluids.WATER;
        return null;
    }
}
