// Stand-in for Minecraft's GuiGraphics: a screen of a given size that keeps the strings and items drawn on it.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    public record DrawnString(String text, int color) {
    }

    private final int width, height;
    public final List<DrawnString> strings = new ArrayList<>();
    public final List<ItemStack> items = new ArrayList<>();

    public GuiGraphics(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int guiWidth() {
        return width;
    }

    public int guiHeight() {
        return height;
    }

    public void renderItem(ItemStack stack, int x, int y) {
        // Only records a copy of the stack, while the game's GuiGraphics draws the item at x and
        // y.
        items.add(stack.copy());
    }

    /** Returns the x just past the drawn text, as the game does. */
    public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        strings.add(new DrawnString(text, color));
        return x + font.width(text) + (shadow ? 1 : 0);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean shadow) {
        return drawString(font, text.getString(), x, y, color, shadow);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        return drawString(font, Font.text(text), x, y, color, shadow);
    }
}
