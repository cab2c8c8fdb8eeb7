// Stand-in for Minecraft's EntitySpawnReason: why an entity is being created.
package net.minecraft.world.entity;

public enum EntitySpawnReason {
    /**
     * Only three of Minecraft's many spawn reasons.
     */
    SPAWN_ITEM_USE, COMMAND, LOAD
}
