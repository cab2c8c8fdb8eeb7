/*
 * Routes block-break expansion and permission checks through FallingTreeBridge when the
 * fallingtree mod is loaded. Otherwise it returns the positions unchanged and asks NeoForge's
 * block-break event whether the break may go ahead.
 */
package de.zenlatec.tunnelcraft;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.common.CommonHooks;

final class FallingTreeCompat {
    static boolean loaded() {
        return ModList.get().isLoaded("fallingtree");
    }

    static List<BlockPos> expand(ServerPlayer p, List<BlockPos> positions, ItemStack tool) {
        return loaded() ? FallingTreeBridge.expand(p, positions, tool) : positions;
    }

    static boolean allowed(ServerPlayer p, BlockPos pos, BlockState state) {
        // Without the bridge, a break counts as allowed unless a listener cancels the fired break
        // event.
        return loaded() ? FallingTreeBridge.allowed(p, pos, state)
                : !CommonHooks.fireBlockBreak(p.level(), p.gameMode.getGameModeForPlayer(), p, pos, state).isCanceled();
    }
}
