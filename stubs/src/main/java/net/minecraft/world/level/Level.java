// Stand-in for Minecraft's Level: a world of block states (positions never set are air), block entities, entities and scheduled ticks; every chunk is loaded.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.TickRateManager;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.FuelValues;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.lighting.LevelLightEngine;
import net.minecraft.world.level.redstone.Orientation;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraft.world.ticks.LevelTicks;

public abstract class Level implements BlockGetter {
    /** Shape updates that set blocks which update their neighbours in turn stop this deep. */
    private static final int MAX_UPDATE_DEPTH = 512;

    /** Concurrent maps: an integrated client reads the server level's blocks from its own thread. */
    private final Map<BlockPos, BlockState> blocks = new ConcurrentHashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new ConcurrentHashMap<>();
    private final Map<UUID, Entity> entities = new LinkedHashMap<>();
    private final Map<Long, LevelChunk> chunks = new HashMap<>();
    private final LevelTicks<Block> blockTicks = new LevelTicks<>();
    private final WorldBorder worldBorder = new WorldBorder();
    private final TickRateManager tickRateManager = new TickRateManager();
    private final boolean clientSide;
    private final RegistryAccess registryAccess;
    protected final RandomSource random = RandomSource.create();
    protected long gameTime;
    private LevelLightEngine lightEngine;
    private FuelValues fuelValues;
    private DamageSources damageSources;
    private int updateDepth;

    protected Level(RegistryAccess registryAccess, boolean clientSide) {
        this.registryAccess = registryAccess;
        this.clientSide = clientSide;
    }

    public boolean isClientSide() {
        return clientSide;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public RandomSource getRandom() {
        return random;
    }

    public long getGameTime() {
        return gameTime;
    }

    public TickRateManager tickRateManager() {
        return tickRateManager;
    }

    public WorldBorder getWorldBorder() {
        return worldBorder;
    }

    public synchronized FuelValues fuelValues() {
        if (fuelValues == null) fuelValues = FuelValues.vanillaBurnTimes();
        return fuelValues;
    }

    public synchronized DamageSources damageSources() {
        if (damageSources == null) damageSources = new DamageSources(registryAccess);
        return damageSources;
    }

    /**
     * Fixed at the overworld's default of -64..319; Minecraft reads the range from the level's
     * dimension type, so other dimensions differ.
     */
    public int getMinY() {
        return -64;
    }

    public int getMaxY() {
        return 319;
    }

    public boolean isOutsideBuildHeight(BlockPos pos) {
        return pos.getY() < getMinY() || pos.getY() > getMaxY();
    }

    /** Every chunk is loaded. */
    public boolean hasChunkAt(BlockPos pos) {
        return true;
    }

    public LevelChunk getChunkAt(BlockPos pos) {
        ChunkPos chunkPos = new ChunkPos(pos);
        synchronized (chunks) {
            return chunks.computeIfAbsent(chunkPos.toLong(), k -> new LevelChunk(this, chunkPos));
        }
    }

    // ---- blocks ----

    @Override
    public BlockState getBlockState(BlockPos pos) {
        // Every unset position, even one outside the build height, reads as plain air; Minecraft
        // gives void air outside the build height.
        BlockState state = blocks.get(pos);
        return state == null ? Blocks.AIR.defaultBlockState() : state;
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, Block.UPDATE_ALL);
    }

