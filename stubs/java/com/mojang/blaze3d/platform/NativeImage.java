// Stand-in for Minecraft's NativeImage: an RGBA image over java.awt's BufferedImage, read with javax.imageio.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

/** Pixels are ABGR ints: red in the low byte, alpha in the high byte. */
public class NativeImage implements AutoCloseable {
    private BufferedImage image;

    /**
     * useCalloc is ignored: pixels always start at zero here, while Minecraft's NativeImage
     * allocates without clearing when it is false.
     */
    public NativeImage(int width, int height, boolean useCalloc) {
        this(new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB));
    }

    private NativeImage(BufferedImage image) {
        this.image = image;
    }

    public static NativeImage read(InputStream stream) throws IOException {
        BufferedImage read = ImageIO.read(stream);
        if (read == null)
            throw new IOException("Not a readable image");
        int width = read.getWidth(), height = read.getHeight();
        BufferedImage argb = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        argb.setRGB(0, 0, width, height, read.getRGB(0, 0, width, height, null, 0, width), 0, width);
        return new NativeImage(argb);
    }

    public int getWidth() {
        return open().getWidth();
    }

    public int getHeight() {
        return open().getHeight();
    }

    public int getPixelRGBA(int x, int y) {
        check(x, y);
        int argb = image.getRGB(x, y);
        return argb & 0xFF00FF00 | (argb & 0xFF) << 16 | argb >> 16 & 0xFF;
    }

    public void setPixelRGBA(int x, int y, int abgr) {
        check(x, y);
        image.setRGB(x, y, abgr & 0xFF00FF00 | (abgr & 0xFF) << 16 | abgr >> 16 & 0xFF);
    }

    @Override
    public void close() {
        image = null;
    }

    private BufferedImage open() {
        if (image == null)
            throw new IllegalStateException("Image is not allocated.");
        return image;
    }

    private void check(int x, int y) {
        if (x < 0 || y < 0 || x >= getWidth() || y >= getHeight())
            throw new IllegalArgumentException("(" + x + ", " + y + ") outside of image bounds (" + getWidth() + ", " + getHeight() + ")");
    }
}
