// Stand-in for Minecraft's RenderPipeline: a plain version written from the mod's calls, for running the mod off the game (no GPU).
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.vertex.VertexFormat;

public final class RenderPipeline {
    private final String name;
    private final VertexFormat format;
    private final VertexFormat.Mode mode;

    public RenderPipeline(String name, VertexFormat format, VertexFormat.Mode mode) {
        this.name = name;
        this.format = format;
        this.mode = mode;
    }

    public String getName() { return name; }
    public VertexFormat getVertexFormat() { return format; }
    public VertexFormat.Mode getVertexFormatMode() { return mode; }
}
