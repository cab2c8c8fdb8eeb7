/*
 * Checks storage slot 168, the fifth upgrade slot added after the cargo range, on a vehicle whose
 * upgrade slots 2–5 are already filled and whose first and last cargo slots hold items. It follows
 * the slot through shift-click installation, the VehicleMenu slot layout, a save round trip, a
 * save with no Slot168 entry, and shift-click removal into an empty and then a full player
 * inventory. It then covers the storage-tail pickup rule and reads the engine tier, the void
 * filter and swim flotation from the new slot. The vehicle v and its menu are reused from step to
 * step, so each check depends on the storage left by the one before.
 */
package de.zenlatec.tunnelcraft;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;

/**
 * Regression coverage for the appended fifth upgrade slot.
 */
final class DevExtraModuleTest {
    /**
     * Prefixes every message so that failures from this suite stand out in DevSelfTest output.
     */
    static void check(boolean ok, String text) { DevSelfTest.check(ok, "extra module slot: " + text); }

    static void run(MinecraftServer server, ServerPlayer p) {
        ServerLevel w = server.overworld();
        p.stopRiding();
        p.containerMenu = p.inventoryMenu;
        p.getInventory().clearContent();
        // Slots 2–5 get an engine, a storage upgrade, a void module and a swim module, so every
        // older upgrade slot is full.
        DrillVehicle v = TunnelCraft.VEHICLE.get().create(w, EntitySpawnReason.COMMAND);
        v.storage.setItem(2, new ItemStack(TunnelCraft.ENGINE_3.get()));
        v.storage.setItem(3, new ItemStack(TunnelCraft.STORAGE_3.get()));
        v.storage.setItem(4, new ItemStack(TunnelCraft.VOID_MODULE.get()));
        v.storage.setItem(5, new ItemStack(TunnelCraft.SWIM_MODULE.get()));
        // With STORAGE_3 the cargo runs from slot 6 to 167: 167 − 6 + 1 = 162 slots. Sand and
        // diamonds mark the two ends.
        v.storage.setItem(6, new ItemStack(Items.SAND, 44));
        v.storage.setItem(167, new ItemStack(Items.DIAMOND, 19));
        VehicleMenu menu = new VehicleMenu(140, p.getInventory(), v);

        // Player slot 9 is menu index 168, the index that quickMoveStack is given next.
        p.getInventory().setItem(9, new ItemStack(TunnelCraft.FLUID_MODULE.get()));
        menu.quickMoveStack(p, 168);
        check(v.storage.getItem(168).is(TunnelCraft.FLUID_MODULE.get())
                && p.getInventory().getItem(9).isEmpty(), "shift installs fifth module with all old equipment full");
        check(v.engineTier() == 3 && v.cargoSlots() == 162
                && v.hasModule(TunnelCraft.VOID_MODULE.get())
                && v.hasModule(TunnelCraft.FLUID_MODULE.get()) && v.fireImmune(),
                "all five upgrades effective together");
        // Player slots keep their earlier menu indices: main inventory slot 9 sits at 168, and
        // hotbar slot 0 at 195.
        check(menu.slots.size() == 206 && menu.slots.get(168).container == p.getInventory()
                && menu.slots.get(168).getContainerSlot() == 9
                && menu.slots.get(195).getContainerSlot() == 0,
                "old player network indices retained");
        // Menu index 204 shows storage slot 168. It has a negative x position, yet it is still
        // counted as visible and is not treated as cargo.
        check(menu.slots.get(204).getContainerSlot() == 168 && menu.slots.get(204).x < 0
                && menu.isVisibleSlot(menu.slots.get(204)) && !menu.isCargo(menu.slots.get(204)),
                "new equipment appended and excluded from IPN cargo");
        check(v.storage.getItem(6).getCount() == 44 && v.storage.getItem(167).getCount() == 19,
                "first and last cargo unchanged");
        // Fluid is refused in slot 4 because the module already sits in slot 168.
        check(!v.canInstallUpgrade(new ItemStack(TunnelCraft.FLUID_MODULE.get()), 4),
                "duplicate detection includes new slot");
        check(!menu.slots.get(204).mayPlace(new ItemStack(Items.STONE)),
                "ordinary items rejected");

        // Saved inventory must retain and preserve the dedicated slot.
        TagValueOutput out = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, w.registryAccess());
        v.saveWithoutId(out);
        CompoundTag tag = out.buildResult();
        // The LOAD spawn reason is used here to match how saved entities are recreated.
        DrillVehicle loaded = TunnelCraft.VEHICLE.get().create(w, EntitySpawnReason.LOAD);
        loaded.load(TagValueInput.create(ProblemReporter.DISCARDING, w.registryAccess(), tag));
        check(loaded.storage.getItem(168).is(TunnelCraft.FLUID_MODULE.get())
                && loaded.storage.getItem(6).getCount() == 44
                && loaded.storage.getItem(167).getCount() == 19 && loaded.cargoSlots() == 162,
                "new save round-trip retains module and cargo boundaries");

