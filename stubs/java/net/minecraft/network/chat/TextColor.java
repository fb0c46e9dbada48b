// Stand-in for Minecraft's TextColor: an RGB text colour.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public final class TextColor {
    private final int value;

    private TextColor(int value) { this.value = value & 0xFFFFFF; }

    public static TextColor fromRgb(int rgb) { return new TextColor(rgb); }

    public static TextColor fromLegacyFormat(ChatFormatting format) { return format.isColor() ? new TextColor(format.getColor()) : null; }

    public int getValue() { return value; }

    @Override
    public boolean equals(Object o) { return o instanceof TextColor c && c.value == value; }

    @Override
    public int hashCode() { return value; }

    @Override
    public String toString() { return String.format("#%06X", value); }
}
