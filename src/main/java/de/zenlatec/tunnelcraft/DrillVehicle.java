/*
 * Implements a rideable tunnel-boring entity. Each server tick turns the driver's last client
 * input into one of two actions. Plain driving pays fuel per tick. Drilling runs drillStep, which
 * commits a short destination, sweeps the cells ahead, evaporates liquids through evaporatePath
 * and hands the nearest solid face to mineBatch. A bore spans several ticks: mineBatch plans it
 * once, advances a counter while cargo space and fuel hold, and only on the last tick removes
 * blocks, fills cargo, pays fuel and wears the drill. One 170-slot container holds drill, fuel,
 * upgrades, cargo and light, and every change to it re-mirrors drill, light and swim state into
 * synced entity data for clients. The same save data serves world saves and packing the vehicle
 * into an item.
 */
package de.zenlatec.tunnelcraft;

import de.zenlatec.tunnelcraft.core.DrillFootprint;
import de.zenlatec.tunnelcraft.core.TrackMotion;
import de.zenlatec.tunnelcraft.core.TunnelGeometry;
import de.zenlatec.tunnelcraft.systems.CargoTransfer;
import de.zenlatec.tunnelcraft.systems.FuelRegistry;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.InterpolationHandler;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.ToolMaterial;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Rideable drilling vehicle. It bores tunnels in front of it, burns fuel from
 * its fuel slot and stores mined drops in its cargo slots.
 */
public final class DrillVehicle extends Entity {

    /** Machine slots: 0 drill, 1 fuel, 2..5 upgrades/modules. */
    public static final int EQUIPMENT = 6;
    /**
     * Upper bound of the cargo area, which occupies container indices 6 to 167; the usable count
     * comes from cargoSlots().
     */
    public static final int CARGO_MAX = 162;
    /** Extra equipment slots stored after the cargo area. */
    public static final int EXTRA_UPGRADE = EQUIPMENT + CARGO_MAX;
    /**
     * Index 169, the last slot of the 170-slot container. It is not in UPGRADE_SLOTS, so hasModule
     * and arrangeEquipment never touch it; syncDrillPresence reads it directly.
     */
    public static final int LIGHT_SLOT = EXTRA_UPGRADE + 1;
    /**
     * The five slots every module, engine and storage query scans. Their order decides where
     * arrangeEquipment places stacks that lose their own slot.
     */
    public static final List<Integer> UPGRADE_SLOTS = List.of(2, 3, 4, 5, EXTRA_UPGRADE);

    /**
     * Server-set drill switch, toggled by action 0. restorePacked always resets it to false, and
     * it is not part of the save data.
     */
    static final EntityDataAccessor<Boolean> DRILLING = SynchedEntityData.defineId(DrillVehicle.class, EntityDataSerializers.BOOLEAN);
    /** Mirrored presence/stats for the client. */
    static final EntityDataAccessor<Boolean> HAS_DRILL = SynchedEntityData.defineId(DrillVehicle.class, EntityDataSerializers.BOOLEAN);
    /**
     * 0 without a drill; otherwise 1, 2 or 3 as mapped from the drill's tier string in
     * syncDrillPresence.
     */
    static final EntityDataAccessor<Integer> DRILL_TIER = SynchedEntityData.defineId(DrillVehicle.class, EntityDataSerializers.INT);
    static final EntityDataAccessor<Boolean> DRILL_FOIL = SynchedEntityData.defineId(DrillVehicle.class, EntityDataSerializers.BOOLEAN);

    /**
     * Mirrors whether LIGHT_SLOT holds the light module. tick uses it to run
     * VehicleLighting.update every tick without a light and only on odd ticks with one.
     */
    public boolean hasLight() {
        return entityData.get(HAS_LIGHT);
    }
    static final EntityDataAccessor<Boolean> HAS_LIGHT = SynchedEntityData.defineId(DrillVehicle.class, EntityDataSerializers.BOOLEAN);
    static final EntityDataAccessor<Boolean> HAS_SWIM = SynchedEntityData.defineId(DrillVehicle.class, EntityDataSerializers.BOOLEAN);
    /**
     * Bit mask of the SOUND_* flags. It is zeroed at the start of each server tick and rebuilt
     * after the driver's input is handled.
     */
    static final EntityDataAccessor<Integer> WORK_SOUND = SynchedEntityData.defineId(DrillVehicle.class, EntityDataSerializers.INT);
    /**
     * The flags are distinct bits so they can be OR-ed: driving with the drill on while cutting
     * gives 1 | 2 | 4 = 7.
     */
    public static final int SOUND_ENGINE = 1;
    public static final int SOUND_DRILL = 2;
    public static final int SOUND_CUTTING = 4;

    public int workSound() {
        return entityData.get(WORK_SOUND);
    }
    static final EntityDataAccessor<Boolean> DYNAMIC_LIGHT = SynchedEntityData.defineId(DrillVehicle.class, EntityDataSerializers.BOOLEAN);
    /**
     * Set by mineBatch on each tick that advances a bore and cleared at the start of every server
     * tick. It feeds both the engine and the cutting sound bits.
     */
    private boolean workingSound;
    /**
     * Afloat state of the previous tick. A change between floating and grounded drops the
     * committed path and the bore.
     */
    private boolean wasFloating;

    public boolean dynamicLighting() {
        return entityData.get(DYNAMIC_LIGHT);
    }

    void setDynamicLighting(boolean dynamic) {
        entityData.set(DYNAMIC_LIGHT, dynamic);
    }

    /**
     * Kept within -1..1 by action() and readAdditionalSaveData; mode() turns its sign into the up,
     * down or straight label.
     */
    static final EntityDataAccessor<Integer> SLOPE = SynchedEntityData.defineId(DrillVehicle.class, EntityDataSerializers.INT);
    /**
     * The HUD_* values are written every 5 server ticks by syncDashboard and read back as one
     * Dashboard record.
     */
    static final EntityDataAccessor<Integer> HUD_DRILL_LEFT = SynchedEntityData.defineId(DrillVehicle.class, EntityDataSerializers.INT);
    static final EntityDataAccessor<Integer> HUD_DRILL_MAX = SynchedEntityData.defineId(DrillVehicle.class, EntityDataSerializers.INT);
    static final EntityDataAccessor<Integer> HUD_FUEL_COUNT = SynchedEntityData.defineId(DrillVehicle.class, EntityDataSerializers.INT);
    static final EntityDataAccessor<Integer> HUD_FUEL_MAX = SynchedEntityData.defineId(DrillVehicle.class, EntityDataSerializers.INT);
    static final EntityDataAccessor<Integer> HUD_FUEL_CHARGE = SynchedEntityData.defineId(DrillVehicle.class, EntityDataSerializers.INT);
    static final EntityDataAccessor<Integer> HUD_CARGO_USED = SynchedEntityData.defineId(DrillVehicle.class, EntityDataSerializers.INT);
    static final EntityDataAccessor<Integer> HUD_CARGO_MAX = SynchedEntityData.defineId(DrillVehicle.class, EntityDataSerializers.INT);
    static final EntityDataAccessor<Boolean> LARGE_DRILL = SynchedEntityData.defineId(DrillVehicle.class, EntityDataSerializers.BOOLEAN);

    public boolean largeDrill() {
        return entityData.get(LARGE_DRILL);
    }

    public DrillVehicle(EntityType<? extends DrillVehicle> type, Level level) {
        super(type, level);
    }

    /**
     * Holds 6 equipment slots, 162 cargo slots and the two trailing slots (168 and 169).
     * Overriding setChanged re-syncs the drill, light and swim flags as soon as the contents
     * change, not only on the next tick.
     */
    public final SimpleContainer storage = new SimpleContainer(EQUIPMENT + CARGO_MAX + 2) {
        @Override
        public void setChanged() {
            super.setChanged();
            syncDrillPresence();
        }
    };
    /**
     * Only driven on the client side of tick, because the server is authoritative for movement.
     */
    private final InterpolationHandler interpolation = new InterpolationHandler(this);
    /**
     * Updated on the client each tick from position and yaw.
     */
    public final TrackMotion trackMotion = new TrackMotion();
    /**
     * Whole fuel units on hand. loadFuel adds an item's burn time and payFuel subtracts charges.
     * The value is saved, and it is clamped to at least zero on load.
     */
    public int fuel;
    private boolean collectDrops = true;
    /** Fractional fuel carried over between charges. */
    private double fuelCredit;
    /** Fractional bore duration carried over between completed bores. */
    private double boreTimeCredit;
    /** Engine tier the active bore was planned with; a change restarts the bore. */
    private int boreEngineTier;

    /** Whether mined drops go into the cargo slots; otherwise they are dropped in the world. */
    public boolean collectsDrops() {
        return collectDrops;
    }

