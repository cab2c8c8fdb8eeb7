// Stand-in for Minecraft's CollisionContext: who asks for a shape (an entity or nobody).
package net.minecraft.world.phys.shapes;

import net.minecraft.world.entity.Entity;

public interface CollisionContext {
    static CollisionContext empty() {
        return EntityCollisionContext.EMPTY;
    }

    static CollisionContext of(Entity entity) {
        return new EntityCollisionContext(entity);
    }

    /** The entity asking, or null. */
    Entity getEntity();

    record EntityCollisionContext(Entity getEntity) implements CollisionContext {
        static final EntityCollisionContext EMPTY = new EntityCollisionContext(null);
    }
}
