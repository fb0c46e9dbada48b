// Stand-in for Create's AllBlocks: Create's blocks (with their block items), registered under create ids.
package com.simibubi.create;

import com.simibubi.create.content.kinetics.belt.BeltBlock;
import com.simibubi.create.content.kinetics.chainDrive.ChainDriveBlock;
import com.simibubi.create.content.kinetics.simpleRelays.ShaftBlock;
import com.simibubi.create.content.logistics.funnel.BeltFunnelBlock;
import com.simibubi.create.content.logistics.funnel.FunnelBlock;

import java.util.function.Function;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class AllBlocks {
    public static final Entry<ShaftBlock> SHAFT = block("shaft", ShaftBlock::new, true);
    public static final Entry<BeltBlock> BELT = block("belt", BeltBlock::new, false);
    /**
     * A plain Block here, whereas Create makes its casings CasingBlock instances.
     */
    public static final Entry<Block> ANDESITE_CASING = block("andesite_casing", Block::new, true);
    public static final Entry<Block> BRASS_CASING = block("brass_casing", Block::new, true);
    public static final Entry<ChainDriveBlock> ENCASED_CHAIN_DRIVE = block("encased_chain_drive", ChainDriveBlock::new, true);
    public static final Entry<ChainDriveBlock> ADJUSTABLE_CHAIN_GEARSHIFT = block("adjustable_chain_gearshift", ChainDriveBlock::new, true);
    public static final Entry<FunnelBlock> BRASS_FUNNEL = block("brass_funnel", FunnelBlock::new, true);
    public static final Entry<BeltFunnelBlock> BRASS_BELT_FUNNEL = block("brass_belt_funnel", BeltFunnelBlock::new, false);

    private static <T extends Block> Entry<T> block(String name, Function<BlockBehaviour.Properties, T> factory, boolean item) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("create", name);
        // Every block gets the same properties with noOcclusion here, whereas Create sets
        // properties per block.
        T block = Registry.register(BuiltInRegistries.BLOCK, id, factory.apply(BlockBehaviour.Properties.of().noOcclusion()));
        Item blockItem = item ? Registry.register(BuiltInRegistries.ITEM, id, new BlockItem(block, new Item.Properties())) : null;
        return new Entry<>(block, blockItem);
    }

    public static class Entry<T extends Block> {
        private final T block;
        private final Item item;

        Entry(T block, Item item) {
            this.block = block;
            this.item = item;
        }

        public T get() {
            return block;
        }

        public boolean has(BlockState state) {
            return state.is(block);
        }

        public boolean isIn(ItemStack stack) {
            return item != null && !stack.isEmpty() && stack.is(item);
        }

        public BlockState getDefaultState() {
            return block.defaultBlockState();
        }

        public ItemStack asStack() {
            return item == null ? ItemStack.EMPTY : new ItemStack(item);
        }
    }
}
