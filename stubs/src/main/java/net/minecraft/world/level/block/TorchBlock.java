// Stand-in for Minecraft's TorchBlock: a small light that needs a sturdy block below and breaks without it.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class TorchBlock extends Block {
    private static final VoxelShape SHAPE = Shapes.box(0.375, 0, 0.375, 0.625, 0.625, 0.625);

    public TorchBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    /** The block below must offer a full top face. */
    private static boolean canSurvive(Level level, BlockPos pos) {
        // Needs a full top face; Minecraft only needs the centre supported, so torches stand on
        // fences there.
        BlockPos below = pos.below();
        return level.getBlockState(below).getCollisionShape(level, below).toAabbs().stream()
                .anyMatch(box -> box.maxY >= 1 && box.minX <= 0 && box.maxX >= 1 && box.minZ <= 0 && box.maxZ >= 1);
    }

    /** Losing the block below turns the torch into air (it then drops). */
    @Override
    protected BlockState updateShape(BlockState state, Level level, BlockPos pos, Direction direction,
            BlockPos neighborPos, BlockState neighborState, RandomSource random) {
        return direction == Direction.DOWN && !canSurvive(level, pos)
                ? Blocks.AIR.defaultBlockState() : state;
    }
}
