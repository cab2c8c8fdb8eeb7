/*
 * Checks the three storage upgrade tiers on drill vehicles, reporting through a helper that
 * prefixes each message. Per tier, a vehicle with an engine and both modules installed gets the
 * upgrade in slot 3, and the test checks capacity, the last unlocked and first locked cargo slot,
 * that occupied expansion slots lock removal, persistence and shift-click removal. A second
 * vehicle covers shift-click install from the player inventory, downgrades blocked by an occupied
 * tail, cargo past a removed upgrade, and four legacy tier-1 upgrades in slots 2..5.
 */
package de.zenlatec.tunnelcraft;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;

/** Dev-Server-Prüfung für Speicher-Tier, letzten Slot, Entnahme, Persistenz und Legacy-Module. */
final class DevStorageTest {
    static void check(boolean ok, String msg) { DevSelfTest.check(ok, "storage tiers: " + msg); }

    static void run(MinecraftServer server, ServerPlayer player) {
        ServerLevel level = server.overworld();
        StorageItem[] tiers = { TunnelCraft.STORAGE.get(), TunnelCraft.STORAGE_2.get(), TunnelCraft.STORAGE_3.get() };
        // Expected cargo slots per tier; cargo starts at storage index 6, so the last unlocked
        // index is 6 + total - 1, e.g. 86 for 81.
        int[] total = { 81, 108, 162 };
        for (int i = 0; i < 3; i++) {
            DrillVehicle vehicle = TunnelCraft.VEHICLE.get().create(level, EntitySpawnReason.COMMAND);
            // Slots 2, 4 and 5 are filled first so capacity is checked alongside an engine and
            // both modules.
            vehicle.storage.setItem(2, new ItemStack(TunnelCraft.ENGINE_3.get()));
            vehicle.storage.setItem(4, new ItemStack(TunnelCraft.FLUID_MODULE.get()));
            vehicle.storage.setItem(5, new ItemStack(TunnelCraft.VOID_MODULE.get()));
            check(vehicle.canInstallUpgrade(new ItemStack(tiers[i]), 3), "install tier " + (i + 1));
            vehicle.storage.setItem(3, new ItemStack(tiers[i]));
            check(vehicle.cargoSlots() == total[i] && vehicle.engineTier() == 3 && vehicle.hasModule(TunnelCraft.FLUID_MODULE.get()), "capacity with motor and both modules " + (i + 1));
            // A second storage upgrade must be refused in either remaining slot.
            check(!vehicle.canInstallUpgrade(new ItemStack(tiers[0]), 4) && !vehicle.canInstallUpgrade(new ItemStack(tiers[2]), 5), "reject second storage " + (i + 1));
            VehicleMenu menu = new VehicleMenu(120 + i, player.getInventory(), vehicle);
            check(menu.slots.get(6 + total[i] - 1).mayPlace(new ItemStack(Items.STONE)), "last unlocked cargo slot " + (i + 1));
            // Tier 3 ends at index 167, the last cargo index, so it has no locked slot to test.
            if (total[i] < 162) check(!menu.slots.get(6 + total[i]).mayPlace(new ItemStack(Items.STONE)), "first locked cargo slot " + (i + 1));
            vehicle.storage.setItem(6 + total[i] - 1, new ItemStack(Items.DIAMOND, 17));
            check(!menu.slots.get(3).mayPickup(player), "occupied expansion blocks pickup " + (i + 1));
            // Shift-click on a locked upgrade must leave both the upgrade and the 17 diamonds
            // where they were.
            menu.quickMoveStack(player, 3);
            check(vehicle.storage.getItem(3).is(tiers[i]) && vehicle.storage.getItem(6 + total[i] - 1).getCount() == 17, "shift removal preserves module and cargo " + (i + 1));
            TagValueOutput out = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, level.registryAccess());
            vehicle.saveWithoutId(out);
            DrillVehicle loaded = TunnelCraft.VEHICLE.get().create(level, EntitySpawnReason.LOAD);
            loaded.load(TagValueInput.create(ProblemReporter.DISCARDING, level.registryAccess(), out.buildResult()));
            check(loaded.cargoSlots() == total[i] && loaded.storage.getItem(6 + total[i] - 1).getCount() == 17, "save/load tier and last slot " + (i + 1));
            vehicle.storage.setItem(6 + total[i] - 1, ItemStack.EMPTY);
            check(menu.slots.get(3).mayPickup(player), "empty expansion allows removal " + (i + 1));
            // Emptying the inventory leaves room for the upgrade to be moved out.
            player.getInventory().clearContent();
            menu.quickMoveStack(player, 3);
            check(vehicle.cargoSlots() == 54 && vehicle.storage.getItem(3).isEmpty(), "shift removal restores base " + (i + 1));
        }

