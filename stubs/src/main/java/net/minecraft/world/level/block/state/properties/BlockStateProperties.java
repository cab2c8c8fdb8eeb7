// Stand-in for Minecraft's BlockStateProperties: the shared vanilla block-state properties.
package net.minecraft.world.level.block.state.properties;

public final class BlockStateProperties {
    /** Liquid level: 0 is a source, 1..7 flowing, 8..15 falling. */
    public static final IntegerProperty LEVEL = IntegerProperty.create("level", 0, 15);

    private BlockStateProperties() {
    }
}
