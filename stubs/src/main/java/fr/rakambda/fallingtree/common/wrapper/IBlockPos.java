// Stand-in for the FallingTree API: a block position as the tree scan sees it.
package fr.rakambda.fallingtree.common.wrapper;

public interface IBlockPos {
    Object getRaw();

    IBlockPos offset(int dx, int dy, int dz);
}
