/*
 * Declares the block tag behind the void filter's natural view and the three list views the filter
 * cycles through. Each view decides whether a block is shown.
 */
package de.zenlatec.tunnelcraft;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

public final class NaturalFilterBlocks {
    public static final TagKey<Block> NATURAL = TagKey.create(Registries.BLOCK,
            Identifier.fromNamespaceAndPath(TunnelCraft.ID, "natural_filter_blocks"));

    private NaturalFilterBlocks() {}

    public enum View {
        NATURAL("natural"), ALL("all"), SELECTED("selected");

        public final String translationKey;

        View(String key) {
            translationKey = "filter.tunnelcraft.view." + key;
        }

        public View next() {
            // Cycles in declaration order and wraps around: SELECTED has ordinal 2, 2 + 1 = 3, and
            // 3 % 3 = 0 gives NATURAL.
            return values()[(ordinal() + 1) % values().length];
        }

        /**
         * The selected flag matters only for the SELECTED view; NATURAL checks the block's default
         * state against the tag.
         */
        public boolean includes(Block block, boolean selected) {
            return switch (this) {
                case NATURAL -> block.defaultBlockState().is(NaturalFilterBlocks.NATURAL);
                case ALL -> true;
                case SELECTED -> selected;
            };
        }
    }
}
