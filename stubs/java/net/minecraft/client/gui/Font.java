// Stand-in for Minecraft's Font: measures and wraps text, six pixels a character, nine a line.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    /** Width of one glyph including its one-pixel gap. */
    private static final int GLYPH_WIDTH = 6;
    public final int lineHeight = 9;

    public int width(String text) {
        // Every code point counts six pixels here, unlike the game's Font, which sums each glyph's
        // own width.
        return text.codePointCount(0, text.length()) * GLYPH_WIDTH;
    }

    public int width(FormattedText text) {
        return width(text.getString());
    }

    public int width(FormattedCharSequence text) {
        return width(text(text));
    }

    /** Wraps at spaces so each line fits maxWidth; a word wider than that is broken between characters. */
    public List<FormattedCharSequence> split(FormattedText text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String paragraph : text.getString().split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ")) {
                String candidate = line.isEmpty() ? word : line + " " + word;
                if (width(candidate) <= maxWidth) {
                    line.setLength(0);
                    line.append(candidate);
                    continue;
                }
                if (!line.isEmpty())
                    lines.add(FormattedCharSequence.forward(line.toString(), Style.EMPTY));
                line.setLength(0);
                while (width(word) > maxWidth && maxWidth >= GLYPH_WIDTH) {
                    int fit = word.offsetByCodePoints(0, maxWidth / GLYPH_WIDTH);
                    lines.add(FormattedCharSequence.forward(word.substring(0, fit), Style.EMPTY));
                    word = word.substring(fit);
                }
                line.append(word);
            }
            lines.add(FormattedCharSequence.forward(line.toString(), Style.EMPTY));
        }
        return lines;
    }

    public static String text(FormattedCharSequence sequence) {
        StringBuilder builder = new StringBuilder();
        sequence.accept((index, style, codePoint) -> {
            builder.appendCodePoint(codePoint);
            return true;
        });
        return builder.toString();
    }
}
