// Stand-in for Minecraft's Component: chat text with contents, style and siblings.
package net.minecraft.network.chat;

import java.util.List;

import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.network.chat.contents.TranslatableContents;

public interface Component extends FormattedText {
    ComponentContents getContents();

    Style getStyle();

    List<Component> getSiblings();

    /** The contents' text followed by each sibling's. */
    @Override
    default String getString() {
        StringBuilder b = new StringBuilder(getContents().text());
        for (Component sibling : getSiblings()) b.append(sibling.getString());
        return b.toString();
    }

    default MutableComponent copy() {
        MutableComponent copy = new MutableComponent(getContents());
        copy.setStyle(getStyle());
        getSiblings().forEach(copy::append);
        return copy;
    }

    static MutableComponent literal(String text) { return new MutableComponent(new PlainTextContents.LiteralContents(text)); }

    static MutableComponent translatable(String key) { return new MutableComponent(new TranslatableContents(key, new Object[0])); }

    static MutableComponent translatable(String key, Object... args) { return new MutableComponent(new TranslatableContents(key, args)); }

    static MutableComponent empty() { return literal(""); }
}
