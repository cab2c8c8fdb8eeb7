// Stand-in for the FallingTree API: wraps a BlockPos; equal when the positions are.
package fr.rakambda.fallingtree.neoforge.common.wrapper;

import fr.rakambda.fallingtree.common.wrapper.IBlockPos;
import net.minecraft.core.BlockPos;

public class BlockPosWrapper implements IBlockPos {
    private final BlockPos raw;

    public BlockPosWrapper(BlockPos raw) {
        this.raw = raw.immutable();
    }

    @Override
    public BlockPos getRaw() {
        return raw;
    }

    @Override
    public IBlockPos offset(int dx, int dy, int dz) {
        return new BlockPosWrapper(raw.offset(dx, dy, dz));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BlockPosWrapper other && raw.equals(other.raw);
    }

    @Override
    public int hashCode() {
        return raw.hashCode();
    }
}