    void setCollectDrops(boolean collectDrops) {
        this.collectDrops = collectDrops;
    }

    /** State of the multi-block bore in progress. */
    private List<BlockPos> borePositions = List.of();
    /**
     * Parallel to borePositions: the state each position had when the bore was planned. Any
     * difference on a later tick replans the bore.
     */
    private List<BlockState> boreStates = List.of();
    /**
     * Copy of the drill taken at planning time. Compared with ItemStack.matches, so a durability
     * change also restarts the bore unless evaporatePath refreshes this copy.
     */
    private ItemStack boreTool = ItemStack.EMPTY;
    private int boreProgress;
    /** One captured drop list per ordered boreStates/borePositions entry. */
    private List<List<ItemStack>> boreLoot;
    /** Ticks needed to finish the active bore. */
    private int boreDuration;
    /** Time credit applied once the active bore completes. */
    private double boreNextTimeCredit;
    /** Void filter captured when the bore was planned. */
    private Set<String> boreFilter = Set.of();
    private boolean boreVoidAll;
    /** Per bore cell: whether the experience of this block is voided. */
    private List<Boolean> boreVoidExperience = List.of();

    /**
     * Committed target point of the current step; null makes drillStep plan a new one. Almost
     * every interruption resets it.
     */
    private Vec3 destination;
    /**
     * Counts completed arrivals at a committed destination; saved and loaded with the vehicle.
     */
    private int stepCount;
    /**
     * Starts at -100 so the first driver action always passes the three-tick throttle in action().
     */
    private long lastAction = -100L;
    /**
     * Translation key shown after the driving message; an empty string hides it.
     */
    private String status = "status.tunnelcraft.ready";
    /** Seat height above the vehicle origin. */
    public static final double DRIVER_SEAT_HEIGHT = 0.95;

    /** Vehicle yaw last applied to the passenger's rotation. */
    private float passengerVehicleYaw;

    @Override
    protected Vec3 getPassengerAttachmentPoint(
            Entity passenger, EntityDimensions dimensions, float scale) {
        // The seat sits 0.95 above the origin and 1/16 block toward the hull's front, rotated by
        // the yaw so it follows the heading.
        return new Vec3(0, DRIVER_SEAT_HEIGHT, 0.0625)
                .yRot((float)Math.toRadians(-getYRot()));
    }

    @Override
    protected void addPassenger(Entity passenger) {
        // Records the mount-time yaw as the baseline, so the first positionRider call sees a zero
        // turn delta. The rider then faces the hull.
        super.addPassenger(passenger);
        passengerVehicleYaw = getYRot();
        passenger.setYRot(getYRot());
        passenger.yRotO = getYRot();
        alignDriver(passenger);
    }

    @Override
    protected void positionRider(Entity entity, Entity.MoveFunction move) {
        super.positionRider(entity, move);
        // The hull's turn since the last call is added to both the rider's yaw and yRotO, so the
        // view turns with the vehicle. For example, a hull going from yaw 10 to 7 moves a rider at
        // 40 to 37.
        float vehicleDelta = Mth.wrapDegrees(getYRot() - passengerVehicleYaw);
        passengerVehicleYaw = getYRot();
        entity.setYRot(entity.getYRot() + vehicleDelta);
        entity.yRotO += vehicleDelta;
        alignDriver(entity);
    }

    /**
     * The body always faces the hull, while the view is limited to 105 degrees either side. For
     * example, with hull yaw 0 and rider yaw 150, relative is 150, clamped to 105, so 45 degrees
     * are taken off both yaw and yRotO. wrapDegrees makes a rider at 350 count as -10.
     */
    private void alignDriver(Entity passenger) {
        passenger.setYBodyRot(getYRot());
        float relative = Mth.wrapDegrees(passenger.getYRot() - getYRot());
        float corrected = Mth.clamp(relative, -105F, 105F);
        if (corrected != relative) {
            float delta = corrected - relative;
            passenger.setYRot(passenger.getYRot() + delta);
            passenger.yRotO += delta;
        }
        passenger.setYHeadRot(passenger.getYRot());
    }

    /** Keeps the driver's view within the allowed angle after the driver turns. */
    public void onPassengerTurned(Entity passenger) {
        alignDriver(passenger);
    }

    @Override
    protected boolean canAddPassenger(Entity passenger) {
        // Only a single rider is allowed, and only players.
        return getPassengers().isEmpty() && passenger instanceof Player;
    }

    /**
     * Only the server acts on the click, but SUCCESS is returned on both sides. It is also
     * returned when nothing happened, such as a non-sneaking click on an occupied vehicle.
     */
    public InteractionResult interact(Player player, InteractionHand hand, Vec3 hit) {
        if (!level().isClientSide()) {
            // Sneaking opens the machine; otherwise an empty vehicle is boarded.
            if (player.isShiftKeyDown()) open(player);
            else if (getPassengers().isEmpty()) player.startRiding(this);
        }
        return InteractionResult.SUCCESS;
    }

    public void open(Player player) {
        // Drops the committed path and the bore and sorts the equipment before the menu shows the
        // slots. tick also suspends input while a VehicleMenu is open.
        destination = null;
        clearMining();
        arrangeEquipment();
        player.openMenu(new SimpleMenuProvider((id, inventory, who) -> new VehicleMenu(id, inventory, this),
                Component.literal("TunnelCraft")));
    }

    /** Driver actions: 0 toggles the drill, 1 and 2 change the slope, 3 opens the menu. */
    public void action(Player player, int action) {
        // Accepts only the current driver, actions 0 to 3, and at most one action per three game
        // ticks; a rejected call sends no message.
        if (getFirstPassenger() != player || action < 0 || action > 3
                || level().getGameTime() - lastAction < 3L) return;
        lastAction = level().getGameTime();
        switch (action) {
            // Toggling the drill, or changing the slope, resets the path and the bore, because
            // both were planned for the old setting. The slope saturates: raising it at 1 keeps 1.
            case 0 -> { entityData.set(DRILLING, !drilling()); destination = null; clearMining(); }
            case 1 -> { entityData.set(SLOPE, Math.min(1, slope() + 1)); destination = null; clearMining(); }
            case 2 -> { entityData.set(SLOPE, Math.max(-1, slope() - 1)); destination = null; clearMining(); }
            case 3 -> open(player);
            default -> { }
        }
        // Sent after every accepted action, including opening the menu.
        player.sendOverlayMessage(Component.translatable("message.tunnelcraft.action", drillState(), mode()));
    }

    @Override
    public boolean isPickable() {
        return true;
    }

