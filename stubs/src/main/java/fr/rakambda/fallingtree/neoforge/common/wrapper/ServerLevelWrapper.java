// Stand-in for the FallingTree API: wraps a ServerLevel; tree scans read blocks through it.
package fr.rakambda.fallingtree.neoforge.common.wrapper;

import fr.rakambda.fallingtree.common.wrapper.IBlockEntity;
import fr.rakambda.fallingtree.common.wrapper.IBlockPos;
import fr.rakambda.fallingtree.common.wrapper.IBlockState;
import fr.rakambda.fallingtree.common.wrapper.ILevel;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;

public class ServerLevelWrapper implements ILevel {
    private final ServerLevel raw;

    public ServerLevelWrapper(ServerLevel raw) {
        this.raw = raw;
    }

    @Override
    public ServerLevel getRaw() {
        return raw;
    }

    @Override
    public IBlockState getBlockState(IBlockPos pos) {
        return new BlockStateWrapper(raw.getBlockState((BlockPos) pos.getRaw()));
    }

    @Override
    public IBlockEntity getBlockEntity(IBlockPos pos) {
        BlockEntity entity = raw.getBlockEntity((BlockPos) pos.getRaw());
        return entity == null ? null : new BlockEntityWrapper(entity);
    }
}