        // An old vehicle has no Slot 168 record and must create an empty slot
        // rather than migrating/shifting existing cargo or upgrades.
        tag.remove("Slot168");
        DrillVehicle legacy = TunnelCraft.VEHICLE.get().create(w, EntitySpawnReason.LOAD);
        legacy.load(TagValueInput.create(ProblemReporter.DISCARDING, w.registryAccess(), tag));
        check(legacy.storage.getItem(168).isEmpty() && legacy.storage.getItem(167).getCount() == 19
                && legacy.storage.getItem(5).is(TunnelCraft.SWIM_MODULE.get()),
                "legacy saves load with empty new slot, no migration shift");

        // Shift-click removal goes into the player inventory and keeps the
        // module in place when that inventory is completely full.
        menu.quickMoveStack(p, 204);
        // The player inventory has room because it was cleared at the start and slot 9 was emptied
        // by the install.
        check(v.storage.getItem(168).isEmpty()
                && p.getInventory().countItem(TunnelCraft.FLUID_MODULE.get()) == 1,
                "shift removes into player inventory, not another equipment slot");
        v.storage.setItem(168, new ItemStack(TunnelCraft.SWIM_MODULE.get()));
        // Every one of the 36 player slots gets a full stack of stone, so a shift-click has
        // nowhere to put the module.
        for (int i = 0; i < 36; i++) p.getInventory().setItem(i, new ItemStack(Items.STONE, 64));
        menu.quickMoveStack(p, 204);
        check(v.storage.getItem(168).is(TunnelCraft.SWIM_MODULE.get()),
                "full player inventory preserves new module");

        // A storage upgrade in the new slot adds cargo, and removal is blocked
        // while its last cargo slot is occupied.
        v.storage.setItem(3, ItemStack.EMPTY);
        // The storage upgrade moves from slot 3 to slot 168. Cargo stays at 162, and the diamonds
        // in slot 167 occupy the last cargo slot, which blocks pickup.
        v.storage.setItem(168, new ItemStack(TunnelCraft.STORAGE_3.get()));
        check(v.cargoSlots() == 162 && !menu.slots.get(204).mayPickup(p),
                "storage works in new slot and occupied tail prevents removal");
        v.storage.setItem(167, ItemStack.EMPTY);
        check(menu.slots.get(204).mayPickup(p), "empty storage tail permits removal");

        // Equipment in the extra slot fully participates in bonus lookup and
        // duplicate detection; the old engine position remains empty.
        v.storage.setItem(168, new ItemStack(TunnelCraft.ENGINE_2.get()));
        // Slot 2 is emptied, so the tier can only come from slot 168. ENGINE_1 is then refused in
        // slot 2 because an engine is already fitted.
        v.storage.setItem(2, ItemStack.EMPTY);
        check(v.engineTier() == 2 && !v.canInstallUpgrade(new ItemStack(TunnelCraft.ENGINE_1.get()), 2),
                "engine in new slot participates in bonus and duplicate check");

        // The void filter is read from a module in the new slot.
        v.storage.setItem(168, new ItemStack(TunnelCraft.VOID_MODULE.get()));
        // Slot 4 is emptied, so the void filter can only come from the module in slot 168.
        v.storage.setItem(4, ItemStack.EMPTY);
        ModuleItem.setFilters(v.storage.getItem(168), Set.of("minecraft:stone"));
        check(v.voidFilter().contains("minecraft:stone"), "void filter reads appended slot");
        v.storage.setItem(168, new ItemStack(TunnelCraft.SWIM_MODULE.get()));
        // Only slot 168 now provides the swim module for the flotation check below.
        v.storage.setItem(5, ItemStack.EMPTY);

        // Flotation must work with the swim module in the new slot.
        for (int x = 469; x <= 472; x++)
            for (int z = 469; z <= 472; z++) {
                // The chunk is loaded before the 4×4 pool is written. The pool has water at y
                // 78–79 and air from y 80 to 83.
                w.getChunkAt(new BlockPos(x, 80, z));
                for (int y = 78; y <= 83; y++) {
                    w.setBlock(new BlockPos(x, y, z), y < 80 ? Blocks.WATER.defaultBlockState()
                            : Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
                }
            }
        v.setPos(470.5, 80.0, 470.5);
        w.addFreshEntity(v);
        // The vehicle gets thirty ticks to settle on the water. The expected resting height is
        // between 79.70 and 79.90.
        for (int i = 0; i < 30; i++) v.tick();
        check(Double.isFinite(v.swimSurface()) && v.getY() > 79.70 && v.getY() < 79.90,
                "flotation runs from appended slot");
        // The vehicle is discarded and the inventory cleared, so that neither carries into later
        // tests.
        v.discard();
        p.getInventory().clearContent();
    }
}
