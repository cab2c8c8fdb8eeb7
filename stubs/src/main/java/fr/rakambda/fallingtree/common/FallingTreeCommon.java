// Stand-in for the FallingTree API: the platform-independent part of the mod (settings, player rule, tree scans).
package fr.rakambda.fallingtree.common;

import fr.rakambda.fallingtree.common.config.Configuration;
import fr.rakambda.fallingtree.common.tree.TreeHandler;
import fr.rakambda.fallingtree.common.wrapper.IBlock;
import fr.rakambda.fallingtree.common.wrapper.IBlockEntity;
import fr.rakambda.fallingtree.common.wrapper.IBlockPos;
import fr.rakambda.fallingtree.common.wrapper.IBlockState;
import fr.rakambda.fallingtree.common.wrapper.ILevel;
import fr.rakambda.fallingtree.common.wrapper.IPlayer;

public abstract class FallingTreeCommon {
    private final Configuration configuration = new Configuration();

    public Configuration getConfiguration() {
        return configuration;
    }

    /** Trees fall for a player who holds an axe and is not sneaking. */
    public boolean isPlayerInRightState(IPlayer player) {
        return !player.isSneaking() && player.getMainHandItem().canPerformAxeAction();
    }

    /**
     * A scan of the tree around the log at pos. The block entity there may be passed when the
     * caller has it; null makes the scan look it up through the level.
     */
    public TreeHandler getTreeHandler(ILevel level, IPlayer player, IBlockPos pos, IBlockState state, IBlockEntity blockEntity) {
        return new TreeHandler(this, level, pos, state, blockEntity);
    }

    public abstract boolean isLogBlock(IBlock block);

    public abstract boolean isLeaveBlock(IBlock block);

    /** Whether the platform lets this player break the block (protection handlers get a say). */
    public abstract boolean checkCanBreakBlock(ILevel level, IBlockPos pos, IBlockState state, IPlayer player);
}
