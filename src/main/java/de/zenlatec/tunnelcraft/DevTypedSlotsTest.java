/*
 * Exercises the vehicle menu's typed equipment positions against one freshly created drill vehicle
 * and reports each outcome through DevSelfTest.check under a "typed slots" prefix. It checks which
 * menu positions accept each of five module items, and that shift-moving a module puts it straight
 * into its matching storage slot. It then checks that arrangeEquipment reorders a permuted layout
 * while keeping filters and cargo, and that the result survives a save and load. The vehicle and
 * menu are shared by all steps, so each later check depends on the storage state left by the
 * earlier ones.
 */
package de.zenlatec.tunnelcraft;

import java.util.Set;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;

final class DevTypedSlotsTest {
    static void check(boolean ok, String msg) {
        DevSelfTest.check(ok, "typed slots: " + msg);
    }

    static void run(MinecraftServer server, ServerPlayer p) {
        ServerLevel w = server.overworld();
        p.stopRiding();
        p.getInventory().clearContent();
        DrillVehicle v = TunnelCraft.VEHICLE.get().create(w, EntitySpawnReason.COMMAND);
        VehicleMenu menu = new VehicleMenu(150, p.getInventory(), v);
        Item[] modules = {
                TunnelCraft.ENGINE_3.get(), TunnelCraft.STORAGE_3.get(), TunnelCraft.VOID_MODULE.get(),
                TunnelCraft.SWIM_MODULE.get(), TunnelCraft.FLUID_MODULE.get()};
        // Index m pairs module m with menu position rows[m] and storage slot slots[m]; for
        // example, the fluid module belongs at menu index 204, which is storage slot 168.
        int[] rows = {2, 3, 4, 5, 204};
        int[] slots = {2, 3, 4, 5, 168};
        for (int m = 0; m < modules.length; m++) {
            for (int row = 0; row < rows.length; row++) {
                // Only the diagonal may accept: module m must fit position m and be refused by the
                // other four positions.
                check(menu.slots.get(rows[row]).mayPlace(new ItemStack(modules[m])) == (m == row),
                        "type " + m + " into position " + row);
            }
            // Menu slot 205 must refuse every one of the five modules, not just the module at its
            // own index.
            check(!menu.slots.get(205).mayPlace(new ItemStack(modules[m])),
                    "light reservation rejects current module " + m);
        }
        check(!menu.slots.get(205).mayPlace(new ItemStack(Items.TORCH))
                && !menu.slots.get(205).mayPlace(new ItemStack(Items.STONE)),
                "light reservation rejects ordinary light sources and cargo");
        for (int m = 0; m < modules.length; m++) {
            // Each pass places the module in player inventory slot 9 and shift-moves from menu
            // index 168. The check expects slot 9 to end up empty and the module to land in
            // storage slot slots[m].
            p.getInventory().setItem(9, new ItemStack(modules[m]));
            menu.quickMoveStack(p, 168);
            check(v.storage.getItem(slots[m]).is(modules[m])
                            && p.getInventory().getItem(9).isEmpty(),
                    "shift routes directly to typed position " + m);
        }
        // The hidden light slot is appended after the player and cargo slots.
        check(menu.slots.size() == 206 && menu.slots.get(205).getContainerSlot() == 169
                        && menu.slots.get(205).x < 0 && !menu.isCargo(menu.slots.get(205)),
                "light appended without shifting player and cargo");
        // Persisted legacy-like order is explicitly run through the migration operation.
        for (int m = 0; m < modules.length; m++) v.storage.setItem(slots[m], new ItemStack(modules[(m + 2) % 5]));
        // After the rotated fill, storage slot 2 holds modules[(0+2)%5], the void module, so this
        // stone filter must stay with that item through rearrangement and show up in voidFilter().
        ModuleItem.setFilters(v.storage.getItem(2), Set.of("minecraft:stone"));
        // The 31 diamonds occupy a cargo slot that rearrangement must neither clear nor merge
        // away.
        v.storage.setItem(167, new ItemStack(Items.DIAMOND, 31));
        v.arrangeEquipment();
        for (int m = 0; m < modules.length; m++)
            check(v.storage.getItem(slots[m]).is(modules[m]), "legacy permutation assigned correctly " + m);
        // A cargo count of 162 follows from STORAGE_3 being the module in its typed position.
        check(v.voidFilter().contains("minecraft:stone") && v.storage.getItem(167).getCount() == 31
                        && v.cargoSlots() == 162,
                "legacy filter and occupied cargo retained");
        // A second pass must leave the layout unchanged: slot 5 still holds the swim module and
        // slot 168 the fluid module.
        v.arrangeEquipment();
        check(v.storage.getItem(5).is(modules[3]) && v.storage.getItem(168).is(modules[4]),
                "arrangement is idempotent");
        // Save problems are discarded, so only the checks on the reloaded vehicle reveal lost
        // data.
        var out = TagValueOutput.createWithContext(
                ProblemReporter.DISCARDING, w.registryAccess());
        v.saveWithoutId(out);
        DrillVehicle restored = TunnelCraft.VEHICLE.get().create(w, EntitySpawnReason.LOAD);
        restored.load(TagValueInput.create(
                ProblemReporter.DISCARDING, w.registryAccess(), out.buildResult()));
        // Storage slot 169 backs menu slot 205, and it must come back empty rather than being
        // filled during load.
        check(restored.storage.getItem(169).isEmpty()
                        && restored.storage.getItem(167).getCount() == 31
                        && restored.voidFilter().contains("minecraft:stone"),
                "save round-trip with empty appended light slot");

        // Second scenario: basic STORAGE modules fill all four positions 2 to 5, and the swim
        // module sits in slot 168, the fluid module's position.
        v.storage.clearContent();
        for (int slot : new int[]{2, 3, 4, 5}) v.storage.setItem(slot, new ItemStack(TunnelCraft.STORAGE.get()));
        v.storage.setItem(168, new ItemStack(TunnelCraft.SWIM_MODULE.get()));
        v.storage.setItem(167, new ItemStack(Items.SAND, 64));
        v.arrangeEquipment();
        // Capacity stays at 162, the 64 sand survive, and the swim module moves into slot 5.
        check(v.cargoSlots() == 162 && v.storage.getItem(167).getCount() == 64
                        && v.storage.getItem(5).is(TunnelCraft.SWIM_MODULE.get()),
                "duplicate legacy storage preserves capacity and contents");
        // All four STORAGE items must still be found across the upgrade slots after rearrangement.
        check(DrillVehicle.UPGRADE_SLOTS.stream().filter(i -> v.storage
                        .getItem(i).is(TunnelCraft.STORAGE.get())).count() == 4,
                "no legacy duplicate discarded");
        // Menu slot 3 must still refuse pickup after the rearrangement.
        check(!menu.slots.get(3).mayPickup(p),
                "occupied legacy storage remains protected after rearrangement");
    }
}
