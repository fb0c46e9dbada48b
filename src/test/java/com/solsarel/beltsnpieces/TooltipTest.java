/*
 * Posts the tooltip-gathering event for a stack with given text lines and checks the list the
 * mod's handler leaves. A mod item ends with exactly one mod-name line, blue italic when the
 * handler adds it. A name line already present is moved to the end with its own style, and
 * duplicates are removed. Vanilla items and empty tooltips are left as they are.
 */
package com.solsarel.beltsnpieces;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.mojang.datafixers.util.Either;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.neoforged.neoforge.client.event.RenderTooltipEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.junit.jupiter.api.Test;

class TooltipTest extends HostTest {
    private static final String NAME = "Create: Belts n Pieces";

    /** Posts the tooltip as the game gathers it and answers the text of its lines afterwards. */
    private static List<Either<FormattedText, TooltipComponent>> gather(ItemLike item, FormattedText... lines) {
        // An ArrayList, because handlers edit the list in place; the same list is returned after
        // the post.
        List<Either<FormattedText, TooltipComponent>> elements = new ArrayList<>();
        for (FormattedText line : lines)
            elements.add(Either.left(line));
        NeoForge.EVENT_BUS.post(new RenderTooltipEvent.GatherComponents(new ItemStack(item), elements));
        return elements;
    }

    private static List<String> text(List<Either<FormattedText, TooltipComponent>> elements) {
        // Non-text components appear as ?, so any that end up in the list still show in the
        // comparison.
        return elements.stream().map(e -> e.left().map(FormattedText::getString).orElse("?")).toList();
    }

    @Test
    void modItemsEndWithTheModNameOnce() {
        var lines = gather(BeltsNPieces.REINFORCED_BELT.get(), Component.literal("Reinforced Belt"), Component.literal("Carries items"));
        assertEquals(List.of("Reinforced Belt", "Carries items", NAME), text(lines));
        assertEquals(Style.EMPTY.applyFormats(ChatFormatting.BLUE, ChatFormatting.ITALIC),
                ((MutableComponent) lines.getLast().left().orElseThrow()).getStyle());
    }

    @Test
    void anExistingNameLineMovesDownAndOtherTooltipsStay() {
        MutableComponent own = Component.literal(NAME).withStyle(ChatFormatting.GRAY);
        var lines = gather(BeltsNPieces.BELT_VOID_ITEM.get(), Component.literal("Belt Void"), own, Component.literal("Voids"),
                Component.literal(NAME));
        assertEquals(List.of("Belt Void", "Voids", NAME), text(lines));
        // The first name line is the one kept and moved, as the same object with its gray style;
        // the later plain duplicate is gone.
        assertSame(own, lines.getLast().left().orElseThrow());

        assertEquals(List.of("Iron Ingot", "x"), text(gather(Items.IRON_INGOT, Component.literal("Iron Ingot"), Component.literal("x"))));
        // A mod item with no lines gets no name line.
        assertEquals(List.of(), text(gather(BeltsNPieces.REINFORCED_BELT.get())));
    }
}