    /**
     * Puts the state at pos; false when pos is outside the build height or already holds it.
     * Flags: UPDATE_NEIGHBORS tells the six neighbours (neighborChanged); without
     * UPDATE_KNOWN_SHAPE the neighbours also get a shape update (a torch whose support went
     * breaks, sand schedules its fall). The new block's onPlace runs on the server.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (isOutsideBuildHeight(pos)) return false;
        BlockPos at = pos.immutable();
        BlockState old = getBlockState(at);
        if (old == state) return false;
        if (state.isAir()) blocks.remove(at);
        else blocks.put(at, state);
        updateBlockEntity(at, old, state);
        getLightEngine().checkBlock(at);
        // Beyond this depth the stub silently skips onPlace and all neighbour updates; Minecraft
        // queues neighbour updates instead of recursing and caps their count.
        if (!clientSide && updateDepth < MAX_UPDATE_DEPTH) {
            updateDepth++;
            try {
                if ((flags & Block.UPDATE_MOVE_BY_PISTON) == 0) state.onPlace(this, at, old, false);
                // Only the six neighbours are told; Minecraft also notifies comparators around a
                // block that has an analog output signal, which this stub does not do.
                if ((flags & Block.UPDATE_NEIGHBORS) != 0) updateNeighborsAt(at, old.getBlock(), null);
                if ((flags & Block.UPDATE_KNOWN_SHAPE) == 0) {
                    state.updateNeighbourShapes(this, at, flags & ~(Block.UPDATE_NEIGHBORS | Block.UPDATE_SUPPRESS_DROPS));
                }
            } finally {
                updateDepth--;
            }
        }
        return true;
    }

    private void updateBlockEntity(BlockPos pos, BlockState old, BlockState state) {
        BlockEntity existing = blockEntities.get(pos);
        if (existing != null && (old.getBlock() != state.getBlock() || !state.hasBlockEntity())) {
            blockEntities.remove(pos);
            existing = null;
        }
        if (existing == null && state.getBlock() instanceof EntityBlock entityBlock) {
            BlockEntity created = entityBlock.newBlockEntity(pos, state);
            if (created != null) blockEntities.put(pos, created);
        }
    }

    /** Tells the six neighbours of pos that the block there changed. */
    public void updateNeighborsAt(BlockPos pos, Block changed, Orientation orientation) {
        // Direction.values() runs down, up, north, south, west, east, while Minecraft updates
        // neighbours west, east, down, up, north, south, so order-sensitive redstone can act
        // differently here.
        for (Direction direction : Direction.values()) {
            BlockPos neighbor = pos.relative(direction);
            getBlockState(neighbor).handleNeighborChanged(this, neighbor, changed, orientation, false);
        }
    }

    public boolean destroyBlock(BlockPos pos, boolean dropBlock) {
        return destroyBlock(pos, dropBlock, null);
    }

