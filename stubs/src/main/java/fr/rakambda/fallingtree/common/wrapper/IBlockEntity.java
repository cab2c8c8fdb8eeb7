// Stand-in for the FallingTree API: a block entity as the tree scan sees it.
package fr.rakambda.fallingtree.common.wrapper;

public interface IBlockEntity {
    Object getRaw();
}
