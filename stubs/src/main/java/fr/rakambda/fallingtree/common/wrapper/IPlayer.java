// Stand-in for the FallingTree API: the player breaking a log.
package fr.rakambda.fallingtree.common.wrapper;

public interface IPlayer {
    Object getRaw();

    IItemStack getMainHandItem();

    boolean isSneaking();
}
