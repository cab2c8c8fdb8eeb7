// Stand-in for Minecraft's BlockEntity: the extra object a block such as a chest keeps at its position.
package net.minecraft.world.level.block.entity;

public class BlockEntity {
}