    @Override
    protected Entity.MovementEmission getMovementEmission() {
        return Entity.MovementEmission.EVENTS;
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    public boolean isClientAuthoritative() {
        // The server moves the vehicle; clients only interpolate toward the positions it sends.
        return false;
    }

    @Override
    public InterpolationHandler getInterpolation() {
        return interpolation;
    }

    @Override
    public float maxUpStep() {
        // Allows stepping up one full block.
        return 1.05F;
    }

    String debugStatus() {
        return status;
    }

    /**
     * Every accessor used by this class is given its default here. Until the server syncs, a
     * client sees no drill, no modules, slope 0 and an empty HUD.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder b) {
        b.define(DRILLING, false);
        b.define(HAS_DRILL, false);
        b.define(DRILL_TIER, 0);
        b.define(DRILL_FOIL, false);
        b.define(SLOPE, 0);
        b.define(HAS_SWIM, false);
        b.define(HAS_LIGHT, false);
        b.define(WORK_SOUND, 0);
        b.define(DYNAMIC_LIGHT, false);
        b.define(HUD_DRILL_LEFT, 0);
        b.define(HUD_DRILL_MAX, 0);
        b.define(HUD_FUEL_COUNT, 0);
        b.define(HUD_FUEL_MAX, 0);
        b.define(HUD_FUEL_CHARGE, 0);
        b.define(HUD_CARGO_USED, 0);
        b.define(HUD_CARGO_MAX, 0);
        b.define(LARGE_DRILL, false);
    }

    public int drillTier() {
        return entityData.get(DRILL_TIER);
    }

    public boolean drillFoil() {
        return entityData.get(DRILL_FOIL);

    }

    public boolean hasDrill() {
        return entityData.get(HAS_DRILL);
    }

    /**
     * Server-only mirror of the container state, run every tick, on every container change and
     * after restorePacked. Light presence comes only from LIGHT_SLOT, and swim presence from the
     * upgrade slots. A drill tier string of "diamond" maps to 2, "netherite" to 3 and anything
     * else to 1.
     */
    private void syncDrillPresence() {
        if (level().isClientSide()) return;
        entityData.set(HAS_LIGHT, storage.getItem(LIGHT_SLOT)
                .is(TunnelCraft.LIGHT_MODULE.get()));
        entityData.set(HAS_SWIM, hasModule(TunnelCraft.SWIM_MODULE.get()));
        ItemStack s = storage.getItem(0);
        boolean present = !s.isEmpty() && s.getItem() instanceof DrillItem;
        entityData.set(HAS_DRILL, present);
        entityData.set(LARGE_DRILL, present && ((DrillItem)s.getItem()).large);
        int tier = !present ? 0 : switch (
            ((DrillItem)s.getItem()).tier) {
            case "diamond" -> 2; case "netherite" -> 3; default -> 1; };
        entityData.set(DRILL_TIER, tier);
        entityData.set(DRILL_FOIL, present && s.hasFoil()); }
    @Override public boolean fireImmune() {
        // A fitted swim module makes the vehicle fire immune on top of the base rule.
        return entityData.get(HAS_SWIM) || super.fireImmune();
    }
    public boolean drilling() {
        return entityData.get(DRILLING);
    }

    public int slope() {
        return entityData.get(SLOPE);
    }

    public int upgrades() {
        // -1 matches no slot, so every installed storage is counted.
        return storageUnitsExcept(-1);
    }

    /** Installed storage units, ignoring one slot, capped by the config. */
    private int storageUnitsExcept(int ignoredSlot) {
        // Tier-1 units and larger modules are not added together; the larger figure wins. For
        // example, two tier-1 storages and a 4-unit module give max(2, 4) = 4, which a configured
        // cap of 3 reduces to 3.
        int legacyUpgrades = 0;
        int largestModule = 0;
        for (int slot : UPGRADE_SLOTS) {
            if (slot == ignoredSlot) continue;
            if (storage.getItem(slot).getItem() instanceof StorageItem installed) {
                // Tier 1 storage counts one unit each; higher tiers bring their own unit count.
                if (installed.tier == 1) legacyUpgrades++;
                else largestModule = Math.max(largestModule, installed.units);
            }
        }
        int installed = Math.max(legacyUpgrades, largestModule);
        return Math.min(installed, TunnelConfig.MAX_UPGRADES.get());
    }

    public boolean hasModule(Item module) {
        // Compares by item only, over the five upgrade slots; the light slot is never checked
        // here.
        for (int slot : UPGRADE_SLOTS) {
            if (storage.getItem(slot).is(module)) {
                return true;
            }
        }
        return false;
    }

    /** Merged blacklist of all installed void modules; an empty result keeps drops. */
    public Set<String> voidFilter() {
        // Collects the filters of every void module into one immutable set. mineBatch compares it
        // with boreFilter to notice a filter change mid-bore.
        Set<String> filter = new HashSet<>();
        for (int slot : UPGRADE_SLOTS) {
            if (storage.getItem(slot).is(TunnelCraft.VOID_MODULE.get())) {
                filter.addAll(ModuleItem.filters(storage.getItem(slot)));
            }
        }
        return Set.copyOf(filter);
    }

    /** True if any installed void module voids every drop. */
    public boolean voidAll() {
        for (int slot : UPGRADE_SLOTS) {
            if (storage.getItem(slot).is(TunnelCraft.VOID_MODULE.get()) &&
                ModuleItem.voidAll(storage.getItem(slot))) return true;
        }
        return false;
    }

    /** Equipment slot the stack belongs in, or -1 if it is no equipment. */
    public static int equipmentSlot(ItemStack stack) {
        if (stack.getItem() instanceof EngineItem) return 2;
        if (stack.getItem() instanceof StorageItem) return 3;
        if (stack.is(TunnelCraft.VOID_MODULE.get())) return 4;
        if (stack.is(TunnelCraft.SWIM_MODULE.get())) return 5;
        if (stack.is(TunnelCraft.FLUID_MODULE.get())) return EXTRA_UPGRADE;
        if (BuiltInRegistries.ITEM.getKey(stack.getItem()).equals(
                TunnelCraft.id("light_module"))) return LIGHT_SLOT;
        return -1;
    }

    public static boolean fitsEquipment(ItemStack stack, int slot) {
        // Empty stacks never fit, even though an empty stack gets -1 like any non-equipment.
        return !stack.isEmpty() && equipmentSlot(stack) == slot;
    }

    /**
     * Moves each equipment stack into its own slot; stacks without a free
     * matching slot fill the remaining upgrade slots instead of being dropped.
     */
    void arrangeEquipment() {
        // First pass: each stack claims its own slot if that slot is an upgrade slot not yet
        // taken. The light module targets 169, which is outside UPGRADE_SLOTS, so it becomes a
        // conflict here. Second pass: conflicts take the first free upgrade slot in list order. At
        // most five stacks compete for five slots, so each conflict finds one. For example, a
        // storage in 2 and an engine in 4 end up in 3 and 2.
        LinkedHashMap<Integer,ItemStack> assigned =
            new LinkedHashMap<>();
        List<ItemStack> conflicts = new ArrayList<>();
        for (int slot : UPGRADE_SLOTS) {
            ItemStack stack = storage.getItem(slot);
            if (stack.isEmpty()) continue;
            int target = equipmentSlot(stack);
            if (UPGRADE_SLOTS.contains(target) && !assigned.containsKey(target)) {
                assigned.put(target, stack);
            } else conflicts.add(stack);
        }
        for (ItemStack conflict : conflicts) for (int slot : UPGRADE_SLOTS) {
            if (!assigned.containsKey(slot)) { assigned.put(slot, conflict); break; }
        }
        // Writes all five slots, emptying those that received no stack.
        for (int slot : UPGRADE_SLOTS)
            storage.setItem(slot, assigned.getOrDefault(slot, ItemStack.EMPTY));
    }

    /**
     * Storage is rejected when the config allows no upgrades, when another
     * storage is installed, or when the occupied cargo would not fit.
     */
    public boolean canInstallUpgrade(ItemStack stack, int slot) {
        // The slot argument is the slot being filled. It is skipped in the uniqueness checks, so
        // swapping the stack in that same slot is allowed. For storage, the capacity is recomputed
        // with the new unit count, capped by the config, and the install is refused if the highest
        // occupied cargo slot lies beyond it.
        if (stack.getItem() instanceof StorageItem storageUnit) {
            if (TunnelConfig.MAX_UPGRADES.get() == 0) return false;
            for (int other : UPGRADE_SLOTS) {
                if (other != slot && storage.getItem(other).getItem() instanceof StorageItem) {
                    return false;
                }
            }
            int wouldHave = TunnelGeometry.slots(TunnelConfig.BASE_SLOTS.get(),
                TunnelConfig.UPGRADE_SLOTS.get(), Math.min(storageUnit.units,
                TunnelConfig.MAX_UPGRADES.get()), CARGO_MAX);
            return occupiedTail() <= wouldHave;
        }
        if (stack.getItem() instanceof EngineItem) {
            for (int other : UPGRADE_SLOTS) {
                if (other != slot && storage.getItem(other).getItem() instanceof EngineItem) return false;
            }
            return true;
        }
        // Anything that is not an engine, storage or module, such as a drill or fuel, is rejected.
        if (!(stack.getItem() instanceof ModuleItem)) return false;
        // Only one copy of each module may be installed.
        for (int other : UPGRADE_SLOTS) {
            if (other != slot && storage.getItem(other).is(stack.getItem())) return false;
        }
        return true;
    }

    private boolean canClearFluid(FluidState fluid) {
        // && binds tighter than ||: no fluid always passes, water or lava pass only with the fluid
        // module, and every other fluid fails.
        return fluid.isEmpty() || hasModule(TunnelCraft.FLUID_MODULE.get())
                && (fluid.is(FluidTags.WATER) || fluid.is(FluidTags.LAVA));
    }

    private boolean discardDrops(BlockState state, Set<String> filter) {
        // Liquid blocks never yield drops. Otherwise the block's registry id string is looked up
        // in the void filter.
        return state.getBlock() instanceof LiquidBlock
                || filter.contains(BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString());
    }

    static List<ItemStack> filterDrops(List<ItemStack> drops, Set<String> filter) {
        // Removes only block items whose block id is in the filter; other items are always kept.
        // Stream.toList returns an unmodifiable list.
        return drops.stream().filter(stack ->
                !(stack.getItem() instanceof BlockItem item &&
                        filter.contains(BuiltInRegistries.BLOCK.getKey(item.getBlock()).toString())))
                .toList();
    }

    public int cargoSlots() {
        // Capacity from the configured base and per-upgrade slot counts and the installed units,
        // passed to TunnelGeometry.slots together with CARGO_MAX.
        return TunnelGeometry.slots(TunnelConfig.BASE_SLOTS.get(),
            TunnelConfig.UPGRADE_SLOTS.get(), upgrades(), CARGO_MAX);
    }

    /** One-past-the-highest occupied tail slot; zero for an empty tail. */
    public int occupiedTail() {
        // Scans from the end, so gaps below the last filled slot still count. With only cargo
        // index 9 (container slot 15) filled, the result is 10.
        for (int current = CARGO_MAX - 1; current >= 0; current--) {
            if (!storage.getItem(EQUIPMENT + current).isEmpty()) return current + 1;
        }
        return 0;
    }

    /** Whether the occupied cargo still fits without the storage in this slot. */
    public boolean canRemoveUpgrade(int slot) {
        // Recomputes the capacity as if the storage in this slot were gone and compares it with
        // the occupied tail.
        return occupiedTail() <= TunnelGeometry.slots(TunnelConfig.BASE_SLOTS.get(),
            TunnelConfig.UPGRADE_SLOTS.get(), storageUnitsExcept(slot), CARGO_MAX);
    }

    /** Checks every installed storage against the occupied cargo. */
    public boolean canRemoveUpgrade() {
        // Fails if any installed storage could not be removed on its own.
        for (int slot : UPGRADE_SLOTS) {
            if (storage.getItem(slot).getItem() instanceof StorageItem && !canRemoveUpgrade(slot)) {
                return false;
            }
        }
        return true;
    }

    /** Cargo slots to show: at least every occupied one. */
    public int visibleCargoSlots() {
        return Math.max(cargoSlots(), occupiedTail());
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Only a sneaking player hitting an empty vehicle packs it. Every other hit returns false,
        // so the vehicle takes no damage.
        if (isRemoved()) {
            return false;
        }
        if (source.getEntity() instanceof Player player
                && player.isShiftKeyDown() && getPassengers().isEmpty()) {
            // Close open menus on this vehicle before packing it.
            for (ServerPlayer viewer : level.players()) {
                if (viewer.containerMenu instanceof VehicleMenu menu && menu.machine == storage) {
                    viewer.closeContainer();
                }
            }
            ItemStack packed = packedItem();
            if (!player.getInventory().add(packed)) {
                ItemEntity drop = spawnAtLocation(level, packed);
                // If the item fits nowhere and cannot be spawned, the vehicle stays with its
                // contents.
                if (drop == null) {
                    return false;
                }
                drop.setNoPickUpDelay();
            }
            // After packing, the contents live only in the item; clearing them before discard
            // keeps them from being duplicated.
            storage.clearContent();
            discard();
            return true;
        }
        return false;
    }

    /** Packs the vehicle's saved state into the CUSTOM_DATA of a vehicle item. */
    ItemStack packedItem() {
        // Uses the same save data as the world save, with registry access so stacks can be
        // encoded. It is stored under "TunnelCraftVehicle" in the item's custom data.
        TagValueOutput output = TagValueOutput.createWithContext(
                ProblemReporter.DISCARDING, level().registryAccess());
        addAdditionalSaveData(output);
        ItemStack stack = new ItemStack(TunnelCraft.VEHICLE_ITEM.get());
        CustomData.update(DataComponents.CUSTOM_DATA, stack,
                tag -> tag.put("TunnelCraftVehicle", output.buildResult()));
        return stack;
    }

    /** Restores the state packed by packedItem(). */
    void restorePacked(ItemStack stack) {
        // A missing tag leaves the defaults in place. The drill is always switched off and the
        // synced flags are refreshed afterwards.
        CustomData custom = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag tag = custom.copyTag();
        tag.getCompound("TunnelCraftVehicle").ifPresent(data -> readAdditionalSaveData(TagValueInput.create(
                ProblemReporter.DISCARDING, level().registryAccess(), data)));
        entityData.set(DRILLING, false);
        syncDrillPresence();
    }

    private Component drillState() {
        return Component.translatable(drilling() ? "state.tunnelcraft.on" : "state.tunnelcraft.off");
    }

    Component drivingMessage() {
        MutableComponent message =
                Component.translatable("message.tunnelcraft.driving", drillState(), mode());
        // The status is appended after a middle-dot separator only when a status key is set.
        if (!status.isEmpty()) {
            message.append(" \u00b7 ").append(Component.translatable(status));
        }
        return message;
    }

    public int burnTime(ItemStack stack) {
        // A value of zero or less means the stack is not usable fuel, which the callers treat as
        // no fuel.
        return FuelRegistry.burnTime(stack, level());
    }

    /** Burns one fuel item from the fuel slot when the charge does not cover the amount. */
    private boolean loadFuel(int amount) {
        if (amount <= 0) return true;
        if (fuel < amount) {
            ItemStack reserve = storage.getItem(1);
            int burn = burnTime(reserve);
            if (burn <= 0) { status = "status.tunnelcraft.fuel_empty"; return false; }
            ItemStackTemplate template = reserve.getCraftingRemainder();
            // A null template means the fuel has no remainder.
            ItemStack remainder = template == null ? ItemStack.EMPTY : template.create();
            // Fuel with a remainder needs the fuel slot to itself.
            if (!remainder.isEmpty() && reserve.getCount() > 1) {
                status = "status.tunnelcraft.single_fuel"; return false;
            }
            reserve.shrink(1);
            // The remainder only goes into the slot once the fuel stack is used up.
            if (reserve.isEmpty()) storage.setItem(1, remainder);
            fuel = (int)Math.min(Integer.MAX_VALUE, (long)fuel + burn);
        }
        if (fuel < amount) { status = "status.tunnelcraft.fuel_loading"; return false; }
        return true;
    }

    int engineTier() {
        // Highest tier among installed engines; 0 when none is fitted, which the multipliers below
        // map to 1.0.
        int tier = 0;
        for (int slot : UPGRADE_SLOTS) {
            if (storage.getItem(slot).getItem() instanceof EngineItem engine) tier = Math.max(tier, engine.tier);
        }
        return tier;
    }

    double engineDriveMultiplier() {
        int tier = engineTier();
        return tier == 0 ? 1.0 : TunnelConfig.ENGINES.get(tier).drive().get();
    }

    double engineBoreMultiplier() {
        int tier = engineTier();
        return tier == 0 ? 1.0 : TunnelConfig.ENGINES.get(tier).bore().get();
    }

    double engineFuelMultiplier() {
        int tier = engineTier();
        return tier == 0 ? 1.0 : TunnelConfig.ENGINES.get(tier).fuel().get();
    }

    double boringTravelSpeed() {
        // Speed used while boring; the idle multiplier is left out here.
        return TunnelConfig.SPEED.get() * engineDriveMultiplier();
    }

    double travelSpeed() {
        // Without the drill on, the configured idle multiplier scales the speed.
        return boringTravelSpeed() * (drilling() ? 1.0 : TunnelConfig.IDLE_SPEED_MULTIPLIER.get());
    }

    /** Whole fuel units due for the base cost after applying the engine multiplier and credit. */
    int fuelCharge(int base) {
        // For example, base 10 and multiplier 0.75 give 7.5; with no credit, the charge is
        // ceil(7.5) = 8. Subtracting 1e-9 stops an exact product such as 7.0 from rounding up to 8
        // through floating error. The result is never negative.
        return Math.max(0, (int)Math.ceil(base * engineFuelMultiplier() - fuelCredit - 1e-9));
    }

    void payFuel(int base) {
        int charge = fuelCharge(base);
        fuel -= charge;
        // The overpayment becomes credit: charging 8 for 7.5 leaves 0.5, so the next 7.5 costs
        // ceil(7.0) = 7 and the credit returns to 0. Clamping below 1 means a credit never covers
        // a whole unit.
        fuelCredit = Math.clamp(fuelCredit + charge - base * engineFuelMultiplier(), 0.0, 0.999999999);
    }

    int miningDuration() {
        return boreDuration;
    }

    private boolean consumeFuel(int amount) {
        // Both calls compute the charge with the same credit, so loadFuel secures exactly what
        // payFuel then takes.
        if (!loadFuel(fuelCharge(amount))) return false;
        payFuel(amount);
        return true;
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide()) {
            // The client only interpolates and updates track motion; everything below runs on the
            // server.
            interpolation.interpolate();
            trackMotion.update(getX(), getZ(), getYRot());
            return;
        }
        workingSound = false;
        entityData.set(WORK_SOUND, 0);
        double previousX = getX(), previousZ = getZ();
        float previousYaw = getYRot();
        syncDrillPresence();
        // The HUD figures are refreshed every 5 ticks.
        if (tickCount % 5 == 0) {
            syncDashboard();
        }
        if (!hasLight() || tickCount % 2 == 1) {
            VehicleLighting.update(this);
        }
        // Floating means swimSurface found a surface; switching between floating and grounded
        // cancels the path and the bore.
        boolean floating = Double.isFinite(swimSurface());
        if (floating != wasFloating) {
            destination = null;
            clearMining();
            wasFloating = floating;
        }

        // An open machine menu suspends driving input.
        if (getFirstPassenger() instanceof ServerPlayer player &&
            !(player.containerMenu instanceof VehicleMenu)) {
            var input = player.getLastClientInput();
            // forward and strafe are each -1, 0 or 1; a positive strafe (left) lowers the yaw by 3
            // degrees per tick.
            int forward = (input.forward() ? 1 : 0) - (input.backward() ? 1 : 0);
            int strafe = (input.left() ? 1 : 0) - (input.right() ? 1 : 0);
            // Drilling needs forward held. Releasing it falls into the driving branch, which
            // clears the bore and discards its progress.
            if (drilling() && forward > 0) {
                // Turning retargets the remaining committed path.
                if (strafe != 0) {
                    setYRot(getYRot() - strafe * 3f);
                    if (destination != null) {
                        // Keeps the remaining horizontal distance and the target height, but
                        // measures the distance from the current position along the new heading.
                        // At yaw 90, sin is 1 and cos is 0, so 2 blocks left becomes a target 2
                        // blocks toward -x.
                        double left = Math.hypot(destination.x - getX(), destination.z - getZ());
                        double yaw = Math.toRadians(getYRot());
                        destination = new Vec3(getX() - Math.sin(yaw) * left, destination.y,
                                getZ() + Math.cos(yaw) * left);
                    }
                }
                drillStep(player);
                // Afloat, keep holding the waterline while drilling.
                if (floating) gravity();
            } else {
                destination = null;
                clearMining();
                if (forward != 0 || strafe != 0) {
                    // Fuel is charged every tick that input is held, even when the move is then
                    // blocked. Without fuel, the vehicle neither moves nor turns.
                    if (consumeFuel(TunnelConfig.DRIVE_FUEL.get())) {
                        setYRot(getYRot() - strafe * 3f);
                        double v = forward * travelSpeed();
                        double yaw = Math.toRadians(getYRot());
                        var delta = new Vec3(-Math.sin(yaw) * v, 0, Math.cos(yaw) * v);
                        // Near the surface, the vehicle counts as grounded only for the duration
                        // of this move; the flag is cleared afterwards, so gravity keeps easing it
                        // toward the waterline.
                        if (floating && getY() >= swimSurface() - 0.18) setOnGround(true);
                        move(MoverType.SELF, delta); if (floating) setOnGround(false);
                        status = floating ? "status.tunnelcraft.swimming"
                                : "status.tunnelcraft.driving";
                    }
                }
                // Runs every driving tick, so the vehicle falls or floats even while standing
                // still.
                gravity();
            }
            // Engine runs while moving, turning or cutting; the drill sound
            // follows the drill switch, the cutting sound active mining.
            boolean moved = Math.hypot(getX() - previousX, getZ() - previousZ) > 0.001;
            boolean turned = Math.abs(Mth.wrapDegrees(getYRot() - previousYaw)) > 0.1f;
            entityData.set(WORK_SOUND,
                    ((moved || turned || workingSound) ? SOUND_ENGINE : 0)
                            | (drilling() && hasDrill() ? SOUND_DRILL : 0)
                            | (workingSound ? SOUND_CUTTING : 0));

            // Every 20 ticks. The index (tickCount / 40) % (warnings + 1) holds each entry for two
            // updates: with two warnings, ticks 40 and 60 show the first, 80 and 100 the second,
            // and 120 the driving message.
            if (tickCount % 20 == 0) {
                // Rotate between the driving message and one warning at a time.
                List<Component> warnings = dashboardWarnings();
                Component line = drivingMessage();
                int shown = warnings.isEmpty() ? 0 : (tickCount / 40) % (warnings.size() + 1);
                if (shown > 0) line = Component.translatable(
                        "message.tunnelcraft.warning", warnings.get(shown - 1));
                // line is typed as Component, so copy() is needed to get a MutableComponent that
                // accepts withStyle.
                player.sendOverlayMessage(line.copy().withStyle(
                        shown == 0 ? ChatFormatting.WHITE : ChatFormatting.GOLD));
            }
        } else {
            // Without an active driver, any path and bore are dropped and horizontal motion stops,
            // but falling and floating still apply.
            destination = null; clearMining();
            setDeltaMovement(0, 0, 0);
            gravity();
        }
    }

