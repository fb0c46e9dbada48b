// Stand-in for Catnip's Color: a mutable ARGB colour.
package net.createmod.catnip.theme;

public class Color {
    private int argb;

    public Color(int rgb, boolean hasAlpha) {
        this.argb = hasAlpha ? rgb : rgb | 0xFF000000;
    }

    public Color setAlpha(float alpha) {
        int a = Math.round(Math.max(0, Math.min(1, alpha)) * 255);
        argb = (argb & 0x00FFFFFF) | a << 24;
        return this;
    }

    public int getRGB() {
        return argb;
    }
}
