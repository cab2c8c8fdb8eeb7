// Stand-in for Minecraft's Model: a baked part tree, its render type per texture, and the per-frame pose from a render state.
package net.minecraft.client.model;

import java.util.function.Function;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.resources.Identifier;

public abstract class Model<S> {
    protected final ModelPart root;
    private final Function<Identifier, RenderType> renderType;

    public Model(ModelPart root, Function<Identifier, RenderType> renderType) {
        this.root = root;
        this.renderType = renderType;
    }

    public ModelPart root() {
        return root;
    }

    public RenderType renderType(Identifier texture) {
        return renderType.apply(texture);
    }

    /** Poses the parts for one render state; the base puts every part back to its baked pose. */
    public void setupAnim(S state) {
        root.resetPose();
    }
}
