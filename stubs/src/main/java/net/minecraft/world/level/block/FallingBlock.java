// Stand-in for Minecraft's FallingBlock: sand-like blocks that fall (as an entity) when nothing holds them.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class FallingBlock extends Block {
    public FallingBlock(Properties properties) {
        super(properties);
    }

    /** Ticks between a change and the check whether the block falls. */
    protected int getDelayAfterPlace() {
        return 2;
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        level.scheduleTick(pos, this, getDelayAfterPlace());
    }

    @Override
    protected BlockState updateShape(BlockState state, Level level, BlockPos pos, Direction direction,
            BlockPos neighborPos, BlockState neighborState, RandomSource random) {
        level.scheduleTick(pos, this, getDelayAfterPlace());
        return state;
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        if (isFree(level.getBlockState(pos.below())) && pos.getY() >= level.getMinY()) {
            FallingBlockEntity.fall(level, pos, state);
        }
    }

    /** Whether a falling block can move into a position holding this state. */
    public static boolean isFree(BlockState state) {
        // Fire below does not count as free here, unlike Minecraft, where blocks fall into fire.
        return state.isAir() || !state.getFluidState().isEmpty() || state.canBeReplaced();
    }
}
