// Stand-in for Minecraft's VertexConsumer: a plain version written from the mod's calls, for running the mod off the game.
package com.mojang.blaze3d.vertex;

public interface VertexConsumer {
    VertexConsumer addVertex(float x, float y, float z);

    VertexConsumer setColor(int argb);

    VertexConsumer setLineWidth(float width);
}
