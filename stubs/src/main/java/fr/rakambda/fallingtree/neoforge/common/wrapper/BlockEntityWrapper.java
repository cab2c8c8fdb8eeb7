// Stand-in for the FallingTree API: wraps a BlockEntity.
package fr.rakambda.fallingtree.neoforge.common.wrapper;

import fr.rakambda.fallingtree.common.wrapper.IBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;

public class BlockEntityWrapper implements IBlockEntity {
    private final BlockEntity raw;

    public BlockEntityWrapper(BlockEntity raw) {
        this.raw = raw;
    }

    @Override
    public BlockEntity getRaw() {
        return raw;
    }
}
