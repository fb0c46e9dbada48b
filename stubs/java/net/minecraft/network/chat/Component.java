// Stand-in for Minecraft's Component: chat text with contents and style.
package net.minecraft.network.chat;

import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.network.chat.contents.TranslatableContents;

public interface Component extends FormattedText {
    ComponentContents getContents();

    Style getStyle();

    /**
     * Only the contents' text; Minecraft's getString also appends every sibling's text.
     */
    @Override
    default String getString() { return getContents().text(); }

    static MutableComponent literal(String text) { return new MutableComponent(new PlainTextContents.LiteralContents(text)); }

    static MutableComponent translatable(String key) { return new MutableComponent(new TranslatableContents(key, new Object[0])); }

    static MutableComponent translatable(String key, Object... args) { return new MutableComponent(new TranslatableContents(key, args)); }

    static MutableComponent empty() { return literal(""); }
}
