/*
 * Widens a list of requested block positions with whole trees found by the FallingTree mod, and
 * offers that mod's own break check. The original list comes back unchanged when tree breaking is
 * off or the mod rejects the player's state. An empty list comes back when a tree is larger than
 * the configured maximum, the result grows past 200 positions, or the scan touches an unloaded
 * chunk. Otherwise the result is the requested positions followed by each found tree's breakable
 * parts, in order and without duplicates.
 */
package de.zenlatec.tunnelcraft;

import fr.rakambda.fallingtree.common.config.ITreeConfiguration;
import fr.rakambda.fallingtree.common.tree.Tree;
import fr.rakambda.fallingtree.common.tree.TreePart;
import fr.rakambda.fallingtree.common.tree.builder.TreeTooBigException;
import fr.rakambda.fallingtree.common.wrapper.IBlockEntity;
import fr.rakambda.fallingtree.common.wrapper.IBlockPos;
import fr.rakambda.fallingtree.common.wrapper.IBlockState;
import fr.rakambda.fallingtree.common.wrapper.IItemStack;
import fr.rakambda.fallingtree.neoforge.FallingTree;
import fr.rakambda.fallingtree.neoforge.common.FallingTreeCommonsImpl;
import fr.rakambda.fallingtree.neoforge.common.wrapper.BlockPosWrapper;
import fr.rakambda.fallingtree.neoforge.common.wrapper.BlockStateWrapper;
import fr.rakambda.fallingtree.neoforge.common.wrapper.ItemStackWrapper;
import fr.rakambda.fallingtree.neoforge.common.wrapper.PlayerWrapper;
import fr.rakambda.fallingtree.neoforge.common.wrapper.ServerLevelWrapper;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

final class FallingTreeBridge {
    /**
     * Thrown by the wrapped level getters below and caught in expand only to stop a scan that
     * reaches an unloaded chunk.
     */
    private static final class UnloadedTree extends RuntimeException {}

    static List<BlockPos> expand(ServerPlayer serverPlayer, List<BlockPos> requested, ItemStack tool) {
        FallingTreeCommonsImpl mod = FallingTree.getMod();
        ITreeConfiguration config = mod.getConfiguration().getTrees();
        // The wrapped player reports the drill as its main-hand item, and that item says it can
        // perform axe actions, so the mod's tool checks accept it.
        PlayerWrapper player = new PlayerWrapper(serverPlayer) {
            @Override public IItemStack getMainHandItem() { return new ItemStackWrapper(tool) { @Override public boolean canPerformAxeAction() { return true; } }; }
        };
        if (!config.isTreeBreaking() || !mod.isPlayerInRightState(player)) return requested;
        ServerLevel world = serverPlayer.level();
        // Aborts the tree scan as soon as it reaches into an unloaded chunk
        ServerLevelWrapper level = new ServerLevelWrapper(world) {
            @Override public IBlockState getBlockState(IBlockPos at) { if (!world.hasChunkAt((BlockPos) at.getRaw())) throw new UnloadedTree(); return super.getBlockState(at); }
            @Override public IBlockEntity getBlockEntity(IBlockPos at) { if (!world.hasChunkAt((BlockPos) at.getRaw())) throw new UnloadedTree(); return super.getBlockEntity(at); }
        };
        // The linked set keeps the requested positions first and drops duplicate positions added
        // by overlapping trees.
        LinkedHashSet<BlockPos> result = new LinkedHashSet<>(requested);
        // Holds positions already covered by a found tree, so a requested log inside one is not
        // scanned again.
        HashSet<BlockPos> scanned = new HashSet<>();
        for (BlockPos pos : requested) {
            if (scanned.contains(pos) || !world.hasChunkAt(pos)) continue;
            BlockStateWrapper state = new BlockStateWrapper(world.getBlockState(pos));
            if (!mod.isLogBlock(state.getBlock())) continue;
            try {
                Tree tree = mod.getTreeHandler(level, player, new BlockPosWrapper(pos), state, null).getTree();
                if (tree == null) continue;
                // The breakable count plus one is checked against the configured sizes: 4
                // breakable parts give 5, which passes a minimum of 5.
                int count = tree.getBreakableCount() + 1;
                if (count < config.getMinSize()) continue;
                // A tree over the maximum cancels the whole expansion, not just that tree.
                if (count > config.getMaxSize()) return List.of();
                for (TreePart part : tree.getBreakableParts()) {
                    // immutable() stores a position that cannot change after it is used as a set
                    // key.
                    BlockPos at = ((BlockPos) part.blockPos().getRaw()).immutable();
                    if (!world.hasChunkAt(at)) return List.of();
                    result.add(at); scanned.add(at);
                    // The cap counts everything in the result, requested positions included, so
                    // the 201st entry returns an empty list.
                    if (result.size() > 200) return List.of();
                }
                scanned.add(pos);
            } catch (TreeTooBigException | UnloadedTree ignored) {
                return List.of();
            }
        }
        return List.copyOf(result);
    }

    /**
     * Asks FallingTree whether the player may break the block at pos, using that mod's own level,
     * position, state and player wrappers.
     */
    static boolean allowed(ServerPlayer serverPlayer, BlockPos pos, BlockState state) {
        return FallingTree.getMod().checkCanBreakBlock(new ServerLevelWrapper(serverPlayer.level()), new BlockPosWrapper(pos), new BlockStateWrapper(state), new PlayerWrapper(serverPlayer));
    }
}
