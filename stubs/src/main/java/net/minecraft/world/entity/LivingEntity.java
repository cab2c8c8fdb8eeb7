// Stand-in for Minecraft's LivingEntity: an entity with a body and head that turn on their own; steps up 0.6 blocks.
package net.minecraft.world.entity;

import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public abstract class LivingEntity extends Entity {
    public float yBodyRot;
    public float yHeadRot;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    /**
     * Saves and loads nothing in this stub, whereas Minecraft's LivingEntity stores health,
     * effects and attributes.
     */
    @Override
    protected void readAdditionalSaveData(ValueInput input) {
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
    }

    @Override
    public void setYBodyRot(float yBodyRot) {
        this.yBodyRot = yBodyRot;
    }

    @Override
    public void setYHeadRot(float yHeadRot) {
        this.yHeadRot = yHeadRot;
    }

    @Override
    public float getYHeadRot() {
        return yHeadRot;
    }

    /**
     * A fixed 0.6 here; Minecraft reads this from the step-height attribute, whose default is 0.6.
     */
    @Override
    public float maxUpStep() {
        return 0.6F;
    }

    @Override
    public boolean isPickable() {
        return !isRemoved();
    }

    @Override
    public boolean isPushable() {
        return isAlive() && !isSpectator();
    }
}
