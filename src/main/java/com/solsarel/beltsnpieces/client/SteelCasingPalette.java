/*
 * Derives a two-colour shade ramp from the steel casing's pixels and uses it to repaint greyish
 * trim pixels, leaving coloured ones from the brass texture untouched. recolor reads the darkest
 * and lightest colours the constructor stored.
 */
package com.solsarel.beltsnpieces.client;

final class SteelCasingPalette {
    private int darkest;
    private int lightest;

    // Picks the darkest and lightest opaque, non-reddish pixels of the material as the shade ramp.
    SteelCasingPalette(int[] material) {
        double low = Double.POSITIVE_INFINITY;
        double high = Double.NEGATIVE_INFINITY;
        for (int color : material) {
            // Channels are unpacked as NativeImage packs its pixels, red in the lowest byte and
            // alpha in the highest.
            int r = red(color), g = green(color), b = blue(color);
            // Skips fully transparent pixels and any whose red exceeds green or blue by more than
            // 8%.
            if (color >>> 24 == 0 || r > g * 1.08 || r > b * 1.08)
                continue;
            double shade = brightness(color);
            if (shade < low) {
                low = shade;
                darkest = color;
            }
            if (shade > high) {
                high = shade;
                lightest = color;
            }
        }
        // If no pixel qualified, a fixed grey ramp is used instead.
        if (low == Double.POSITIVE_INFINITY) {
            darkest = 0xFF404040;
            lightest = 0xFFC0C0C0;
        }
    }

    // Keeps coloured pixels from the brass texture; grey trim pixels are repainted along the steel ramp.
    int recolor(int brass, int andesite) {
        int r = red(andesite), g = green(andesite), b = blue(andesite);
        int maximum = Math.max(r, Math.max(g, b));
        int minimum = Math.min(r, Math.min(g, b));
        // Saturation test: (200,150,100) spreads 100 > 36 and keeps the brass pixel, (120,118,115)
        // spreads 5 < 21.6 and is repainted, and black is repainted since 0 > 0 fails.
        if (maximum - minimum > maximum * 0.18)
            return brass;
        // Brightness of 0.72 or more maps to the lightest shade; 0.36 maps halfway.
        double shade = Math.clamp(brightness(andesite) / 0.72, 0, 1);
        int rr = channel(red(darkest), red(lightest), shade);
        int gg = channel(green(darkest), green(lightest), shade);
        int bb = channel(blue(darkest), blue(lightest), shade);
        // Keeps the brass pixel's alpha and packs the channels back in the same byte order.
        return (brass & 0xFF000000) | bb << 16 | gg << 8 | rr;
    }

    private static int channel(int low, int high, double shade) {
        return (int) Math.round(low + (high - low) * shade);
    }

    private static int red(int color) {
        return color & 0xFF;
    }

    private static int green(int color) {
        return color >>> 8 & 0xFF;
    }

    private static int blue(int color) {
        return color >>> 16 & 0xFF;
    }

    private static double brightness(int color) {
        // Rec. 709 luma weights, giving a value from 0 to 1.
        return (red(color) * .2126 + green(color) * .7152 + blue(color) * .0722) / 255;
    }
}
