/*
 * Checks what the mod registers once it is loaded: block, item and block-entity ids, the creative
 * tab's items in order, its own network payload ids, its display name and the default maximum belt
 * length. It also checks that the pulley exposes its block entity's item handler as a capability,
 * and that every mixin target class carries methods from the mod.
 */
package com.solsarel.beltsnpieces;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.simibubi.create.AllBlocks;
import com.simibubi.create.content.kinetics.belt.BeltBlockEntity;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.junit.jupiter.api.Test;

class BootTest extends HostTest {
    @Test
    void loaderRegistersTheModsContent() {
        // Each id is passed as the assertion message, so a failure names the one that is missing.
        for (String block : List.of("reinforced_pulley", "belt_void", "reinforced_belt_span"))
            assertTrue(BuiltInRegistries.BLOCK.containsKey(BeltsNPieces.id(block)), block);
        for (String item : List.of("reinforced_belt", "belt_void", "incomplete_reinforced_belt"))
            assertTrue(BuiltInRegistries.ITEM.containsKey(BeltsNPieces.id(item)), item);
        for (String type : List.of("reinforced_pulley", "belt_void", "reinforced_belt_span"))
            assertTrue(BuiltInRegistries.BLOCK_ENTITY_TYPE.containsKey(BeltsNPieces.id(type)), type);
        var tab = BuiltInRegistries.CREATIVE_MODE_TAB.get(BeltsNPieces.id("beltsnpieces"));
        // The tab shows exactly the reinforced belt and the void item, in that order. The span
        // block and the incomplete belt are registered but left out of the tab.
        assertEquals(List.of(BeltsNPieces.REINFORCED_BELT.get(), BeltsNPieces.BELT_VOID_ITEM.get()),
                tab.getDisplayItems().stream().map(ItemStack::getItem).toList());
        // Only payloads in the mod's namespace are compared, and as a set, so order is ignored but
        // an extra or missing id fails.
        assertEquals(Set.of("drag_belt", "belt_cargo", "shaft_axis", "curve_style", "place_generated_belt"),
                Set.copyOf(PayloadRegistrar.registered().keySet().stream()
                        .filter(id -> id.getNamespace().equals(BeltsNPieces.ID)).map(id -> id.getPath()).toList()));
        assertEquals("Create: Belts n Pieces",
                ModList.get().getModContainerById(BeltsNPieces.ID).orElseThrow().getModInfo().getDisplayName());
        // The default config value is 20.
        assertEquals(20, BeltsNPiecesConfig.maxReinforcedBeltLength());
    }

    @Test
    void pulleyExposesItsItemHandler() {
        BlockPos pos = new BlockPos(0, 64, 0);
        level.setBlock(pos, BeltsNPieces.PULLEY.get().defaultBlockState(), 3);
        // Queried with a null side, so no face is involved.
        IItemHandler handler = level.getCapability(Capabilities.ItemHandler.BLOCK, pos, null);
        assertNotNull(handler);
        assertEquals(((ReinforcedPulleyBlockEntity) level.getBlockEntity(pos)).itemHandler(), handler);
    }

    @Test
    void mixinsApplyToCreateClasses() {
        BlockPos pos = new BlockPos(0, 64, 0);
        level.setBlock(pos, AllBlocks.BELT.getDefaultState(), 3);
        BeltBlockEntity belt = assertInstanceOf(BeltBlockEntity.class, level.getBlockEntity(pos));
        // Create's own belt block entity must implement SteelBeltCasing, an interface that mixins
        // add to it.
        assertInstanceOf(SteelBeltCasing.class, belt);
        // Every target of the mixin config carries the mod's handlers once it is loaded.
        for (String target : List.of("com.simibubi.create.content.logistics.funnel.BeltFunnelBlock",
                "com.simibubi.create.content.kinetics.belt.transport.BeltInventory",
                "com.simibubi.create.content.logistics.funnel.FunnelBlockEntity",
                "com.serpenssolida.createtransmission.content.chain.AbstractTransmissionChainBlock",
                "com.simibubi.create.content.kinetics.belt.BeltModel",
                "com.simibubi.create.content.kinetics.chainConveyor.ChainConveyorConnectionHandler",
                "net.minecraft.client.renderer.GameRenderer")) {
            Class<?> type = assertDoesNotThrow(() -> Class.forName(target));
            // Uses contains rather than an exact match, because Mixin may rename a merged handler
            // while keeping its original name inside the new one.
            assertTrue(Arrays.stream(type.getDeclaredMethods()).anyMatch(m -> m.getName().contains("beltsnpieces$")), target);
        }
    }
}
