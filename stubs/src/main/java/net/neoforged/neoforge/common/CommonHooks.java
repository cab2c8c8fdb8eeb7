// Stand-in for NeoForge's CommonHooks: fires the game events around vanilla actions.
package net.neoforged.neoforge.common;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.event.level.block.BreakBlockEvent;

public final class CommonHooks {
    private CommonHooks() {
    }

    /**
     * Posts a BreakBlockEvent for a player about to break a block and returns it; the caller
     * breaks only when it is not cancelled. For players who may not edit the world (adventure and
     * spectator) it reaches the listeners already cancelled.
     */
    public static BreakBlockEvent fireBlockBreak(Level level, GameType gameType, ServerPlayer player, BlockPos pos,
            BlockState state) {
        BreakBlockEvent event = new BreakBlockEvent(pos);
        // NeoForge spares adventure players whose held item may destroy the block.
        if (gameType.isBlockPlacingRestricted()) event.setCanceled(true);
        return NeoForge.EVENT_BUS.post(event);
    }
}
