// Stand-in for the FallingTree API: wraps a BlockState.
package fr.rakambda.fallingtree.neoforge.common.wrapper;

import fr.rakambda.fallingtree.common.wrapper.IBlockState;
import net.minecraft.world.level.block.state.BlockState;

public class BlockStateWrapper implements IBlockState {
    private final BlockState raw;

    public BlockStateWrapper(BlockState raw) {
        this.raw = raw;
    }

    @Override
    public BlockState getRaw() {
        return raw;
    }

    @Override
    public BlockWrapper getBlock() {
        return new BlockWrapper(raw.getBlock());
    }
}
