// Stand-in for Catnip's SuperByteBuffer: a model's quads with per-draw transforms, colour and light, written into a VertexConsumer.
package net.createmod.catnip.render;

import java.util.List;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;

public class SuperByteBuffer {
    private final List<BakedQuad> quads;
    /** Baked into the model (a directional partial's transform), applied before the per-draw transforms. */
    private final Matrix4f base;
    private final Matrix4f transform = new Matrix4f();
    private int r = 255, g = 255, b = 255, a = 255;
    private int light;

    public SuperByteBuffer(List<BakedQuad> quads, Matrix4f base) {
        this.quads = quads;
        this.base = base;
    }

    /** Rotates by the angle about the axis of the direction, through the block's centre. */
    public SuperByteBuffer rotateCentered(float radians, Direction axis) {
        transform.translate(.5f, .5f, .5f)
                .rotate(radians, axis.getStepX(), axis.getStepY(), axis.getStepZ())
                .translate(-.5f, -.5f, -.5f);
        return this;
    }

    public SuperByteBuffer color(int r, int g, int b, int a) {
        this.r = r;
        this.g = g;
        this.b = b;
        this.a = a;
        return this;
    }

    public SuperByteBuffer light(int light) {
        this.light = light;
        return this;
    }

    /** Writes every quad, transformed by the pose and this buffer's transforms, then resets them. */
    public void renderInto(PoseStack poses, VertexConsumer consumer) {
        Matrix4f pose = new Matrix4f(poses.last().pose()).mul(transform).mul(base);
        Matrix3f normals = pose.normal(new Matrix3f());
        for (BakedQuad quad : quads) {
            int[] data = quad.getVertices();
            for (int v = 0; v < 4; v++) {
                int i = v * BakedQuad.VERTEX_SIZE;
                Vector4f p = pose.transform(new Vector4f(Float.intBitsToFloat(data[i]),
                        Float.intBitsToFloat(data[i + 1]), Float.intBitsToFloat(data[i + 2]), 1));
                int abgr = data[i + 3], packed = data[i + 7];
                // Vertex colour (ABGR) times the buffer's colour, packed as ARGB.
                int color = (abgr >>> 24) * a / 255 << 24 | (abgr & 255) * r / 255 << 16
                        | (abgr >> 8 & 255) * g / 255 << 8 | (abgr >> 16 & 255) * b / 255;
                Vector3f n = normals.transform(new Vector3f((byte) packed, (byte) (packed >> 8),
                        (byte) (packed >> 16))).normalize();
                consumer.addVertex(p.x, p.y, p.z, color, Float.intBitsToFloat(data[i + 4]),
                        Float.intBitsToFloat(data[i + 5]), OverlayTexture.NO_OVERLAY, light, n.x, n.y, n.z);
            }
        }
        transform.identity();
        r = g = b = a = 255;
        light = 0;
    }
}
