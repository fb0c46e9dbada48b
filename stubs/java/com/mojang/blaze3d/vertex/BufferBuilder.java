// Stand-in for Minecraft's BufferBuilder: a vertex consumer that keeps every vertex it gets.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps each vertex as an object in a public list and has no vertex format, unlike Minecraft's
 * BufferBuilder, which writes into a byte buffer laid out by its format.
 */
public class BufferBuilder implements VertexConsumer {
    /** One vertex as drawn: position, ARGB colour, texture uv, overlay, packed light, normal. */
    public static final class Vertex {
        public float x, y, z;
        public int color = 0xFFFFFFFF;
        public float u, v;
        public int overlay, light;
        public float normalX, normalY, normalZ;
    }

    public final List<Vertex> vertices = new ArrayList<>();

    private Vertex current() {
        if (vertices.isEmpty())
            throw new IllegalStateException("No vertex started");
        return vertices.getLast();
    }

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        Vertex vertex = new Vertex();
        vertex.x = x;
        vertex.y = y;
        vertex.z = z;
        vertices.add(vertex);
        return this;
    }

    @Override
    public VertexConsumer setColor(int red, int green, int blue, int alpha) {
        current().color = (alpha & 255) << 24 | (red & 255) << 16 | (green & 255) << 8 | (blue & 255);
        return this;
    }

    @Override
    public VertexConsumer setUv(float u, float v) {
        current().u = u;
        current().v = v;
        return this;
    }

    @Override
    public VertexConsumer setUv1(int u, int v) {
        current().overlay = (u & 0xFFFF) | (v & 0xFFFF) << 16;
        return this;
    }

    @Override
    public VertexConsumer setUv2(int u, int v) {
        current().light = (u & 0xFFFF) | (v & 0xFFFF) << 16;
        return this;
    }

    @Override
    public VertexConsumer setNormal(float x, float y, float z) {
        current().normalX = x;
        current().normalY = y;
        current().normalZ = z;
        return this;
    }
}
