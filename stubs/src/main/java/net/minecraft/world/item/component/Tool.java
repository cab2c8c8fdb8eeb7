// Stand-in for Minecraft's Tool component: the correct-for-drops rules of a tool item.
package net.minecraft.world.item.component;

import java.util.List;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** The first rule whose block tag holds the block says whether the block drops its loot. */
public record Tool(List<Rule> rules) {
    public boolean isCorrectForDrops(BlockState state) {
        for (Rule rule : rules)
            if (state.is(rule.blocks())) return rule.correctForDrops();
        return false;
    }

    public record Rule(TagKey<Block> blocks, boolean correctForDrops) {
    }
}
