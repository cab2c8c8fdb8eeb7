// Stand-in for Minecraft's FluidState: a fluid with its amount (1..8) and whether it falls.
package net.minecraft.world.level.material;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class FluidState {
    private final Fluid type;
    private final int amount;
    private final boolean falling;

    FluidState(Fluid type, int amount, boolean falling) {
        this.type = type;
        this.amount = type.isEmpty() ? 0 : amount;
        this.falling = falling;
    }

    public boolean isEmpty() {
        return type.isEmpty();
    }

    public boolean isSource() {
        return type instanceof FlowingFluid f && f.isSourceFluid();
    }

    public boolean isFalling() {
        return falling;
    }

    public int getAmount() {
        return amount;
    }

    /** The surface height inside the block: amount / 9 (a source 8/9). */
    public float getHeight(BlockGetter level, BlockPos pos) {
        // Ignores level and pos; Minecraft gives 1.0 when the same fluid lies directly above.
        return amount / 9.0F;
    }

    public boolean is(TagKey<Fluid> tag) {
        return type.is(tag);
    }

    public BlockState createLegacyBlock() {
        return type instanceof FlowingFluid f ? f.legacyBlock(this) : Blocks.AIR.defaultBlockState();
    }

    @Override
    public String toString() {
        return type + "{amount=" + amount + (falling ? ", falling" : "") + "}";
    }
}
