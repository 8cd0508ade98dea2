// Stand-in for Minecraft's ShapeRenderer: a plain version written from the mod's calls, for running the mod off the game.
// renderShape emits the 12 edges (24 line vertices) of each box of the shape, offset by (dx,dy,dz) and moved by the pose matrix.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;
import org.joml.Matrix4f;
import org.joml.Vector3f;

public final class ShapeRenderer {
    private ShapeRenderer() {}

    public static void renderShape(PoseStack poseStack, VertexConsumer consumer, VoxelShape shape,
                                   double dx, double dy, double dz, int argb, float lineWidth) {
        if (shape == null || shape.isEmpty()) return;
        Matrix4f pose = poseStack.last().pose();
        consumer.setColor(argb);
        consumer.setLineWidth(lineWidth);
        // Every box's 12 edges are drawn, with no normals; Minecraft walks the shape's edges and
        // sets a normal per vertex.
        for (AABB b : shape.toAabbs()) box(consumer, pose, b, dx, dy, dz);
    }

    private static void box(VertexConsumer consumer, Matrix4f pose, AABB b, double dx, double dy, double dz) {
        double[] xs = {b.minX + dx, b.maxX + dx}, ys = {b.minY + dy, b.maxY + dy}, zs = {b.minZ + dz, b.maxZ + dz};
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < 2; j++) {
                line(consumer, pose, xs[0], ys[i], zs[j], xs[1], ys[i], zs[j]);
                line(consumer, pose, xs[i], ys[0], zs[j], xs[i], ys[1], zs[j]);
                line(consumer, pose, xs[i], ys[j], zs[0], xs[i], ys[j], zs[1]);
            }
        }
    }

    private static void line(VertexConsumer c, Matrix4f pose, double x1, double y1, double z1, double x2, double y2, double z2) {
        vertex(c, pose, x1, y1, z1);
        vertex(c, pose, x2, y2, z2);
    }

    private static void vertex(VertexConsumer c, Matrix4f pose, double x, double y, double z) {
        Vector3f v = pose.transformPosition(new Vector3f((float) x, (float) y, (float) z));
        c.addVertex(v.x, v.y, v.z);
    }
}
