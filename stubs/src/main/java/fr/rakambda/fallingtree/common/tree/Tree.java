// Stand-in for the FallingTree API: a scanned tree, its logs and the leaves touching them.
package fr.rakambda.fallingtree.common.tree;

import java.util.List;

public class Tree {
    private final List<TreePart> parts;

    public Tree(List<TreePart> parts) {
        this.parts = List.copyOf(parts);
    }

    /** The logs that fall with the origin log, the origin itself excluded, in scan order. */
    public List<TreePart> getBreakableParts() {
        return parts.stream().filter(part -> part.type() == TreePart.Type.LOG).toList();
    }

    public int getBreakableCount() {
        return getBreakableParts().size();
    }
}
