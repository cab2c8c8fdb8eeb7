// Stand-in for Minecraft's CubeListBuilder: collects a part's boxes with their texture offsets.
package net.minecraft.client.model.geom.builders;

import java.util.ArrayList;
import java.util.List;

public final class CubeListBuilder {
    /** One box in pixel units, with the texture offset it was added under. */
    record Box(int u, int v, float x, float y, float z, float width, float height, float depth) {
    }

    final List<Box> boxes = new ArrayList<>();
    private int u, v;

    public static CubeListBuilder create() {
        return new CubeListBuilder();
    }

    public CubeListBuilder texOffs(int u, int v) {
        this.u = u;
        this.v = v;
        return this;
    }

    public CubeListBuilder addBox(float x, float y, float z, float width, float height, float depth) {
        boxes.add(new Box(u, v, x, y, z, width, height, depth));
        return this;
    }
}
