// Stand-in for the FallingTree API: the level the tree scan reads blocks from.
package fr.rakambda.fallingtree.common.wrapper;

public interface ILevel {
    Object getRaw();

    IBlockState getBlockState(IBlockPos pos);

    IBlockEntity getBlockEntity(IBlockPos pos);
}
