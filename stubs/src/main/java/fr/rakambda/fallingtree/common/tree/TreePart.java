// Stand-in for the FallingTree API: one block of a scanned tree and what it is in that tree.
package fr.rakambda.fallingtree.common.tree;

import fr.rakambda.fallingtree.common.wrapper.IBlockPos;

public record TreePart(IBlockPos blockPos, Type type) {
    public enum Type {
        /** The log the scan started from; the player breaks it, so it is not a breakable part. */
        ORIGIN,
        /** Another log connected to the origin. */
        LOG,
        /** Leaves touching one of the logs. */
        LEAVES
    }
}
