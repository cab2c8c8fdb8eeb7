// Stand-in for the FallingTree API: wraps a Block.
package fr.rakambda.fallingtree.neoforge.common.wrapper;

import fr.rakambda.fallingtree.common.wrapper.IBlock;
import net.minecraft.world.level.block.Block;

public class BlockWrapper implements IBlock {
    private final Block raw;

    public BlockWrapper(Block raw) {
        this.raw = raw;
    }

    @Override
    public Block getRaw() {
        return raw;
    }
}
