// Stand-in for Minecraft's FallingBlockEntity: a block falling as an entity; it lands as the block again (or drops as an item).
package net.minecraft.world.entity.item;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class FallingBlockEntity extends Entity {
    private BlockState blockState = Blocks.SAND.defaultBlockState();
    public int time;
    public boolean dropItem = true;

    public FallingBlockEntity(EntityType<? extends FallingBlockEntity> type, Level level) {
        super(type, level);
    }

    private FallingBlockEntity(Level level, double x, double y, double z, BlockState state) {
        this(EntityType.FALLING_BLOCK, level);
        this.blockState = state;
        setPos(x, y, z);
        setOldPosAndRot();
    }

    /** Turns the block at pos into a falling entity: the position keeps only its fluid. */
    public static FallingBlockEntity fall(Level level, BlockPos pos, BlockState state) {
        FallingBlockEntity entity = new FallingBlockEntity(level, pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, state);
        level.setBlock(pos, state.getFluidState().createLegacyBlock(), Block.UPDATE_ALL);
        level.addFreshEntity(entity);
        return entity;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    /** Falls 0.04 faster each tick; on landing it becomes the block where that is free, else drops. */
    @Override
    public void tick() {
        super.tick();
        time++;
        setDeltaMovement(getDeltaMovement().add(0, -0.04, 0));
        move(MoverType.SELF, getDeltaMovement());
        setDeltaMovement(getDeltaMovement().scale(0.98));
        if (level().isClientSide()) return;
        BlockPos pos = blockPosition();
        if (onGround()) {
            // Lands wherever the spot is replaceable, without Minecraft's checks that the block
            // can survive there and that the block below is not free to fall into.
            if (level().getBlockState(pos).canBeReplaced() && level().setBlock(pos, blockState, Block.UPDATE_ALL)) {
                discard();
            } else {
                dropAsItem();
            }
        } else if (time > 600 || pos.getY() < level().getMinY()) {
            dropAsItem();
        }
    }

    private void dropAsItem() {
        if (dropItem && level() instanceof ServerLevel server) {
            spawnAtLocation(server, new ItemStack(blockState.getBlock().asItem()));
        }
        discard();
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        // Saves the block state as a numeric id here, whereas Minecraft stores the full block
        // state under this key.
        output.putInt("BlockState", Block.getId(blockState));
        output.putInt("Time", time);
        output.putBoolean("DropItem", dropItem);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        blockState = Block.stateById(input.getIntOr("BlockState", Block.getId(Blocks.SAND.defaultBlockState())));
        time = input.getIntOr("Time", 0);
        dropItem = input.getBooleanOr("DropItem", true);
    }
}
