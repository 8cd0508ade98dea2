// Stand-in for Minecraft's VertexFormat: a plain version written from the mod's calls, for running the mod off the game.
package com.mojang.blaze3d.vertex;

public final class VertexFormat {
    public static final VertexFormat POSITION_COLOR_NORMAL_LINE_WIDTH = new VertexFormat("position_color_normal_line_width");

    private final String name;

    public VertexFormat(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    public enum Mode { LINES, DEBUG_LINES, TRIANGLES, QUADS }
}
