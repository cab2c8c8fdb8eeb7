// Stand-in for the FallingTree API: a block type as the tree scan sees it.
package fr.rakambda.fallingtree.common.wrapper;

public interface IBlock {
    Object getRaw();
}