    /** Highest water or lava surface around the hull with a swim module installed; NaN otherwise. */
    double swimSurface() {
        // Scans the blocks under the hull footprint, shrunk by 0.05, from floor(y - 0.3) to
        // floor(y + 0.35). Unloaded positions are skipped. A water or lava liquid block counts
        // only if its top lies no more than 0.22 below the vehicle's y. NaN instead of negative
        // infinity lets callers test with isFinite.
        if (!hasModule(TunnelCraft.SWIM_MODULE.get())) return Double.NaN;
        AABB box = getBoundingBox().deflate(0.05);
        double best = Double.NEGATIVE_INFINITY;
        for (int x = Mth.floor(box.minX); x <= Mth.floor(box.maxX); x++)
            for (int z = Mth.floor(box.minZ); z <= Mth.floor(box.maxZ); z++)
                for (int y = Mth.floor(getY() - .3); y <= Mth.floor(getY() + .35); y++) {
                    BlockPos p = new BlockPos(x, y, z);
                    if (!level().hasChunkAt(p)) continue;
                    BlockState s = level().getBlockState(p);
                    FluidState fluid = s.getFluidState();
                    if (s.getBlock() instanceof LiquidBlock && swimmableFluid(fluid)) {
                        double top = y + fluid.getHeight(level(), p);
                        if (top >= getY() - .22) best = Math.max(best, top);
                    }
                }
        return Double.isFinite(best) ? best : Double.NaN;
    }

