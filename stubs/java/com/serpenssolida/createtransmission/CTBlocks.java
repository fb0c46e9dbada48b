// Stand-in for Create Transmission's CTBlocks: its blocks, registered (with their items) when this class initialises.
package com.serpenssolida.createtransmission;

import java.util.function.Supplier;

import com.serpenssolida.createtransmission.content.chain.TransmissionChainBlock;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.state.BlockBehaviour;

public final class CTBlocks {
    public static final Supplier<TransmissionChainBlock> TRANSMISSION_CHAIN;

    static {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("createtransmission", "transmission_chain");
        TransmissionChainBlock chain = Registry.register(BuiltInRegistries.BLOCK, id,
                new TransmissionChainBlock(BlockBehaviour.Properties.of()));
        Registry.register(BuiltInRegistries.ITEM, id, new BlockItem(chain, new Item.Properties()));
        TRANSMISSION_CHAIN = () -> chain;
    }

    private CTBlocks() {
    }
}