        DrillVehicle vehicle = TunnelCraft.VEHICLE.get().create(level, EntitySpawnReason.COMMAND);
        player.getInventory().clearContent();
        VehicleMenu menu = new VehicleMenu(125, player.getInventory(), vehicle);
        player.getInventory().setItem(9, new ItemStack(tiers[2]));
        // Menu slot 168, right after the 6 + 162 vehicle slots, is where this test expects
        // inventory slot 9.
        menu.quickMoveStack(player, 168);
        check(vehicle.cargoSlots() == 162 && vehicle.storage.getItem(3).is(tiers[2]), "shift install tier 3");
        player.getInventory().setItem(9, new ItemStack(tiers[1]));
        menu.quickMoveStack(player, 168);
        // With tier 3 installed the tier 2 stack must stay in the inventory and must not spill
        // into slot 2.
        check(player.getInventory().getItem(9).is(tiers[1]) && vehicle.storage.getItem(2).isEmpty(), "shift rejects additional tier");

        vehicle.storage.setItem(146, new ItemStack(Items.EMERALD));
        // Index 146 lies past tier 1's last cargo index 86, so swapping to tier 1 is refused.
        check(!vehicle.canInstallUpgrade(new ItemStack(tiers[0]), 2), "occupied tail blocks downgrade");
        vehicle.storage.setItem(3, ItemStack.EMPTY);
        // Index 146 is cargo position 140, so 141 visible slots still reach the emerald although
        // base capacity is 54.
        check(vehicle.visibleCargoSlots() == 141 && vehicle.storage.getItem(146).is(Items.EMERALD), "externally removed upgrade leaves overflow recoverable");
        vehicle.storage.clearContent();
        for (int i = 2; i < 6; i++) vehicle.storage.setItem(i, new ItemStack(tiers[0]));
        // The expected values imply 27 slots per legacy module: 54 + 4 × 27 = 162.
        check(vehicle.cargoSlots() == 162, "four saved legacy modules retain capacity");
        vehicle.storage.setItem(167, new ItemStack(Items.DIAMOND, 23));
        TagValueOutput out = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, level.registryAccess());
        vehicle.saveWithoutId(out);
        DrillVehicle loaded = TunnelCraft.VEHICLE.get().create(level, EntitySpawnReason.LOAD);
        loaded.load(TagValueInput.create(ProblemReporter.DISCARDING, level.registryAccess(), out.buildResult()));
        check(loaded.cargoSlots() == 162 && loaded.storage.getItem(167).getCount() == 23, "legacy save/load without loss");
        // Removing one legacy module would drop capacity to 135 and cut off index 167.
        check(!loaded.canRemoveUpgrade(2), "legacy removal checks remaining capacity");
        loaded.storage.setItem(167, ItemStack.EMPTY);
        check(loaded.canRemoveUpgrade(2), "empty legacy tail can be removed");
        loaded.storage.setItem(2, ItemStack.EMPTY);
        // With 135 = 54 + 3 × 27 left, adding a tier-1 upgrade back into slot 2 must still be
        // refused.
        check(loaded.cargoSlots() == 135 && !loaded.canInstallUpgrade(new ItemStack(tiers[0]), 2), "legacy modules cannot be added again");
    }
}