    private static boolean swimmableFluid(FluidState fluid) {
        return fluid.is(FluidTags.WATER) || fluid.is(FluidTags.LAVA);
    }

    /**
     * Afloat, the vertical speed is half the gap to 0.08 below the surface, limited to
     * -0.12..0.18. For example, surface 64.9 and y 64.5 give 0.16 upward. In the air, speed falls
     * by 0.08 per tick down to -0.5; on the ground, motion is zeroed.
     */
    private void gravity() {
        double surface = swimSurface();
        if (Double.isFinite(surface)) {
            // Ease toward the waterline instead of jumping to it.
            double vy = Mth.clamp((surface - 0.08 - getY()) * 0.5, -0.12, 0.18);
            setDeltaMovement(0, vy, 0); fallDistance = 0; move(MoverType.SELF, getDeltaMovement());
        } else if (!onGround()) {
            setDeltaMovement(0, Math.max(-0.5, getDeltaMovement().y - 0.08), 0);
            move(MoverType.SELF, getDeltaMovement());
        } else setDeltaMovement(0, 0, 0);
    }

    /** Commits a path of up to 3 blocks and mines the cross-section in front of the hull. */
    private void drillStep(ServerPlayer player) {
        if (!(storage.getItem(0).getItem() instanceof DrillItem drill)) {
            status = "status.tunnelcraft.insert_drill";
            clearMining();
            gravity();
            return;
        }
        ItemStack tool = storage.getItem(0);
        drill.syncDurability(tool);
        // A worn drill keeps the committed destination; only the bore is cleared.
        if (tool.getDamageValue() >= tool.getMaxDamage()) {
            status = "status.tunnelcraft.drill_worn";
            clearMining(); return;
        }
        double surface = swimSurface();
        boolean afloat = Double.isFinite(surface);
        double yaw = Math.toRadians(getYRot());
        double dx = -Math.sin(yaw);
        double dz = Math.cos(yaw);

        if (destination == null) {
            int slope = afloat ? 0 : slope();
            int length = slope == 0 ? 1 : 3;
            destination = new Vec3(getX() + dx * length, afloat ? getY() : blockPosition().getY() + slope,
                    getZ() + dz * length);
        }
        // Afloat, the target keeps the current height.
        if (afloat) destination = new Vec3(destination.x, getY(), destination.z);
        BlockPos target = BlockPos.containing(destination);
        // stop also clears the destination, so the next forward tick plans afresh.
        if (!level().hasChunkAt(target) || !level().getWorldBorder().isWithinBounds(target)) {
            stop("status.tunnelcraft.world_border"); return;
        }
        BlockPos floor = target.below();
        FluidState lookaheadFloor = level().getFluidState(floor);
        // Without a fluid route, the block below the target must have a collision shape and no
        // fluid, so the vehicle never advances over air or liquid. Afloat, any water or lava at
        // the floor or target counts as a route.
        boolean fluidRoute = !lookaheadFloor.isEmpty() && canClearFluid(lookaheadFloor);
        if (afloat) { fluidRoute = fluidRoute || swimmableFluid(lookaheadFloor)
                || swimmableFluid(level().getFluidState(target)); }
        if (!fluidRoute && (level().getBlockState(floor).getCollisionShape(level(), floor).isEmpty()
                || !lookaheadFloor.isEmpty())) { stop("status.tunnelcraft.unsafe_ground"); return; }

        // The loop below starts at the target's y, because low never exceeds it. Climbing from 64
        // to 65 with bore height 3 covers 65..67; descending from 64 to 63 covers 63..66.
        int low = Math.min(blockPosition().getY(), target.getY());
        int high = Math.max(blockPosition().getY(), target.getY()) + drill.boreHeight() - 1;
        List<BlockPos> batch = new ArrayList<>(), fluids = new ArrayList<>();
        double burstAhead = Math.hypot(destination.x - getX(), destination.z - getZ());
        // Extend the sweep over the hull's footprint along the heading.
        double bodyHalfDepth = getBbWidth() * 0.5 * (Math.abs(dx) + Math.abs(dz)) + 0.01;
        boolean descending = target.getY() < getY();
        // When descending, the sweep reaches at least 1.35 behind the centre rather than only half
        // the hull depth.
        double back = descending ? -Math.max(1.35, bodyHalfDepth) : -bodyHalfDepth;
        // Afloat or on a straight course, the sweep reaches at least 2.4375 plus one tick of
        // travel ahead. Sloped, it reaches only the remaining distance plus half the hull depth.
        double front = afloat || slope() == 0 ? Math.max(burstAhead + bodyHalfDepth,
                2.4375 + boringTravelSpeed())
                : burstAhead + bodyHalfDepth;
        for (DrillFootprint.Cell cell : DrillFootprint.sweep(
                getX(), getZ(), getYRot(), back, front, drill.boreWidth())) {
            for (int y = Math.max(low, target.getY()); y <= high; y++) {
                BlockPos pos = new BlockPos(cell.x(), y, cell.z());
                if (!level().hasChunkAt(pos) || !level().getWorldBorder().isWithinBounds(pos)) {
                    stop("status.tunnelcraft.world_border"); return;
                }
                BlockState blocking = level().getBlockState(pos);
                FluidState surfaceFluid = blocking.getFluidState();
                // Afloat, liquid cells whose surface is at or below the vehicle's waterline (plus
                // 0.05) carry the hull and are left in place.
                if (afloat && blocking.getBlock() instanceof LiquidBlock
                    && swimmableFluid(surfaceFluid)
                    && pos.getY() + surfaceFluid.getHeight(level(), pos) <= surface + .05) continue;
                if (!canClearFluid(level().getFluidState(pos))) {
                    stop("status.tunnelcraft.fluid_module"); return;
                }
                // Liquid blocks go to the evaporation list, while other non-air blocks go to the
                // face. Vehicle light blocks and waterlogged blocks, which are not liquid blocks,
                // belong to neither and to the face respectively.
                BlockState s = level().getBlockState(pos);
                if (s.getBlock() instanceof LiquidBlock) fluids.add(pos);
                else if (!s.isAir() && !s.is(TunnelCraft.VEHICLE_LIGHT.get())) batch.add(pos);
            }
        }
        // Liquids are handled before solids; a false result ends this tick's step without mining
        // or moving.
        if (!evaporatePath(player, fluids, tool, drill)) return;
        if (!batch.isEmpty()) {
            // Each block's centre is projected onto the heading, and only blocks less than one
            // block beyond the nearest are kept. Projections 1.5, 2.0 and 2.5 keep the first two.
            // Sorting makes the list compare equal across ticks, so the bore is not replanned.
            double nearest = batch.stream().mapToDouble(p ->
                (p.getX() + .5 - getX()) * dx + (p.getZ() + .5 - getZ()) * dz).min().orElseThrow();
            // Mine only the nearest face, one block deep along the heading.
            mineBatch(player, batch.stream().filter(p ->
                (p.getX()+.5-getX())*dx + (p.getZ()+.5-getZ())*dz < nearest + 1 - 1e-7).sorted().toList(), tool, drill);
            // No movement happens while a face remains ahead.
            return;
        }
        // With the path clear, each movement tick pays the drive fuel.
        clearMining(); if (!consumeFuel(TunnelConfig.DRIVE_FUEL.get())) return;
        Vec3 delta = destination.subtract(position());
        // Within 0.08 of the target, the vehicle snaps onto it and clears the destination, and the
        // next tick plans the following step.
        if (delta.length() < .08) {
            // Hard arrival snap to the committed cell.
            setPos(destination); destination = null;
            stepCount++; status = ""; return;
        }
        // A step is never longer than the remaining distance, so the target is not overshot.
        Vec3 step = delta.normalize().scale(Math.min(boringTravelSpeed(), delta.length()));
        AABB next = getBoundingBox().move(step);
        // If the forward box is blocked but the target is higher, the vehicle only rises, by up to
        // 0.12 per tick, capped at the target's y. Otherwise it waits, keeping its destination.
        if (level().noCollision(this, next)) {
            setPos(position().add(step));
        } else if (destination.y > getY() && level().noCollision(this,
                getBoundingBox().move(0, Math.min(.12, destination.y - getY()), 0))) {
            // Rise toward a higher destination when only the forward move is blocked.
            setPos(getX(), Math.min(destination.y, getY() + .12), getZ());
        } else {
            status = "status.tunnelcraft.path_blocked";
        }
        // Movement is applied through setPos, so any leftover velocity is zeroed.
        setDeltaMovement(0, 0, 0);
    }

