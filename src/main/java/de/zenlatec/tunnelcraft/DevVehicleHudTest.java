/*
 * Checks the Dashboard snapshot that a drill vehicle publishes through its entity data: drill
 * wear, fuel reserve, burning charge, cargo use and capacity. Most steps change storage or fuel,
 * call syncDashboard, then compare dashboard() fields. One step relies on tick() alone to refresh
 * the snapshot. Observer vehicles receive the snapshot through packDirty and assignValues while
 * their own storage stays empty.
 */
package de.zenlatec.tunnelcraft;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

final class DevVehicleHudTest {
    static void check(boolean value, String label) {
        DevSelfTest.check(value, "HUD: " + label);
    }

    static void run(MinecraftServer server) {
        ServerLevel world = server.overworld();
        DrillVehicle v = TunnelCraft.VEHICLE.get().create(world, EntitySpawnReason.COMMAND);
        v.syncDashboard();
        DrillVehicle.Dashboard d = v.dashboard();
        // With no storage module fitted, the baseline cargo capacity is 54.
        check(d.drillMax() == 0 && d.fuelCount() == 0 && d.fuelCharge() == 0
                && d.cargoUsed() == 0 && d.cargoMax() == 54, "empty vehicle snapshot");

        var tool = new ItemStack(TunnelCraft.IRON.get());
        // Damage of 100 means drillLeft must equal getMaxDamage() minus 100.
        tool.setDamageValue(100);
        v.storage.setItem(0, tool);
        // The 12 coal in slot 1 are the reserve count, while the 500 in the fuel field is the
        // burning charge, reported separately.
        v.storage.setItem(1, new ItemStack(Items.COAL, 12));
        // One stone and 64 stone each count as one used slot, so cargoUsed is 2.
        v.storage.setItem(6, new ItemStack(Items.STONE, 1));
        v.storage.setItem(7, new ItemStack(Items.STONE, 64));
        v.fuel = 500;
        v.syncDashboard();
        d = v.dashboard();
        check(d.drillLeft() == tool.getMaxDamage() - 100 && d.drillMax() == tool.getMaxDamage(),
                "actual tool damage and capacity");
        check(d.fuelCount() == 12 && d.fuelMax() == 64 && d.fuelCharge() == 500,
                "reserve separate from burning fuel");
        check(d.cargoUsed() == 2 && d.cargoMax() == 54, "partially filled and full stacks both occupy one slot");

        DrillVehicle observer = TunnelCraft.VEHICLE.get().create(world, EntitySpawnReason.COMMAND);
        observer.getEntityData().assignValues(v.getEntityData().packDirty());
        check(observer.dashboard().equals(d) && observer.storage.isEmpty(),
                "snapshot reaches observer without menu or inventory copy");

        // STORAGE_3 raises capacity to 162, and the dirt in slot 167 makes cargoUsed 3.
        v.storage.setItem(3, new ItemStack(TunnelCraft.STORAGE_3.get()));
        v.storage.setItem(167, new ItemStack(Items.DIRT));
        v.syncDashboard();
        check(v.dashboard().cargoMax() == 162 && v.dashboard().cargoUsed() == 3,
                "tier 3 includes hidden final slot");

        // Empties the reserve and leaves the tool one point from broken, without calling
        // syncDashboard.
        v.storage.getItem(1).shrink(12);
        tool.setDamageValue(tool.getMaxDamage() - 1);
        v.setPos(0.0, 200.0, 0.0);
        // Five ticks with no explicit sync must refresh the snapshot on their own.
        for (int i = 0; i < 5; i++) v.tick();
        d = v.dashboard();
        check(d.fuelCount() == 0 && d.fuelCharge() == 500 && d.drillLeft() == 1,
                "tick refresh catches empty reserve, residual fuel and wear");
        // An empty bucket with zero charge must report no fuel at all.
        v.storage.setItem(1, new ItemStack(Items.BUCKET));
        v.fuel = 0;
        v.syncDashboard();
        check(v.dashboard().fuelCount() == 0 && v.dashboard().fuelCharge() == 0,
                "empty bucket remainder is not fuel");

        v.storage.setItem(0, ItemStack.EMPTY);
        v.syncDashboard();
        check(v.dashboard().drillMax() == 0 && v.dashboard().drillLeft() == 0,
                "removed or broken drill clears indicator");
        v.storage.clearContent();
        v.syncDashboard();
        // After clearing, the dirty entries are sent to the observer again, so it must return to
        // the 54-slot baseline.
        observer.getEntityData().assignValues(v.getEntityData().packDirty());
        check(observer.dashboard().equals(v.dashboard()) && observer.dashboard().cargoMax() == 54,
                "cleared equipment and cargo synchronize back to baseline");
    }
}
