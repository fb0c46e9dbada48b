// Stand-in for Minecraft's MultiBufferSource: hands out one vertex buffer per render type.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    /** Keeps every vertex it gets: pending per type, and those of ended batches. */
    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, BufferBuilder> pending = new LinkedHashMap<>();
        private final Map<RenderType, List<BufferBuilder.Vertex>> drawn = new LinkedHashMap<>();

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            return pending.computeIfAbsent(type, t -> new BufferBuilder());
        }

        /** Draws the pending vertices of a type (moves them to the drawn list). */
        public void endBatch(RenderType type) {
            BufferBuilder builder = pending.remove(type);
            if (builder != null)
                drawn.computeIfAbsent(type, t -> new ArrayList<>()).addAll(builder.vertices);
        }

        /** Host: every vertex of a type, drawn first, then pending. */
        public List<BufferBuilder.Vertex> vertices(RenderType type) {
            List<BufferBuilder.Vertex> all = new ArrayList<>(drawn.getOrDefault(type, List.of()));
            BufferBuilder builder = pending.get(type);
            if (builder != null)
                all.addAll(builder.vertices);
            return all;
        }

        /** Host: the render types that received vertices, in first-use order. */
        public List<RenderType> types() {
            List<RenderType> types = new ArrayList<>(drawn.keySet());
            for (RenderType type : pending.keySet())
                if (!types.contains(type))
                    types.add(type);
            return types;
        }
    }
}