    /** Breaks the block (leaving its fluid), optionally dropping what it drops to an empty hand. */
    public boolean destroyBlock(BlockPos pos, boolean dropBlock, Entity breaker) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        levelEvent(2001, pos, Block.getId(state));
        if (dropBlock && this instanceof ServerLevel server) {
            for (ItemStack drop : Block.getDrops(state, server, pos, getBlockEntity(pos), breaker, ItemStack.EMPTY))
                Block.popResource(this, pos, drop);
        }
        return setBlock(pos, state.getFluidState().createLegacyBlock(), Block.UPDATE_ALL);
    }

    // ---- scheduled ticks ----

    public LevelTicks<Block> getBlockTicks() {
        return blockTicks;
    }

    /** Schedules a tick of block at pos, delay game ticks from now (once per position and block). */
    public void scheduleTick(BlockPos pos, Block block, int delay) {
        blockTicks.schedule(pos, block, getGameTime(), delay);
    }

    // ---- light ----

    protected LevelLightEngine createLightEngine() {
        return new LevelLightEngine(this);
    }

    public synchronized LevelLightEngine getLightEngine() {
        if (lightEngine == null) lightEngine = createLightEngine();
        return lightEngine;
    }

    public int getBrightness(LightLayer layer, BlockPos pos) {
        return getLightEngine().getLayer(layer, pos);
    }

    // ---- entities ----

    /** Adds the entity; false when an entity with its UUID is already in the level. */
    public boolean addFreshEntity(Entity entity) {
        synchronized (entities) {
            Entity present = entities.get(entity.getUUID());
            if (present != null && !present.isRemoved()) return false;
            entities.put(entity.getUUID(), entity);
        }
        return true;
    }

    /** Drops removed entities from the level's list. */
    protected void purgeRemovedEntities() {
        synchronized (entities) {
            entities.values().removeIf(Entity::isRemoved);
        }
    }

    /** The entities in the level, in the order they were added (removed ones excluded). */
    public List<Entity> getAllEntities() {
        synchronized (entities) {
            return entities.values().stream().filter(e -> !e.isRemoved()).toList();
        }
    }

    public Entity getEntity(UUID uuid) {
        synchronized (entities) {
            return entities.get(uuid);
        }
    }

    public Entity getEntity(int id) {
        for (Entity entity : getAllEntities()) if (entity.getId() == id) return entity;
        return null;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, e -> true);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> result = new ArrayList<>();
        for (Entity entity : getAllEntities())
            if (type.isInstance(entity) && entity.getBoundingBox().intersects(box) && filter.test(type.cast(entity)))
                result.add(type.cast(entity));
        return result;
    }

    public abstract List<? extends Player> players();

    /** No spawn protection or claims in this host: anyone may change any block. */
    public boolean mayInteract(Entity entity, BlockPos pos) {
        return true;
    }

    // ---- collision ----

    /** The collision shapes (in world coordinates) of the blocks that reach into the box. */
    public List<VoxelShape> getBlockCollisions(Entity entity, AABB box) {
        // An empty context ignores the entity, so shapes that depend on it, such as scaffolding or
        // powder snow, come out as for no entity; Minecraft builds the context from the entity.
        CollisionContext context = CollisionContext.empty();
        List<VoxelShape> shapes = new ArrayList<>();
        for (int x = Mth.floor(box.minX - 1.0E-7) - 1; x <= Mth.floor(box.maxX + 1.0E-7); x++)
            for (int y = Mth.floor(box.minY - 1.0E-7) - 1; y <= Mth.floor(box.maxY + 1.0E-7); y++)
                for (int z = Mth.floor(box.minZ - 1.0E-7) - 1; z <= Mth.floor(box.maxZ + 1.0E-7); z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    BlockState state = getBlockState(pos);
                    if (state.isAir()) continue;
                    VoxelShape shape = state.getCollisionShape(this, pos, context);
                    if (!shape.isEmpty()) shapes.add(shape.move(x, y, z));
                }
        return shapes;
    }

    public boolean noCollision(Entity entity) {
        return noCollision(entity, entity.getBoundingBox());
    }

    /** No block's collision shape overlaps the box (touching faces do not count). */
    public boolean noCollision(Entity entity, AABB box) {
        // Only block shapes are tested; Minecraft's check also counts the world border and solid
        // entities such as boats and shulkers.
        for (VoxelShape shape : getBlockCollisions(entity, box))
            for (AABB part : shape.toAabbs()) if (part.intersects(box)) return false;
        return true;
    }

    /** The first block shape the ray from..to hits, or a miss at its end. */
    public BlockHitResult clip(ClipContext context) {
        // A zero-length ray still tests the block it starts in; Minecraft returns a miss at once
        // when from equals to.
        Vec3 from = context.getFrom(), to = context.getTo();
        Vec3 delta = to.subtract(from);
        BlockPos pos = BlockPos.containing(from);
        BlockPos end = BlockPos.containing(to);
        int stepX = (int) Math.signum(delta.x), stepY = (int) Math.signum(delta.y), stepZ = (int) Math.signum(delta.z);
        double tDeltaX = stepX == 0 ? Double.MAX_VALUE : Math.abs(1 / delta.x);
        double tDeltaY = stepY == 0 ? Double.MAX_VALUE : Math.abs(1 / delta.y);
        double tDeltaZ = stepZ == 0 ? Double.MAX_VALUE : Math.abs(1 / delta.z);
        double tMaxX = stepX == 0 ? Double.MAX_VALUE : tDeltaX * (stepX > 0 ? 1 - (from.x - Math.floor(from.x)) : from.x - Math.floor(from.x));
        double tMaxY = stepY == 0 ? Double.MAX_VALUE : tDeltaY * (stepY > 0 ? 1 - (from.y - Math.floor(from.y)) : from.y - Math.floor(from.y));
        double tMaxZ = stepZ == 0 ? Double.MAX_VALUE : tDeltaZ * (stepZ > 0 ? 1 - (from.z - Math.floor(from.z)) : from.z - Math.floor(from.z));
        // The walk stops after 1024 cells and then reports a miss; Minecraft walks every cell up
        // to the ray's end.
        for (int guard = 0; guard < 1024; guard++) {
            BlockHitResult hit = clipBlock(context, pos, from, delta);
            if (hit != null) return hit;
            if (pos.equals(end)) break;
            if (tMaxX <= tMaxY && tMaxX <= tMaxZ) {
                if (tMaxX > 1) break;
                pos = pos.offset(stepX, 0, 0);
                tMaxX += tDeltaX;
            } else if (tMaxY <= tMaxZ) {
                if (tMaxY > 1) break;
                pos = pos.offset(0, stepY, 0);
                tMaxY += tDeltaY;
            } else {
                if (tMaxZ > 1) break;
                pos = pos.offset(0, 0, stepZ);
                tMaxZ += tDeltaZ;
            }
        }
        Direction facing = Math.abs(delta.x) >= Math.abs(delta.y) && Math.abs(delta.x) >= Math.abs(delta.z)
                ? (delta.x > 0 ? Direction.WEST : Direction.EAST)
                : Math.abs(delta.y) >= Math.abs(delta.z) ? (delta.y > 0 ? Direction.DOWN : Direction.UP)
                : (delta.z > 0 ? Direction.NORTH : Direction.SOUTH);
        return BlockHitResult.miss(to, facing, BlockPos.containing(to));
    }

    private BlockHitResult clipBlock(ClipContext context, BlockPos pos, Vec3 from, Vec3 delta) {
        BlockState state = getBlockState(pos);
        List<AABB> boxes = context.getBlockShape(state, this, pos).toAabbs();
        double bestT = Double.MAX_VALUE;
        Direction bestFace = null;
        for (AABB local : boxes) {
            AABB box = local.move(pos.getX(), pos.getY(), pos.getZ());
            double tEnter = 0, tExit = 1;
            Direction face = null;
            double[] origin = {from.x, from.y, from.z}, dir = {delta.x, delta.y, delta.z};
            double[] min = {box.minX, box.minY, box.minZ}, max = {box.maxX, box.maxY, box.maxZ};
            Direction[][] faces = {{Direction.WEST, Direction.EAST}, {Direction.DOWN, Direction.UP},
                    {Direction.NORTH, Direction.SOUTH}};
            boolean missed = false;
            for (int axis = 0; axis < 3 && !missed; axis++) {
                if (dir[axis] == 0) {
                    if (origin[axis] < min[axis] || origin[axis] > max[axis]) missed = true;
                    continue;
                }
                double t1 = (min[axis] - origin[axis]) / dir[axis], t2 = (max[axis] - origin[axis]) / dir[axis];
                Direction f = dir[axis] > 0 ? faces[axis][0] : faces[axis][1];
                if (t1 > t2) {
                    double swap = t1;
                    t1 = t2;
                    t2 = swap;
                }
                if (t1 > tEnter) {
                    tEnter = t1;
                    face = f;
                }
                tExit = Math.min(tExit, t2);
                if (tEnter > tExit) missed = true;
            }
            if (!missed && tEnter < bestT) {
                bestT = tEnter;
                bestFace = face;
            }
        }
        if (bestFace == null && bestT == Double.MAX_VALUE) return null;
        Vec3 location = from.add(delta.scale(bestT));
        // A ray starting inside a box always gets face UP here; Minecraft gives the face opposite
        // the ray's main direction.
        if (bestFace == null) return new BlockHitResult(location, Direction.UP, pos, true);
        return new BlockHitResult(location, bestFace, pos, false);
    }

    // ---- effects: this host sends them to no client and draws nothing ----

    /** A world event (break particles, sounds); data depends on the type. */
    public void levelEvent(int type, BlockPos pos, int data) {
    }

    /** Shows crack stage progress (0..9) for id at pos; other values remove it. */
    public void destroyBlockProgress(int id, BlockPos pos, int progress) {
    }

    /** Advances game time by one tick. */
    protected void advanceTime() {
        gameTime++;
    }

    /** Ticks an entity that rides nothing, then its passengers ride. */
    protected void tickNonPassenger(Entity entity) {
        entity.setOldPosAndRot();
        entity.tickCount++;
        entity.tick();
        for (Entity passenger : entity.getPassengers()) tickPassenger(entity, passenger);
    }

    private void tickPassenger(Entity vehicle, Entity passenger) {
        if (passenger.isRemoved() || passenger.getVehicle() != vehicle) {
            passenger.stopRiding();
            return;
        }
        passenger.setOldPosAndRot();
        passenger.tickCount++;
        passenger.rideTick();
        for (Entity next : passenger.getPassengers()) tickPassenger(passenger, next);
    }
}
