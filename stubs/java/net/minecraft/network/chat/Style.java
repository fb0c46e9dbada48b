// Stand-in for Minecraft's Style: colour and format flags of a text run.
package net.minecraft.network.chat;

import java.util.EnumSet;
import java.util.Objects;
import java.util.Set;

import net.minecraft.ChatFormatting;

public final class Style {
    public static final Style EMPTY = new Style(null, EnumSet.noneOf(ChatFormatting.class));
    private final ChatFormatting color;
    private final Set<ChatFormatting> formats;

    private Style(ChatFormatting color, Set<ChatFormatting> formats) {
        this.color = color;
        this.formats = formats;
    }

    /** A colour replaces the colour, a format is added. */
    public Style applyFormat(ChatFormatting f) {
        // RESET is not a colour here, so it joins the format set; Minecraft's applyFormat returns
        // Style.EMPTY for it.
        if (f.isColor()) return new Style(f, formats);
        EnumSet<ChatFormatting> more = formats.isEmpty() ? EnumSet.noneOf(ChatFormatting.class) : EnumSet.copyOf(formats);
        more.add(f);
        return new Style(color, more);
    }

    public Style applyFormats(ChatFormatting... formats) {
        Style s = this;
        for (ChatFormatting f : formats) s = s.applyFormat(f);
        return s;
    }

    @Override
    public boolean equals(Object o) { return o instanceof Style s && s.color == color && s.formats.equals(formats); }

    @Override
    public int hashCode() { return Objects.hash(color, formats); }

    @Override
    public String toString() { return "Style{color=" + color + ", formats=" + formats + "}"; }
}
