/*
 * Defines an invisible block with no outline. Its level property, from 0 to 15, records the light
 * strength chosen by the vehicle lighting code. Each scheduled tick hands the position to
 * VehicleLighting.checkLease, which either removes the block or updates its level and schedules
 * the next check.
 */
package de.zenlatec.tunnelcraft;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class VehicleLightBlock extends Block {
    public static final MapCodec<VehicleLightBlock> CODEC = simpleCodec(VehicleLightBlock::new);
    /**
     * New blocks default to full strength 15. VehicleLighting sets 15 for front beams and 8 for
     * rear beams.
     */
    public static final IntegerProperty LEVEL = IntegerProperty.create("level", 0, 15);

    public VehicleLightBlock(Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(LEVEL, 15));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(LEVEL);
    }

    @Override
    public MapCodec<VehicleLightBlock> codec() {
        return CODEC;
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.INVISIBLE;
    }

    @Override
    protected VoxelShape getShape(
            BlockState state,
            BlockGetter level,
            BlockPos pos,
            CollisionContext context
    ) {
        // An empty outline shape also leaves the collision shape empty by default, so the block
        // can't be targeted or walked into.
        return Shapes.empty();
    }

    @Override
    protected boolean propagatesSkylightDown(BlockState state) {
        // Returning true lets sky light pass down through the block instead of being stopped by
        // it.
        return true;
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        VehicleLighting.checkLease(level, pos);
    }
}
