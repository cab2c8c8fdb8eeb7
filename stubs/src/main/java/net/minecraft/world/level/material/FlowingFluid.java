// Stand-in for Minecraft's FlowingFluid: water or lava, as a source or a flowing kind, tied to its liquid block.
package net.minecraft.world.level.material;

import java.util.function.Supplier;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;

public class FlowingFluid extends Fluid {
    private final boolean source;
    private final Supplier<FlowingFluid> sourceFluid;
    private final Supplier<FlowingFluid> flowingFluid;
    private final Supplier<Block> block;
    private final FluidState[] flowingStates = new FluidState[9];
    private final FluidState[] fallingStates = new FluidState[9];

    public FlowingFluid(boolean source, Supplier<FlowingFluid> sourceFluid, Supplier<FlowingFluid> flowingFluid,
            Supplier<Block> block) {
        this.source = source;
        this.sourceFluid = sourceFluid;
        this.flowingFluid = flowingFluid;
        this.block = block;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    public boolean isSourceFluid() {
        return source;
    }

    public FlowingFluid getSource() {
        return sourceFluid.get();
    }

    public FlowingFluid getFlowing() {
        return flowingFluid.get();
    }

    /** The flowing state with amount 1..8; falling marks fluid pouring down. */
    public synchronized FluidState getFlowing(int amount, boolean falling) {
        FlowingFluid flowing = getFlowing();
        if (flowing != this) return flowing.getFlowing(amount, falling);
        FluidState[] states = falling ? fallingStates : flowingStates;
        int a = Math.clamp(amount, 1, 8);
        if (a == 8 && !falling) return defaultFluidState();
        if (states[a] == null) states[a] = createState(a, falling);
        return states[a];
    }

    /** The liquid block state showing this fluid state (level 0 source, 8 - amount flowing, +8 falling). */
    BlockState legacyBlock(FluidState state) {
        int level = state.isSource() ? 0 : (state.isFalling() ? 8 : 8 - state.getAmount());
        return block.get().defaultBlockState().setValue(LiquidBlock.LEVEL, level);
    }
}