    /** Removes liquid blocks in the path; needs the fluid module, durability and fuel. */
    private boolean evaporatePath(ServerPlayer player, List<BlockPos> fluidCells, ItemStack tool, DrillItem drill) {
        // More than 200 cells, a missing fluid module or any disallowed cell refuses the whole
        // path. The durability check needs one point per cell.
        if (fluidCells.isEmpty()) return true;
        ServerLevel level = (ServerLevel)level();
        if (!hasModule(TunnelCraft.FLUID_MODULE.get()) || fluidCells.size() > 200) return false;
        for (BlockPos pos : fluidCells) if (!permitted(player, pos, level.getBlockState(pos), drill)) return false;
        if (tool.getMaxDamage() - tool.getDamageValue() < fluidCells.size()) {
            stop("status.tunnelcraft.fluid_wear"); return false;
        }
        int pathFuel = drill.settings().fuelPerBlock().get() * fluidCells.size();
        // Fuel for every cell must be on hand, but payFuel below only charges for the cells
        // actually removed.
        if (!loadFuel(fuelCharge(pathFuel))) return false;
        // If the drill matched the bore's copy before wear, the copy is refreshed afterwards. That
        // way, mineBatch's ItemStack.matches check does not restart the bore only because of this
        // wear.
        boolean original = ItemStack.matches(tool, boreTool);
        Map<BlockPos, BlockState> changed = new LinkedHashMap<>();
        for (BlockPos pos : fluidCells) {
            BlockState old = level.getBlockState(pos);
            // Re-check the state immediately before removing it.
            if (old.getBlock() instanceof LiquidBlock &&
                level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE)) changed.put(pos, old);
        }
        // Pay fuel and durability only for the liquids actually removed.
        payFuel(drill.settings().fuelPerBlock().get() * changed.size());
        // One durability point per removed liquid. The break callback does nothing, and a broken
        // tool becomes empty, which is caught below.
        tool.hurtAndBreak(changed.size(), level, player, broken -> {});
        if (original && !tool.isEmpty()) boreTool = tool.copy();
        for (BlockPos pos : changed.keySet()) {
            updateAfterRemoval(level, pos, changed.get(pos));
            level.sendParticles(ParticleTypes.POOF,
                pos.getX() + .5, pos.getY() + .5, pos.getZ() + .5, 3, .2, .2, .2, .02);
        }
        if (tool.isEmpty()) {
            stop("status.tunnelcraft.drill_worn");
            return false;
        }
        return true;
    }

    /** Blocks are removed without neighbour updates, so they are sent here. */
    private static void updateAfterRemoval(ServerLevel level, BlockPos pos, BlockState old) {
        // The old block's neighbours are notified first, then the shapes are updated around both
        // the old and the new state.
        level.updateNeighborsAt(pos, old.getBlock(), null);
        old.updateIndirectNeighbourShapes(level, pos, Block.UPDATE_CLIENTS);
        BlockState current = level.getBlockState(pos);
        current.updateNeighbourShapes(level, pos, Block.UPDATE_CLIENTS);
        current.updateIndirectNeighbourShapes(level, pos, Block.UPDATE_CLIENTS);
    }

    private void stop(String reason) { status = reason; destination = null; clearMining(); }

    /**
     * Called with false as a check whose result gates the bore, and with true once, after removal,
     * to store the drops.
     */
    private boolean insert(List<ItemStack> drops, boolean commit) {
        return CargoTransfer.insert(storage, EQUIPMENT, cargoSlots(), drops, commit);
    }

    /**
     * The crack overlays are removed while their positions are still known. boreTimeCredit and
     * boreEngineTier survive the reset.
     */
    void clearMining() {
        if (!level().isClientSide()) {
            for (int i = 0; i < borePositions.size(); i++) level().destroyBlockProgress(
                    crackId(i), borePositions.get(i), -1);
        }
        borePositions = List.of(); boreStates = List.of(); boreTool = ItemStack.EMPTY; boreProgress = 0;
        boreDuration = 0; boreLoot = null; boreFilter = Set.of(); boreVoidAll = false;
        boreVoidExperience = List.of();
    }

    /** Unique destroy-progress id per bore cell. */
    private int crackId(int index) {
        // Stays distinct per vehicle while index is below 256, and faces are limited to 200
        // blocks. For example, entity id 5 and index 3 give Integer.MIN_VALUE + 1283.
        return Integer.MIN_VALUE + getId() * 256 + index;
    }

    /** Ticks spent on the active bore. */
    int miningProgress() {
        return boreProgress;
    }

    /** Number of blocks in the active bore. */
    int miningBlockCount() {
        return borePositions.size();
    }

    /**
     * Each failing check calls stop with its own status, so the path is dropped too. Mining level
     * 0 maps to stone, 1 to iron, 2 to diamond and anything higher to netherite. A block that
     * needs the correct tool and is in that material's incorrect tag is refused. The player must
     * also be allowed to act on the position, and FallingTreeCompat must allow it.
     */
    private boolean permitted(ServerPlayer player, BlockPos pos, BlockState state, DrillItem drill) {
        ServerLevel level = (ServerLevel)level();
        if (!level.hasChunkAt(pos) || !level.getWorldBorder().isWithinBounds(pos) || !canClearFluid(level.getFluidState(pos))) {
            stop("status.tunnelcraft.fluid_border"); return false;
        }
        if (state.getDestroySpeed(level, pos) < 0 || state.hasBlockEntity()) {
            // Unbreakable blocks and block entities are never mined.
            stop("status.tunnelcraft.protected_block"); return false;
        }
        int miningLevel = drill.settings().miningLevel().get();
        ToolMaterial tier = switch (miningLevel) {
            case 0 -> ToolMaterial.STONE; case 1 -> ToolMaterial.IRON;
            case 2 -> ToolMaterial.DIAMOND; default -> ToolMaterial.NETHERITE; };
        if (state.requiresCorrectToolForDrops() && state.is(tier.incorrectBlocksForDrops())) {
            stop("status.tunnelcraft.drill_tier"); return false;
        }
        if (player.isSpectator() || player.blockActionRestricted(
            level, pos, player.gameMode.getGameModeForPlayer()) || !level.mayInteract(player, pos)) {
            stop("status.tunnelcraft.mining_denied"); return false;
        }
        if (!FallingTreeCompat.allowed(player, pos, state)) {
            stop("status.tunnelcraft.protected_area"); return false;
        }
        return true;
    }

    /**
     * Mines a face of blocks as one bore. Durability, cargo space and fuel are
     * checked before the first removal, so a full cargo or worn drill stops
     * the bore without consuming the face.
     */
    void mineBatch(ServerPlayer player, List<BlockPos> requested, ItemStack tool, DrillItem drill) {
        ServerLevel level = (ServerLevel)level();
        // The expanded list is de-duplicated and sorted, so it compares equal to borePositions on
        // later ticks.
        List<BlockPos> batch = FallingTreeCompat.expand(player, requested, tool)
            .stream().distinct().sorted().toList();
        if (batch.isEmpty() || batch.size() > 200) { clearMining(); return; }
        drill.syncDurability(tool);

        // Plan the bore anew whenever its inputs changed.
        List<BlockState> expected = batch.stream().map(level::getBlockState).toList();
        Set<String> voidFilter = voidFilter(); boolean voidAll = voidAll();
        // Any change in positions, states, tool, void settings or engine tier replans the bore,
        // which also restarts progress.
        if (!batch.equals(borePositions) || !expected.equals(boreStates)
                || !ItemStack.matches(tool, boreTool) || !voidFilter.equals(boreFilter)
                || voidAll != boreVoidAll || boreEngineTier != engineTier()) {
            clearMining();
            for (int i = 0; i < batch.size(); i++) {
                BlockState current = expected.get(i);
                // An air cell or a disallowed block leaves the bore cleared.
                if (current.isAir() || !permitted(player, batch.get(i), current, drill)) return;
            }
            if (tool.getMaxDamage() - tool.getDamageValue() < batch.size()) {
                status = "status.tunnelcraft.face_wear"; return;
            }
            borePositions = batch; boreStates = expected; boreTool = tool.copy();
            boreFilter = voidFilter; boreVoidAll = voidAll; boreEngineTier = engineTier();
            // For example, 40 ticks per block with Efficiency III gives 40 / 4 = 10. A speed
            // multiplier of 2.0 and an engine multiplier of 1.25 then give 4 ticks.
            double tierDuration = Math.max(1,
                drill.settings().ticksPerBlock().get()
                / (enchantment(tool, Enchantments.EFFICIENCY) + 1));
            double desiredServerTicks = Math.max(1, tierDuration /
                (drill.settings().speedMultiplier().get()
                * engineBoreMultiplier()));
            // Fractions carry over between bores. At 3.333 ticks with no credit, the duration is 4
            // and the next credit 0.667. The next bore then takes ceil(2.667) = 3 ticks and leaves
            // 0.333.
            boreDuration = Math.max(1, (int)Math.ceil(
                desiredServerTicks - boreTimeCredit - 1.0e-9));
            boreNextTimeCredit = Math.max(0, boreTimeCredit + boreDuration - desiredServerTicks);
            boreLoot = new ArrayList<>(); boreVoidExperience = new ArrayList<>();
            // Drops are rolled once at planning time with the current tool, so later ticks reuse
            // the same loot. Experience is voided when the block is voided or the filter removed
            // every drop it had.
            for (int i = 0; i < batch.size(); i++) {
                boolean voided = voidAll || discardDrops(expected.get(i), voidFilter);
                List<ItemStack> rawDrops = voided ? List.of() : Block.getDrops(expected.get(i), level,
                        batch.get(i), null, player, tool);
                List<ItemStack> keptDrops = filterDrops(rawDrops, voidFilter);
                boreLoot.add(keptDrops);
                boreVoidExperience.add(voided
                    || (!rawDrops.isEmpty() && keptDrops.isEmpty()));
            }
        }
        List<ItemStack> loot = boreLoot.stream().flatMap(List::stream).toList();
        // Stop while the cargo cannot take the whole face.
        if (collectDrops && !insert(loot, false)) { status = "status.tunnelcraft.cargo_full"; return; }
        // The whole face's fuel must be on hand every tick, but it is only paid when the bore
        // completes.
        int faceFuel = drill.settings().fuelPerBlock().get() * batch.size();
        if (!loadFuel(fuelCharge(faceFuel))) return;
        boreProgress++;
        // Maps progress to crack stages 0..9. With a duration of 4, ticks 1 to 4 show stages 0, 2,
        // 5 and 7.
        int progress = Math.min(9, (boreProgress - 1) * 10 / boreDuration);
        for (int i = 0; i < borePositions.size(); i++) {
            if (!(boreStates.get(i).getBlock() instanceof LiquidBlock))
                level.destroyBlockProgress(crackId(i), borePositions.get(i), progress);
        }
        status = ""; workingSound = true;
        // Nothing is removed before the final tick.
        if (boreProgress < boreDuration) return;

        // Bore finished: recheck every block and the cargo before removing anything.
        for (int i = 0; i < batch.size(); i++) if (!permitted(player, batch.get(i), expected.get(i), drill)) return;
        if (collectDrops && !insert(loot, false)) return;

        int removed = 0, xp = 0; List<ItemStack> allLoot = new ArrayList<>();
        List<BlockPos> removedAt = new ArrayList<>();
        for (int i = 0; i < batch.size(); i++) {
            BlockPos pos = batch.get(i); BlockState expectedBefore = expected.get(i);
            // A block is removed only if its current state is the same instance planned; changed
            // blocks are left in place and yield no drops, fuel cost or experience.
            if (level.getBlockState(pos) == expectedBefore && level.setBlock(pos,
                Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE)) {
                removed++; removedAt.add(pos);
                // Without cargo collection, copies of the planned drops are popped at each removed
                // block.
                if (collectDrops) allLoot.addAll(boreLoot.get(i)); else for (ItemStack stack : boreLoot.get(i)) Block.popResource(level, pos, stack.copy());
                if (!(expectedBefore.getBlock() instanceof LiquidBlock)) player.awardStat(
                    Stats.BLOCK_MINED.get(expectedBefore.getBlock()));
                if (!boreVoidExperience.get(i)) xp += EnchantmentHelper.processBlockExperience(level,
                    tool, expectedBefore.getExpDrop(level, pos, null, player, tool));
            }
        }
        // The dry run covered the whole face, and allLoot is a subset of it.
        if (collectDrops) insert(allLoot, true);
        // Pay only for the blocks actually removed.
        payFuel(drill.settings().fuelPerBlock().get() * removed);
        // The time credit only advances when something was removed.
        if (removed > 0) boreTimeCredit = boreNextTimeCredit;
        // Cleared before the updates below, while batch, expected and removedAt still hold what is
        // needed.
        clearMining();
        for (int i = 0; i < batch.size(); i++) if (removedAt.contains(batch.get(i))) {
            updateAfterRemoval(level, batch.get(i), expected.get(i));
            if (expected.get(i).getBlock() instanceof LiquidBlock) {
                BlockPos pos = batch.get(i);
                level.sendParticles(ParticleTypes.POOF,
                    pos.getX() + .5, pos.getY() + .5, pos.getZ() + .5, 5, .2, .2, .2, .02);
            } else level.levelEvent(2001, batch.get(i), Block.getId(expected.get(i)));
        }

        // One durability per removed block; Mending repairs from the gathered experience.
        tool.hurtAndBreak(removed, level, player, broken -> {});
        // For example, with 10 experience and a repair capped at 4 damage, 4 points are repaired
        // and (4 + 1) / 2 = 2 experience is spent, leaving 8 for the player.
        if (!tool.isEmpty() && enchantment(tool, Enchantments.MENDING) > 0
                && tool.isDamaged() && xp > 0) {
            int repair = Math.min(tool.getDamageValue(),
                    EnchantmentHelper.modifyDurabilityToRepairFromXp(level, tool, xp));
            tool.setDamageValue(tool.getDamageValue() - repair);
            xp = Math.max(0, xp - (repair + 1) / 2);
        }
        if (xp > 0) player.giveExperiencePoints(xp);
        status = "";
    }

    @Override
    public void remove(Entity.RemovalReason reason) {
        // Cracks and lighting are released before the entity is removed.
        clearMining();
        VehicleLighting.release(this);
        super.remove(reason);
    }

    public int enchantment(ItemStack tool, ResourceKey<Enchantment> key) {
        // Returns 0 when the tool lacks the enchantment; getOrThrow fails if the registry has no
        // such entry.
        var lookup = level().registryAccess().lookupOrThrow(Registries.ENCHANTMENT);
        return EnchantmentHelper.getItemEnchantmentLevel(lookup.getOrThrow(key), tool);
    }

    /**
     * Client-side snapshot of the HUD values published by syncDashboard.
     */
    public record Dashboard(int drillLeft, int drillMax, int fuelCount, int fuelMax, int fuelCharge, int cargoUsed,
            int cargoMax) {
        public int drillPercent() {
            // The product is computed in long so large values cannot overflow; for example, 250
            // left of 1000 gives 25.
            return drillMax <= 0 ? 0 : Math.clamp(drillLeft * 100L / drillMax, 0, 100);
        }

        public int cargoPercent() {
            return cargoMax <= 0 ? 0 : Math.clamp(cargoUsed * 100L / cargoMax, 0, 100);
        }
    }

    public Dashboard dashboard() {
        return new Dashboard(entityData.get(HUD_DRILL_LEFT), entityData.get(HUD_DRILL_MAX),
                entityData.get(HUD_FUEL_COUNT), entityData.get(HUD_FUEL_MAX),
                entityData.get(HUD_FUEL_CHARGE), entityData.get(HUD_CARGO_USED),
                entityData.get(HUD_CARGO_MAX));
    }

    /** Publishes drill, fuel and cargo figures for the client HUD. */
    void syncDashboard() {
        if (level().isClientSide()) return;
        ItemStack tool = storage.getItem(0);
        int max = tool.getItem() instanceof DrillItem ? tool.getMaxDamage() : 0;
        ItemStack reserve = storage.getItem(1);
        boolean valid = burnTime(reserve) > 0;
        int capacity = cargoSlots();
        int used = 0;
        for (int i = EQUIPMENT; i < EQUIPMENT + capacity; i++) {
            if (!storage.getItem(i).isEmpty()) used++;
        }
        entityData.set(HUD_DRILL_LEFT, max > 0 ? Math.max(0, max - tool.getDamageValue()) : 0);
        entityData.set(HUD_DRILL_MAX, max);
        entityData.set(HUD_FUEL_COUNT, valid ? reserve.getCount() : 0);
        entityData.set(HUD_FUEL_MAX, valid ? reserve.getMaxStackSize() : 0);
        entityData.set(HUD_FUEL_CHARGE, Math.max(0, fuel));
        entityData.set(HUD_CARGO_USED, used);
        entityData.set(HUD_CARGO_MAX, capacity);
    }

    /** Warnings for nearly full cargo, low fuel and a worn drill. */
    List<Component> dashboardWarnings() {
        List<Component> warnings = new ArrayList<>();
        int used = 0;
        int capacity = cargoSlots();
        for (int i = EQUIPMENT; i < EQUIPMENT + capacity; i++) {
            if (!storage.getItem(i).isEmpty()) used++;
        }
        // Only applies while drops go to cargo.
        if (collectDrops && used * 10 >= capacity * 9) {
            warnings.add(Component.translatable("warning.tunnelcraft.cargo", used * 100 / capacity));
        }
        ItemStack reserve = storage.getItem(1);
        if (reserve.isEmpty()) {
            warnings.add(Component.translatable(fuel > 0 ? "warning.tunnelcraft.no_reserve" : "warning.tunnelcraft.empty"));
        } else if (reserve.getCount() <= 2 && (reserve.is(Items.COAL) || reserve.is(Items.CHARCOAL)
                || reserve.is(TunnelCraft.BRIQUETTE.get()))) {
            warnings.add(Component.translatable("warning.tunnelcraft.fuel_low",
                    reserve.getCount(), reserve.getHoverName()));
        }
        ItemStack drill = storage.getItem(0);
        if (drill.getItem() instanceof DrillItem && drill.getMaxDamage() > 0) {
            int left = Math.max(0, drill.getMaxDamage() - drill.getDamageValue());
            if (left * 10L <= drill.getMaxDamage()) {
                warnings.add(Component.translatable("warning.tunnelcraft.durability",
                        left * 100 / drill.getMaxDamage()));
            }
        }
        return warnings;
    }

    public Component mode() {
        return Component.translatable(
                slope() > 0 ? "mode.tunnelcraft.up" : slope() < 0 ? "mode.tunnelcraft.down" : "mode.tunnelcraft.straight");
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput c) {
        c.putBoolean("CollectDrops", collectDrops);
        c.putDouble("FuelCredit", fuelCredit);
        c.putInt("DataVersion", 1); c.putInt("Fuel", fuel);
        c.putInt("Slope", slope()); c.putInt("StepCount", stepCount);
        for (int i = 0; i < storage.getContainerSize(); i++) {
            if (!storage.getItem(i).isEmpty())
                c.store("Slot" + i, ItemStack.CODEC, storage.getItem(i));
        }
    }

    @Override
    protected void readAdditionalSaveData(ValueInput c) {
        collectDrops = c.getBooleanOr("CollectDrops", true);
        fuelCredit = c.getDoubleOr("FuelCredit", 0.0);
        if (!Double.isFinite(fuelCredit)) fuelCredit = 0.0;
        // Keep the carried fraction below one fuel unit.
        fuelCredit = Math.clamp(fuelCredit, 0.0, 0.999999999);
        fuel = Math.max(0, c.getIntOr("Fuel", 0));
        entityData.set(SLOPE, Mth.clamp(c.getIntOr("Slope", 0), -1, 1));
        stepCount = c.getIntOr("StepCount", 0);
        // Every slot is written, so slots missing from the data become empty and no earlier
        // contents remain.
        for (int i = 0; i < storage.getContainerSize(); i++) {
            storage.setItem(i, c.read("Slot" + i, ItemStack.CODEC).orElse(ItemStack.EMPTY));
        }
    }
}
