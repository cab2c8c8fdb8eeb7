// Stand-in for Minecraft's Entity: a thing in a level with position, rotation, motion, synced data, passengers and saved data; move() collides with block shapes and steps up to maxUpStep().
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SyncedDataHolder;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class Entity implements SyncedDataHolder {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
    /** Collision tolerance: shapes closer than this count as touching, not overlapping. */
    private static final double EPSILON = 1.0E-7;

    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    protected final SynchedEntityData entityData;
    private final EntityDimensions dimensions;
    private Vec3 position = Vec3.ZERO;
    private BlockPos blockPosition = BlockPos.ZERO;
    private AABB bb;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot;
    private float xRot;
    public float yRotO;
    public double xo;
    public double yo;
    public double zo;
    private boolean onGround;
    public boolean horizontalCollision;
    public boolean verticalCollision;
    public boolean verticalCollisionBelow;
    public double fallDistance;
    public int tickCount;
    private int remainingFireTicks;
    private boolean shiftKeyDown;
    private boolean silent;
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();
    private RemovalReason removalReason;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.dimensions = type.getDimensions();
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        defineSynchedData(builder);
        this.entityData = builder.build();
        setPos(0, 0, 0);
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);

    protected abstract void readAdditionalSaveData(ValueInput input);

    protected abstract void addAdditionalSaveData(ValueOutput output);

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> accessor) {
    }

    @Override
    public void onSyncedDataUpdated(List<SynchedEntityData.DataValue<?>> values) {
    }

    // ---- identity ----

    public EntityType<?> getType() {
        return type;
    }

    public Level level() {
        return level;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public SynchedEntityData getEntityData() {
        return entityData;
    }

    // ---- position and rotation ----

    public Vec3 position() {
        return position;
    }

    public double getX() {
        return position.x;
    }

    public double getY() {
        return position.y;
    }

    public double getZ() {
        return position.z;
    }

    public BlockPos blockPosition() {
        return blockPosition;
    }

    public void setPos(Vec3 pos) {
        setPos(pos.x, pos.y, pos.z);
    }

    /** Moves the entity (its box follows) without any collision check. */
    public void setPos(double x, double y, double z) {
        setPosRaw(x, y, z);
        setBoundingBox(makeBoundingBox());
    }

    public void setPosRaw(double x, double y, double z) {
        if (position.x != x || position.y != y || position.z != z) {
            position = new Vec3(x, y, z);
            blockPosition = BlockPos.containing(x, y, z);
        }
    }

    /** Places the entity and sets its rotation and old position (a teleport). */
    public void snapTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
        setOldPosAndRot();
    }

    public void snapTo(Vec3 pos, float yRot, float xRot) {
        snapTo(pos.x, pos.y, pos.z, yRot, xRot);
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        if (Float.isFinite(yRot)) this.yRot = yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        if (Float.isFinite(xRot)) this.xRot = Math.clamp(xRot % 360.0F, -90.0F, 90.0F);
    }

    /** Living entities turn their body and head; other entities have none. */
    public void setYBodyRot(float yBodyRot) {
    }

    public void setYHeadRot(float yHeadRot) {
    }

    public float getYHeadRot() {
        return 0.0F;
    }

    /** Where the entity was at the start of this tick (renderers interpolate from there). */
    public void setOldPosAndRot() {
        // Unlike Minecraft, no old pitch is kept.
        xo = getX();
        yo = getY();
        zo = getZ();
        yRotO = getYRot();
    }

    public double getEyeHeight() {
        return dimensions.eyeHeight();
    }

    public double getEyeY() {
        return getY() + getEyeHeight();
    }

    public Vec3 getEyePosition() {
        return new Vec3(getX(), getEyeY(), getZ());
    }

    public Vec3 getLookAngle() {
        float pitch = getXRot() * ((float) Math.PI / 180F), yaw = -getYRot() * ((float) Math.PI / 180F);
        double h = Math.cos(pitch);
        return new Vec3(Math.sin(yaw) * h, -Math.sin(pitch), Math.cos(yaw) * h);
    }

    public double distanceToSqr(double x, double y, double z) {
        return position.distanceToSqr(x, y, z);
    }

    public double distanceToSqr(Entity other) {
        return position.distanceToSqr(other.position());
    }

    // ---- box and dimensions ----

    protected AABB makeBoundingBox() {
        return dimensions.makeBoundingBox(position);
    }

    public AABB getBoundingBox() {
        return bb;
    }

    public void setBoundingBox(AABB box) {
        bb = box;
    }

    public float getBbWidth() {
        return dimensions.width();
    }

    public float getBbHeight() {
        return dimensions.height();
    }

    // ---- motion ----

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 motion) {
        deltaMovement = motion;
    }

    public void setDeltaMovement(double x, double y, double z) {
        setDeltaMovement(new Vec3(x, y, z));
    }

    public boolean onGround() {
        return onGround;
    }

    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
    }

    /** How high the entity climbs onto a block in its way while moving; 0 for plain entities. */
    public float maxUpStep() {
        return 0.0F;
    }

    /**
     * Moves by the motion as far as block collision shapes allow (y first, then the larger
     * horizontal axis). No friction is applied. A horizontal move that is blocked while on the
     * ground (or when landing) may step up by at most maxUpStep() onto the obstacle. Afterwards
     * onGround tells whether a downward move was stopped, and the motion along blocked axes is 0.
     */
    public void move(MoverType moverType, Vec3 movement) {
        // moverType is ignored in this stub, unlike Minecraft, whose move shortens piston pushes
        // by it and also slows the entity in cobwebs and on slow blocks such as soul sand.
        if (movement.lengthSqr() == 0) return;
        Vec3 allowed = collide(movement);
        if (allowed.lengthSqr() > 0) setPos(getX() + allowed.x, getY() + allowed.y, getZ() + allowed.z);
        boolean blockedX = movement.x != allowed.x;
        boolean blockedZ = movement.z != allowed.z;
        horizontalCollision = blockedX || blockedZ;
        verticalCollision = movement.y != allowed.y;
        verticalCollisionBelow = verticalCollision && movement.y < 0;
        setOnGround(verticalCollisionBelow);
        if (onGround) fallDistance = 0;
        else if (allowed.y < 0) fallDistance -= allowed.y;
        Vec3 motion = getDeltaMovement();
        if (horizontalCollision || verticalCollision)
            setDeltaMovement(blockedX ? 0 : motion.x, verticalCollision ? 0 : motion.y, blockedZ ? 0 : motion.z);
    }

    private Vec3 collide(Vec3 movement) {
        AABB box = getBoundingBox();
        List<VoxelShape> shapes = level.getBlockCollisions(this, box.expandTowards(movement));
        Vec3 allowed = collideBoundingBox(movement, box, shapes);
        boolean blockedHorizontally = movement.x != allowed.x || movement.z != allowed.z;
        boolean landing = movement.y < 0 && allowed.y != movement.y;
        float step = maxUpStep();
        if (step > 0 && blockedHorizontally && (landing || onGround())) {
            AABB base = landing ? box.move(0, allowed.y, 0) : box;
            List<VoxelShape> stepShapes = level.getBlockCollisions(this,
                    base.expandTowards(movement.x, step, movement.z));
            double up = clip(Direction.Axis.Y, base, stepShapes, step);
            AABB raised = base.move(0, up, 0);
            Vec3 sideways = collideBoundingBox(new Vec3(movement.x, 0, movement.z), raised, stepShapes);
            AABB moved = raised.move(sideways.x, 0, sideways.z);
            double down = clip(Direction.Axis.Y, moved, stepShapes, -up);
            Vec3 stepped = new Vec3(sideways.x, (landing ? allowed.y : 0) + up + down, sideways.z);
            if (stepped.horizontalDistanceSqr() > allowed.horizontalDistanceSqr() + EPSILON) return stepped;
        }
        return allowed;
    }

    private static Vec3 collideBoundingBox(Vec3 movement, AABB box, List<VoxelShape> shapes) {
        double x = movement.x, y = movement.y, z = movement.z;
        if (y != 0) {
            y = clip(Direction.Axis.Y, box, shapes, y);
            box = box.move(0, y, 0);
        }
        boolean zFirst = Math.abs(x) < Math.abs(z);
        if (zFirst && z != 0) {
            z = clip(Direction.Axis.Z, box, shapes, z);
            box = box.move(0, 0, z);
        }
        if (x != 0) {
            x = clip(Direction.Axis.X, box, shapes, x);
            box = box.move(x, 0, 0);
        }
        if (!zFirst && z != 0) z = clip(Direction.Axis.Z, box, shapes, z);
        return new Vec3(x, y, z);
    }

    /** How far the box can go along the axis (up to distance) before touching one of the shapes. */
    private static double clip(Direction.Axis axis, AABB box, List<VoxelShape> shapes, double distance) {
        double wanted = distance;
        for (VoxelShape shape : shapes)
            for (AABB s : shape.toAabbs()) {
                if (!overlapsOtherAxes(axis, box, s)) continue;
                double boxMin = min(axis, box), boxMax = max(axis, box), sMin = min(axis, s), sMax = max(axis, s);
                if (distance > 0 && sMin >= boxMax - EPSILON) distance = Math.min(distance, sMin - boxMax);
                else if (distance < 0 && sMax <= boxMin + EPSILON) distance = Math.max(distance, sMax - boxMin);
            }
        // Only a move a shape cut short stops within EPSILON of it; a free move keeps even a tiny
        // length (a hull easing onto a waterline is not on the ground).
        return distance != wanted && Math.abs(distance) < EPSILON ? 0 : distance;
    }

    private static boolean overlapsOtherAxes(Direction.Axis axis, AABB a, AABB b) {
        boolean x = a.maxX - b.minX > EPSILON && b.maxX - a.minX > EPSILON;
        boolean y = a.maxY - b.minY > EPSILON && b.maxY - a.minY > EPSILON;
        boolean z = a.maxZ - b.minZ > EPSILON && b.maxZ - a.minZ > EPSILON;
        return switch (axis) { case X -> y && z; case Y -> x && z; case Z -> x && y; };
    }

    private static double min(Direction.Axis axis, AABB b) {
        return switch (axis) { case X -> b.minX; case Y -> b.minY; case Z -> b.minZ; };
    }

    private static double max(Direction.Axis axis, AABB b) {
        return switch (axis) { case X -> b.maxX; case Y -> b.maxY; case Z -> b.maxZ; };
    }

    // ---- ticking ----

    /** One game tick of this entity; the level counts tickCount before calling it. */
    public void tick() {
        baseTick();
    }

    /** Fire burns down; lava sets a non-immune entity alight. */
    public void baseTick() {
        // Burning deals no damage here, unlike Minecraft, which hurts a burning entity that is not
        // fire immune once a second.
        if (isInLava()) lavaIgnite();
        if (remainingFireTicks > 0) remainingFireTicks = fireImmune() ? Math.max(0, remainingFireTicks - 4)
                : remainingFireTicks - 1;
    }

    /** A passenger's tick: it keeps no motion of its own and is placed on its vehicle afterwards. */
    public void rideTick() {
        setDeltaMovement(Vec3.ZERO);
        tick();
        if (isPassenger()) getVehicle().positionRider(this);
    }

    // ---- fire ----

    /** No plain entity type here is fire immune. */
    public boolean fireImmune() {
        // Always false in this stub, unlike Minecraft, which takes it from the entity type.
        return false;
    }

    public boolean isOnFire() {
        return !fireImmune() && remainingFireTicks > 0;
    }

    public void igniteForSeconds(float seconds) {
        remainingFireTicks = Math.max(remainingFireTicks, Mth.floor(seconds * 20));
    }

    /** Touching lava sets the entity on fire for 15 seconds unless it is fire immune. */
    public void lavaIgnite() {
        if (!fireImmune()) igniteForSeconds(15.0F);
    }

    /** Whether lava reaches into the box (up to each lava block's surface). */
    public boolean isInLava() {
        AABB box = getBoundingBox().deflate(0.001);
        for (BlockPos pos : BlockPos.betweenClosed(Mth.floor(box.minX), Mth.floor(box.minY), Mth.floor(box.minZ),
                Mth.floor(box.maxX), Mth.floor(box.maxY), Mth.floor(box.maxZ))) {
            FluidState fluid = level.getFluidState(pos);
            if (fluid.is(FluidTags.LAVA) && pos.getY() + fluid.getHeight(level, pos) > box.minY) return true;
        }
        return false;
    }

    // ---- flags ----

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    public boolean isSilent() {
        return silent;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public boolean isSpectator() {
        return false;
    }

    public boolean isPickable() {
        return false;
    }

    public boolean isPushable() {
        return false;
    }

    /** Whether the client moves this entity itself (players riding it, for example). */
    public boolean isClientAuthoritative() {
        return false;
    }

    /** The client-side smoothing of server positions, if the entity has one. */
    public InterpolationHandler getInterpolation() {
        return null;
    }

    protected MovementEmission getMovementEmission() {
        return MovementEmission.ALL;
    }

    /** A player's right-click on this entity; plain entities pass. */
    public InteractionResult interact(Player player, InteractionHand hand, Vec3 location) {
        return InteractionResult.PASS;
    }

    // ---- damage and removal ----

    /** Damage on the server; plain entities take none. */
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        return false;
    }

    public boolean isRemoved() {
        return removalReason != null;
    }

    public boolean isAlive() {
        return !isRemoved();
    }

    /** Removes the entity: it leaves its vehicle and its passengers leave it. */
    public void remove(RemovalReason reason) {
        setRemoved(reason);
    }

    public void discard() {
        remove(RemovalReason.DISCARDED);
    }

    public void setRemoved(RemovalReason reason) {
        if (removalReason == null) removalReason = reason;
        ejectPassengers();
        if (isPassenger()) stopRiding();
    }

    /** Drops the stack as an item entity at the entity's feet; null when it could not be added. */
    public ItemEntity spawnAtLocation(ServerLevel level, ItemStack stack) {
        return spawnAtLocation(level, stack, 0.0F);
    }

    public ItemEntity spawnAtLocation(ServerLevel level, ItemStack stack, float yOffset) {
        if (stack.isEmpty()) return null;
        ItemEntity item = new ItemEntity(level, getX(), getY() + yOffset, getZ(), stack);
        item.setDefaultPickUpDelay();
        return level.addFreshEntity(item) ? item : null;
    }

    // ---- riding ----

    public boolean isPassenger() {
        return vehicle != null;
    }

    public Entity getVehicle() {
        return vehicle;
    }

    public List<Entity> getPassengers() {
        return List.copyOf(passengers);
    }

    public Entity getFirstPassenger() {
        return passengers.isEmpty() ? null : passengers.getFirst();
    }

    public boolean hasPassenger(Entity entity) {
        return passengers.contains(entity);
    }

    public boolean startRiding(Entity vehicle) {
        return startRiding(vehicle, false, true);
    }

    /**
     * Gets on the vehicle (leaving any other first). Unless forced, the rider must be able to
     * ride and the vehicle must take it.
     */
    public boolean startRiding(Entity vehicle, boolean force, boolean sendEventAndTriggers) {
        if (vehicle == this.vehicle || vehicle == this || vehicle.isRemoved()) return false;
        for (Entity v = vehicle; v != null; v = v.vehicle) if (v == this) return false;
        if (!force && (!canRide(vehicle) || !vehicle.canAddPassenger(this))) return false;
        if (isPassenger()) stopRiding();
        this.vehicle = vehicle;
        vehicle.addPassenger(this);
        return true;
    }

    protected boolean canRide(Entity vehicle) {
        return !isShiftKeyDown();
    }

    public void stopRiding() {
        removeVehicle();
    }

    public void removeVehicle() {
        if (vehicle != null) {
            Entity old = vehicle;
            vehicle = null;
            old.removePassenger(this);
        }
    }

    public void ejectPassengers() {
        for (Entity passenger : getPassengers()) passenger.stopRiding();
    }

    protected void addPassenger(Entity passenger) {
        if (passenger.getVehicle() != this) throw new IllegalStateException("Use startRiding to ride " + this);
        passengers.add(passenger);
    }

    protected void removePassenger(Entity passenger) {
        passengers.remove(passenger);
    }

    protected boolean canAddPassenger(Entity passenger) {
        return passengers.isEmpty();
    }

    /** Called after the passenger turned itself; vehicles may limit the turn. */
    public void onPassengerTurned(Entity passenger) {
    }

    public void positionRider(Entity passenger) {
        positionRider(passenger, Entity::setPos);
    }

    /** Puts the passenger so that its vehicle attachment point meets this entity's seat point. */
    protected void positionRider(Entity passenger, MoveFunction move) {
        if (!hasPassenger(passenger)) return;
        Vec3 seat = getPassengerRidingPosition(passenger);
        Vec3 attachment = passenger.getVehicleAttachmentPoint(this);
        move.accept(passenger, seat.x - attachment.x, seat.y - attachment.y, seat.z - attachment.z);
    }

    public Vec3 getPassengerRidingPosition(Entity passenger) {
        return position().add(getPassengerAttachmentPoint(passenger, dimensions, 1.0F));
    }

    /** The seat point relative to the entity's position: the top of its box by default. */
    protected Vec3 getPassengerAttachmentPoint(Entity passenger, EntityDimensions dimensions, float scale) {
        return new Vec3(0, dimensions.height() * scale, 0);
    }

    /** Where this entity touches a seat, relative to its feet (players 0.6 up). */
    public Vec3 getVehicleAttachmentPoint(Entity vehicle) {
        return new Vec3(0, type.getVehicleAttachmentY(), 0);
    }

    // ---- saving ----

    /** Writes position, motion, rotation, fire and UUID, then the entity's own data. */
    public void saveWithoutId(ValueOutput output) {
        // This layout differs from Minecraft's. Minecraft stores Pos and Motion as lists of three
        // doubles, yaw and pitch as a Rotation list, and the UUID as four ints.
        ValueOutput pos = output.child("Pos");
        pos.putDouble("X", getX());
        pos.putDouble("Y", getY());
        pos.putDouble("Z", getZ());
        ValueOutput motion = output.child("Motion");
        motion.putDouble("X", deltaMovement.x);
        motion.putDouble("Y", deltaMovement.y);
        motion.putDouble("Z", deltaMovement.z);
        output.putFloat("Yaw", getYRot());
        output.putFloat("Pitch", getXRot());
        output.putDouble("fall_distance", fallDistance);
        output.putInt("Fire", remainingFireTicks);
        output.putBoolean("OnGround", onGround);
        output.putBoolean("Silent", silent);
        output.putString("UUID", uuid.toString());
        addAdditionalSaveData(output);
    }

    /** Reads what saveWithoutId wrote. */
    public void load(ValueInput input) {
        ValueInput pos = input.childOrEmpty("Pos");
        setPos(pos.getDoubleOr("X", getX()), pos.getDoubleOr("Y", getY()), pos.getDoubleOr("Z", getZ()));
        ValueInput motion = input.childOrEmpty("Motion");
        setDeltaMovement(motion.getDoubleOr("X", 0), motion.getDoubleOr("Y", 0), motion.getDoubleOr("Z", 0));
        setYRot(input.getFloatOr("Yaw", 0));
        setXRot(input.getFloatOr("Pitch", 0));
        setOldPosAndRot();
        fallDistance = input.getDoubleOr("fall_distance", 0);
        remainingFireTicks = input.getIntOr("Fire", 0);
        onGround = input.getBooleanOr("OnGround", false);
        silent = input.getBooleanOr("Silent", false);
        input.getString("UUID").ifPresent(s -> uuid = UUID.fromString(s));
        readAdditionalSaveData(input);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[id=" + id + ", " + type + ", x=" + getX() + ", y=" + getY()
                + ", z=" + getZ() + (isRemoved() ? ", removed=" + removalReason : "") + "]";
    }

    @FunctionalInterface
    public interface MoveFunction {
        void accept(Entity entity, double x, double y, double z);
    }

    public enum MovementEmission {
        EVENTS(false, true), ALL(true, true);

        private final boolean sounds;
        private final boolean events;

        MovementEmission(boolean sounds, boolean events) {
            this.sounds = sounds;
            this.events = events;
        }

        public boolean emitsSounds() {
            return sounds;
        }

        public boolean emitsEvents() {
            return events;
        }
    }

    public enum RemovalReason {
        DISCARDED
    }
}
