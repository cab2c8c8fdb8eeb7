// Stand-in for Minecraft's BlockItem: the item form of a block (what the block drops and what places it).
package net.minecraft.world.item;

import net.minecraft.world.level.block.Block;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Properties properties) {
        super(properties);
        this.block = block;
    }

    public Block getBlock() {
        return block;
    }

    /** Named like its block: "block.<namespace>.<path>". */
    @Override
    public String getDescriptionId() {
        return block.getDescriptionId();
    }
}
