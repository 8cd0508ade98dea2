// Stand-in for Minecraft's RenderType: a plain version written from the mod's calls, for running the mod off the game (no GPU).
// draw(mesh) records the mesh in DRAWN (one entry per outline the mod draws: colour, line width, box); a mesh whose
// mode differs from this type's pipeline is refused with IllegalStateException.
package net.minecraft.client.renderer.rendertype;

import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.VertexFormat;
import java.util.ArrayList;
import java.util.List;

public final class RenderType {
    /** Host: every mesh drawn, in order; clear it between frames/tests. */
    public static final List<MeshData> DRAWN = new ArrayList<>();

    private final String name;
    private final RenderSetup setup;

    private RenderType(String name, RenderSetup setup) {
        this.name = name;
        this.setup = setup;
    }

    public static RenderType create(String name, RenderSetup setup) {
        return new RenderType(name, setup);
    }

    public String name() { return name; }
    public VertexFormat.Mode mode() { return setup.pipeline().getVertexFormatMode(); }
    public VertexFormat format() { return setup.pipeline().getVertexFormat(); }

    public void draw(MeshData mesh) {
        if (mesh.mode() != mode()) {
            throw new IllegalStateException("mesh mode " + mesh.mode() + " does not match " + name + " (" + mode() + ")");
        }
        // Only records the mesh; Minecraft uploads and draws it.
        DRAWN.add(mesh);
    }
}
