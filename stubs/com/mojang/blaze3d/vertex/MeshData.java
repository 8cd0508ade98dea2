// Stand-in for Minecraft's MeshData: a plain version written from the mod's calls, for running the mod off the game.
// Holds what a BufferBuilder received: the vertices (x,y,z), the last colour and line width, and their bounding box.
package com.mojang.blaze3d.vertex;

import java.util.List;
import net.minecraft.world.phys.AABB;

public record MeshData(VertexFormat.Mode mode, VertexFormat format, List<float[]> vertices, int color, float lineWidth) {
    public int vertexCount() {
        return vertices.size();
    }

    /** The box spanned by the vertices (camera-relative, after the pose matrix). */
    public AABB box() {
        double[] lo = {Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE};
        double[] hi = {-Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE};
        for (float[] v : vertices) {
            for (int i = 0; i < 3; i++) {
                lo[i] = Math.min(lo[i], v[i]);
                hi[i] = Math.max(hi[i], v[i]);
            }
        }
        return new AABB(lo[0], lo[1], lo[2], hi[0], hi[1], hi[2]);
    }
}
