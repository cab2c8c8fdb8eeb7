// Stand-in for Minecraft's InteractionResult: the outcome of using an item or interacting.
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS,
    /**
     * Minecraft also has CONSUME and SUCCESS_SERVER; not here.
     */
    FAIL,
    PASS
}
