// Stand-in for the FallingTree API: a block state as the tree scan sees it.
package fr.rakambda.fallingtree.common.wrapper;

public interface IBlockState {
    Object getRaw();

    IBlock getBlock();
}
