// Stand-in for Minecraft's MutableComponent: a component whose style can be changed.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final ComponentContents contents;
    private Style style = Style.EMPTY;

    public MutableComponent(ComponentContents contents) { this.contents = contents; }

    @Override
    public ComponentContents getContents() { return contents; }

    @Override
    public Style getStyle() { return style; }

    public MutableComponent withStyle(ChatFormatting... formats) {
        style = style.applyFormats(formats);
        return this;
    }

    /**
     * Compares contents and style only; this stub has no siblings, which Minecraft's equality also
     * compares.
     */
    @Override
    public boolean equals(Object o) { return this == o || o instanceof MutableComponent c && c.contents.equals(contents) && c.style.equals(style); }

    @Override
    public int hashCode() { return contents.hashCode() * 31 + style.hashCode(); }

    @Override
    public String toString() { return "Component{" + getString() + ", " + contents + ", " + style + "}"; }
}
