// Stand-in for Minecraft's PartDefinition: an unbaked model part (boxes, pose, named children).
package net.minecraft.client.model.geom.builders;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;

public final class PartDefinition {
    private final List<CubeListBuilder.Box> boxes;
    private final PartPose pose;
    private final Map<String, PartDefinition> children = new LinkedHashMap<>();

    PartDefinition(List<CubeListBuilder.Box> boxes, PartPose pose) {
        this.boxes = List.copyOf(boxes);
        this.pose = pose;
    }

    public PartDefinition addOrReplaceChild(String name, CubeListBuilder cubes, PartPose pose) {
        PartDefinition child = new PartDefinition(cubes.boxes, pose);
        // Replacing an existing name drops the old child's children here; Minecraft's version
        // copies them onto the new child.
        children.put(name, child);
        return child;
    }

    /** Turns this definition and its children into model parts, textures of the given size. */
    ModelPart bake(int texWidth, int texHeight) {
        List<ModelPart.Cube> cubes = new ArrayList<>();
        for (CubeListBuilder.Box box : boxes)
            cubes.add(new ModelPart.Cube(box.u(), box.v(), box.x(), box.y(), box.z(),
                    box.width(), box.height(), box.depth(), texWidth, texHeight));
        Map<String, ModelPart> baked = new LinkedHashMap<>();
        children.forEach((name, child) -> baked.put(name, child.bake(texWidth, texHeight)));
        ModelPart part = new ModelPart(cubes, baked);
        part.setInitialPose(pose);
        return part;
    }
}
