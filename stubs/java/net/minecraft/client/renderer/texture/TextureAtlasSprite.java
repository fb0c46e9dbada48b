// Stand-in for Minecraft's TextureAtlasSprite: a sprite's rectangle on its atlas, in uv.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.vertex.VertexConsumer;

public class TextureAtlasSprite {
    private final SpriteContents contents;
    private final float u0, u1, v0, v1;

    public TextureAtlasSprite(SpriteContents contents, int atlasWidth, int atlasHeight, int x, int y) {
        this.contents = contents;
        this.u0 = (float) x / atlasWidth;
        this.u1 = (float) (x + contents.width()) / atlasWidth;
        this.v0 = (float) y / atlasHeight;
        this.v1 = (float) (y + contents.height()) / atlasHeight;
    }

    public SpriteContents contents() {
        return contents;
    }

    /** Atlas u of a fraction (0..1) across this sprite. */
    public float getU(float fraction) {
        return u0 + (u1 - u0) * fraction;
    }

    public float getV(float fraction) {
        return v0 + (v1 - v0) * fraction;
    }

    /** Fraction across this sprite of an atlas u. */
    public float getUOffset(float u) {
        return (u - u0) / (u1 - u0);
    }

    public float getVOffset(float v) {
        return (v - v0) / (v1 - v0);
    }

    /** A consumer that maps sprite-relative uv (0..1) onto this sprite's atlas rectangle. */
    public VertexConsumer wrap(VertexConsumer delegate) {
        return new VertexConsumer() {
            public VertexConsumer addVertex(float x, float y, float z) {
                delegate.addVertex(x, y, z);
                return this;
            }

            public VertexConsumer setColor(int red, int green, int blue, int alpha) {
                delegate.setColor(red, green, blue, alpha);
                return this;
            }

            public VertexConsumer setUv(float u, float v) {
                delegate.setUv(getU(u), getV(v));
                return this;
            }

            public VertexConsumer setUv1(int u, int v) {
                delegate.setUv1(u, v);
                return this;
            }

            public VertexConsumer setUv2(int u, int v) {
                delegate.setUv2(u, v);
                return this;
            }

            public VertexConsumer setNormal(float x, float y, float z) {
                delegate.setNormal(x, y, z);
                return this;
            }
        };
    }
}
