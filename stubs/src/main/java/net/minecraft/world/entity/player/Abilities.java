// Stand-in for Minecraft's Abilities: what a player's game mode lets them do.
package net.minecraft.world.entity.player;

public class Abilities {
    /** Blocks break instantly and placing items does not use them up (creative). */
    public boolean instabuild;
}
