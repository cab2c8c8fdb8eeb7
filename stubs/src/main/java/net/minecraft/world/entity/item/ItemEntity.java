// Stand-in for Minecraft's ItemEntity: a dropped item stack lying in the world; it falls and expires after five minutes.
package net.minecraft.world.entity.item;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

public class ItemEntity extends Entity {
    private static final EntityDataAccessor<ItemStack> DATA_ITEM =
            SynchedEntityData.defineId(ItemEntity.class, EntityDataSerializers.ITEM_STACK);
    private static final int LIFETIME = 6000;
    private int age;
    private int pickupDelay;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    /** An item at x, y, z with a small random sideways push and a little upwards motion. */
    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(level, x, y, z, stack, level.getRandom().nextDouble() * 0.2 - 0.1, 0.2,
                level.getRandom().nextDouble() * 0.2 - 0.1);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack, double dx, double dy, double dz) {
        this(EntityType.ITEM, level);
        setPos(x, y, z);
        setDeltaMovement(dx, dy, dz);
        setItem(stack);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_ITEM, ItemStack.EMPTY);
    }

    public ItemStack getItem() {
        return entityData.get(DATA_ITEM);
    }

    public void setItem(ItemStack stack) {
        entityData.set(DATA_ITEM, stack);
    }

    public void setDefaultPickUpDelay() {
        pickupDelay = 10;
    }

    public void setNoPickUpDelay() {
        pickupDelay = 0;
    }

    /** Falls 0.04 per tick (slowed by air), counts down the pickup delay and expires. */
    @Override
    public void tick() {
        // Only falls, slides and expires here; Minecraft's item entity also floats in water and
        // merges with nearby stacks.
        super.tick();
        if (getItem().isEmpty()) {
            discard();
            return;
        }
        if (pickupDelay > 0) pickupDelay--;
        setDeltaMovement(getDeltaMovement().add(0, -0.04, 0));
        move(MoverType.SELF, getDeltaMovement());
        Vec3 motion = getDeltaMovement();
        // Ground friction is a fixed 0.6 here; Minecraft uses the friction of the block below,
        // times 0.98.
        double horizontal = onGround() ? 0.6 * 0.98 : 0.98;
        setDeltaMovement(motion.x * horizontal, motion.y * 0.98, motion.z * horizontal);
        // Expires at 6000 ticks even for an age of -32768, which in Minecraft keeps the item
        // forever.
        if (!level().isClientSide() && ++age >= LIFETIME) discard();
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        // Writes no Health, Owner or Thrower, which Minecraft also saves.
        output.putShort("Age", (short) age);
        output.putShort("PickupDelay", (short) pickupDelay);
        if (!getItem().isEmpty()) output.store("Item", ItemStack.CODEC, getItem());
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        age = input.getShortOr("Age", (short) 0);
        pickupDelay = input.getShortOr("PickupDelay", (short) 0);
        setItem(input.read("Item", ItemStack.CODEC).orElse(ItemStack.EMPTY));
        if (getItem().isEmpty()) discard();
    }
}
