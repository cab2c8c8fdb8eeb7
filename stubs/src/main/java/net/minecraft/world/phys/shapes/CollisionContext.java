// Stand-in for Minecraft's CollisionContext: who asks for a shape; no shape of this host depends on it.
package net.minecraft.world.phys.shapes;

public interface CollisionContext {
    CollisionContext EMPTY = new CollisionContext() {
    };

    static CollisionContext empty() {
        return EMPTY;
    }
}
