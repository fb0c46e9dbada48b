// Stand-in for Minecraft's ChatFormatting: legacy text colours and formats.
package net.minecraft;

public enum ChatFormatting {
    GRAY(0xAAAAAA), BLUE(0x5555FF), ITALIC(null);

    private final Integer color;

    ChatFormatting(Integer color) { this.color = color; }

    public boolean isColor() { return color != null; }
}
