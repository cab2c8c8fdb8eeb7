// Stand-in for the FallingTree API: the mod on NeoForge (logs and leaves from block tags, breaks checked by the block-break event).
package fr.rakambda.fallingtree.neoforge.common;

import fr.rakambda.fallingtree.common.FallingTreeCommon;
import fr.rakambda.fallingtree.common.wrapper.IBlock;
import fr.rakambda.fallingtree.common.wrapper.IBlockPos;
import fr.rakambda.fallingtree.common.wrapper.IBlockState;
import fr.rakambda.fallingtree.common.wrapper.ILevel;
import fr.rakambda.fallingtree.common.wrapper.IPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.CommonHooks;

public class FallingTreeCommonsImpl extends FallingTreeCommon {
    @Override
    public boolean isLogBlock(IBlock block) {
        // Only the logs tag decides here, unlike FallingTree, which also applies the allowed and
        // denied log lists in its configuration.
        return ((Block) block.getRaw()).defaultBlockState().is(BlockTags.LOGS);
    }

    @Override
    public boolean isLeaveBlock(IBlock block) {
        return ((Block) block.getRaw()).defaultBlockState().is(BlockTags.LEAVES);
    }

    @Override
    public boolean checkCanBreakBlock(ILevel level, IBlockPos pos, IBlockState state, IPlayer player) {
        ServerPlayer raw = (ServerPlayer) player.getRaw();
        return !CommonHooks.fireBlockBreak((ServerLevel) level.getRaw(), raw.gameMode.getGameModeForPlayer(), raw,
                (BlockPos) pos.getRaw(), (BlockState) state.getRaw()).isCanceled();
    }
}
