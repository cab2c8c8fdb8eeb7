// Stand-in for Minecraft's BlockBehaviour: a block kind's overridable behaviour and its Properties builder.
package net.minecraft.world.level.block;

import java.util.Map;
import java.util.function.ToIntFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateHolder;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.redstone.Orientation;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Holds a block kind's default behaviour, which the BlockStateBase methods reach by passing the
 * state back to its owning block, and the Properties flags that those defaults read. The collision
 * shape, sky light, air, replacement and light answers all come from these flags.
 */
public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    /** The outline shape: a full block unless the block says otherwise. */
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return Shapes.block();
    }

    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return properties.hasCollision ? getShape(state, level, pos, context) : Shapes.empty();
    }

    /** Sky light passes blocks that do not occlude. */
    protected boolean propagatesSkylightDown(BlockState state) {
        // Only the occlusion flag decides here; Minecraft's default also requires that the shape
        // is not a full block and that the fluid state is empty.
        return !properties.canOcclude;
    }

    protected FluidState getFluidState(BlockState state) {
        return Fluids.EMPTY.defaultFluidState();
    }

    /** A scheduled tick for this block at pos. */
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
    }

    /** Called when the state was placed where another state stood. */
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
    }

    /** A neighbour changed; the block may react. */
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock,
            Orientation orientation, boolean movedByPiston) {
    }

    /**
     * The neighbour in direction changed to neighborState; returns the state this position should
     * hold now (the same state when nothing changes).
     */
    protected BlockState updateShape(BlockState state, Level level, BlockPos pos, Direction direction,
            BlockPos neighborPos, BlockState neighborState, RandomSource random) {
        return state;
    }

    protected boolean canBeReplaced(BlockState state) {
        return properties.replaceable;
    }

    /** The state methods; BlockState extends this, so they reach the block's protected behaviour. */
    public abstract static class BlockStateBase extends StateHolder<Block, BlockState> {
        protected BlockStateBase(Block owner, Map<Property<?>, Comparable<?>> values) {
            super(owner, values);
        }

        protected abstract BlockState asState();

        public Block getBlock() {
            return owner;
        }

        public boolean is(Block block) {
            return owner == block;
        }

        public boolean is(TagKey<Block> tag) {
            return owner.builtInRegistryHolder().is(tag);
        }

        public boolean isAir() {
            return owner.properties.isAir;
        }

        public FluidState getFluidState() {
            return owner.getFluidState(asState());
        }

        public float getDestroySpeed(BlockGetter level, BlockPos pos) {
            return owner.properties.destroyTime;
        }

        public boolean requiresCorrectToolForDrops() {
            return owner.properties.requiresCorrectToolForDrops;
        }

        public boolean hasBlockEntity() {
            return owner instanceof EntityBlock;
        }

        /** Experience the block gives when broken with the tool. */
        public int getExpDrop(Level level, BlockPos pos, BlockEntity blockEntity, Entity breaker, ItemStack tool) {
            return owner.getExpDrop(asState(), level, pos, blockEntity, breaker, tool);
        }

        public VoxelShape getShape(BlockGetter level, BlockPos pos, CollisionContext context) {
            return owner.getShape(asState(), level, pos, context);
        }

        public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {
            return getCollisionShape(level, pos, CollisionContext.empty());
        }

        public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos, CollisionContext context) {
            return owner.getCollisionShape(asState(), level, pos, context);
        }

        /** An occluding full block: light and sight stop here. */
        public boolean isSolidRender() {
            return owner.properties.canOcclude && owner.getShape(asState(), null, BlockPos.ZERO, CollisionContext.empty())
                    .toAabbs().stream().anyMatch(b -> b.minX <= 0 && b.minY <= 0 && b.minZ <= 0
                            && b.maxX >= 1 && b.maxY >= 1 && b.maxZ >= 1);
        }

        public boolean propagatesSkylightDown() {
            return owner.propagatesSkylightDown(asState());
        }

        public int getLightEmission(BlockGetter level, BlockPos pos) {
            return owner.properties.lightEmission.applyAsInt(asState());
        }

        public boolean canBeReplaced() {
            return owner.canBeReplaced(asState());
        }

        public void tick(ServerLevel level, BlockPos pos, RandomSource random) {
            owner.tick(asState(), level, pos, random);
        }

        public void onPlace(Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
            owner.onPlace(asState(), level, pos, oldState, movedByPiston);
        }

        public void handleNeighborChanged(Level level, BlockPos pos, Block neighborBlock, Orientation orientation,
                boolean movedByPiston) {
            owner.neighborChanged(asState(), level, pos, neighborBlock, orientation, movedByPiston);
        }

        public BlockState updateShape(Level level, BlockPos pos, Direction direction, BlockPos neighborPos,
                BlockState neighborState, RandomSource random) {
            return owner.updateShape(asState(), level, pos, direction, neighborPos, neighborState, random);
        }

        /** Tells each of the six neighbours that this position changed; they may change in turn. */
        public void updateNeighbourShapes(Level level, BlockPos pos, int flags) {
            // Neighbours are visited in Direction.values() order, so down and up come first;
            // Minecraft instead walks west, east, north, south, down, up and routes each update
            // through the level.
            for (Direction direction : Direction.values()) {
                BlockPos neighborPos = pos.relative(direction);
                BlockState neighbor = level.getBlockState(neighborPos);
                BlockState updated = neighbor.updateShape(level, neighborPos, direction.getOpposite(), pos, asState(),
                        level.getRandom());
                Block.updateOrDestroy(neighbor, updated, level, neighborPos, flags);
            }
        }

        /** Diagonal shape updates; no block of this host needs them. */
        public void updateIndirectNeighbourShapes(Level level, BlockPos pos, int flags) {
        }
    }

    /** Builder of a block kind's fixed properties. */
    public static class Properties {
        float destroyTime;
        boolean requiresCorrectToolForDrops;
        boolean hasCollision = true;
        boolean canOcclude = true;
        boolean replaceable;
        boolean isAir;
        boolean noLootTable;
        ToIntFunction<BlockState> lightEmission = state -> 0;

        public static Properties of() {
            return new Properties();
        }

        /** The registry holds the id; the properties need not keep it. */
        public Properties setId(ResourceKey<Block> id) {
            // The key is ignored in this stub, so a block built without it still works; Minecraft
            // stores the id and fails to construct a block whose properties have none.
            return this;
        }

        /** The hardness; explosions are not simulated, so there is no resistance to keep. */
        public Properties strength(float destroyTime) {
            this.destroyTime = destroyTime;
            return this;
        }

        public Properties instabreak() {
            return strength(0);
        }

        public Properties requiresCorrectToolForDrops() {
            requiresCorrectToolForDrops = true;
            return this;
        }

        public Properties noCollision() {
            hasCollision = false;
            canOcclude = false;
            return this;
        }

        public Properties noOcclusion() {
            canOcclude = false;
            return this;
        }

        public Properties replaceable() {
            replaceable = true;
            return this;
        }

        public Properties air() {
            isAir = true;
            return this;
        }

        public Properties noLootTable() {
            noLootTable = true;
            return this;
        }

        /** This host draws no break particles. */
        public Properties noTerrainParticles() {
            return this;
        }

        public Properties lightLevel(ToIntFunction<BlockState> lightEmission) {
            this.lightEmission = lightEmission;
            return this;
        }
    }
}
