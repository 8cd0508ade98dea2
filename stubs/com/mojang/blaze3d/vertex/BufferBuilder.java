// Stand-in for Minecraft's BufferBuilder: a plain version written from the mod's calls, for running the mod off the game.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

public class BufferBuilder implements VertexConsumer {
    private final VertexFormat.Mode mode;
    private final VertexFormat format;
    private final List<float[]> vertices = new ArrayList<>();
    private int color = 0xFFFFFFFF;
    private float lineWidth = 1.0f;

    public BufferBuilder(VertexFormat.Mode mode, VertexFormat format) {
        this.mode = mode;
        this.format = format;
    }

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        vertices.add(new float[] {x, y, z});
        return this;
    }

    @Override
    public VertexConsumer setColor(int argb) {
        // The last colour wins for all vertices; Minecraft stores one per vertex.
        color = argb;
        return this;
    }

    @Override
    public VertexConsumer setLineWidth(float width) {
        lineWidth = width;
        return this;
    }

    /** The mesh, or null when no vertex was added. */
    public MeshData build() {
        return vertices.isEmpty() ? null : new MeshData(mode, format, List.copyOf(vertices), color, lineWidth);
    }
}
