// Stand-in for the FallingTree API: an item stack, asked whether it can fell trees.
package fr.rakambda.fallingtree.common.wrapper;

public interface IItemStack {
    Object getRaw();

    boolean canPerformAxeAction();
}
