/*
 * Moves the mod-name line to the bottom of tooltips for this mod's items, or adds one there if
 * none exists.
 */
package com.solsarel.beltsnpieces.client;

import com.mojang.datafixers.util.Either;

import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderTooltipEvent;

@EventBusSubscriber(modid = "beltsnpieces", value = Dist.CLIENT)
public final class BeltsNPiecesTooltips {
    private BeltsNPiecesTooltips() {}

    /**
     * LOWEST priority runs this after other listeners, so their lines are already present when it
     * reorders.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void modName(final RenderTooltipEvent.GatherComponents event) {
        // Only items whose registry namespace is beltsnpieces are changed.
        if (!BuiltInRegistries.ITEM.getKey(event.getItemStack().getItem()).getNamespace().equals("beltsnpieces")) {
            return;
        }
        final List<Either<FormattedText, TooltipComponent>> lines = event.getTooltipElements();
        if (lines.isEmpty()) {
            return;
        }
        // The name falls back to a fixed literal if the mod container is not found.
        final String name = ModList.get().getModContainerById("beltsnpieces")
                .map(mod -> mod.getModInfo().getDisplayName()).orElse("Create: Belts n Pieces");
        FormattedText label = Component.literal(name)
                .withStyle(ChatFormatting.BLUE, ChatFormatting.ITALIC);
        // Move any existing mod name line to the bottom of the tooltip
        for (int i = lines.size() - 1; i > 0; i--) {
            // Scans down from the last line and never reaches index 0, the item name. Removing at
            // i leaves the lines still to visit unshifted. The matched line itself is kept, so its
            // style survives.
            final Optional<FormattedText> text = lines.get(i).left();
            if (text.isPresent() && text.get().getString().equals(name)) {
                label = text.get();
                lines.remove(i);
            }
        }
        // For [item, mod name, extra], index 1 is removed and re-added, giving [item, extra, mod
        // name].
        lines.add(Either.left(label));
    }
}
