/*
 * Runs live-server checks on a drill vehicle's dashboard warnings and on its packed-item
 * lifecycle, reporting each result through DevSelfTest.check. The sections run in a fixed order
 * and build on each other. The warning checks shape a vehicle's storage, and that same vehicle is
 * then snapshotted, restored, spawned and packed by a shift attack. Its snapshot is placed through
 * the item's useOn, and the `another` copy supplies the stack for the blocked placement. Entities
 * spawned during placement and packing are captured by a temporary event-bus listener. The
 * player's inventory and shift state are reset at the end.
 */
package de.zenlatec.tunnelcraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

/** Comfort thresholds and the packed-vehicle lifecycle through real placement. */
final class DevComfortTest {

    static void check(boolean ok, String what) {
        DevSelfTest.check(ok, "comfort: " + what);
    }

    /**
     * Any warning whose translatable key is "warning.tunnelcraft." plus key counts; when args are
     * given, only the first one is compared with the warning's first argument, so warns(v,
     * "cargo", 90) needs the value 90 there. Warnings that are not translatable never match.
     */
    static boolean warns(DrillVehicle v, String key, Object... args) {
        return v.dashboardWarnings().stream().anyMatch(w ->
                w.getContents() instanceof TranslatableContents t
                        && t.getKey().equals("warning.tunnelcraft." + key)
                        && (args.length == 0 || Objects.equals(t.getArgs()[0], args[0])));
    }

    /**
     * Dismounting the player, resetting the open menu and emptying the inventory make the later
     * vehicle-item counts start from zero.
     */
    static void run(MinecraftServer server, ServerPlayer player) {
        ServerLevel w = server.overworld();
        player.stopRiding();
        player.containerMenu = player.inventoryMenu;
        player.getInventory().clearContent();

        // The vehicle is not added to the level until the packing section, so the warning checks
        // only read its storage and fuel.
        DrillVehicle v = TunnelCraft.VEHICLE.get().create(w, EntitySpawnReason.COMMAND);

        // Cargo: the warning starts once 90 percent of the cargo slots are occupied.
        v.storage.setItem(1, new ItemStack(Items.COAL, 3));
        // This puts 48 stacks in indices 6 to 53; 48 of 54 is about 88.9 percent, under the
        // threshold.
        for (int i = 6; i < 54; i++)
            v.storage.setItem(i, new ItemStack(Items.STONE));
        check(!warns(v, "cargo"), "48 of 54 slots below 90 percent");
        // With 49 stacks the share is about 90.7 percent, and the check expects the reported first
        // argument to be 90.
        v.storage.setItem(54, new ItemStack(Items.STONE));
        check(warns(v, "cargo", 90), "49 of 54 slots triggers warning");
        // Clearing the slot again shows that the warning follows the current contents.
        v.storage.setItem(54, ItemStack.EMPTY);
        check(!warns(v, "cargo"), "cargo warning clears after unloading");

        // Fuel: three coal is enough; two coal or two briquettes warn.
        check(!warns(v, "fuel_low"), "three coal no reserve warning");
        // Slot 1 held three coal; dropping to two must raise fuel_low with the count 2 as its
        // argument.
        v.storage.setItem(1, new ItemStack(Items.COAL, 2));
        check(warns(v, "fuel_low", 2), "two coal warning");
        v.storage.setItem(1, new ItemStack(TunnelCraft.BRIQUETTE.get(), 2));
        check(warns(v, "fuel_low", 2), "two briquettes warning");
        v.storage.setItem(1, ItemStack.EMPTY);
        // With no reserve item but a positive fuel value, a separate no_reserve key is expected
        // instead of fuel_low.
        v.fuel = 50;
        check(warns(v, "no_reserve"), "burning fuel distinguished from empty reserve");

        // Drill wear: the warning starts at ten percent durability left.
        ItemStack drill = new ItemStack(TunnelCraft.IRON.get());
        v.storage.setItem(0, drill);
        // Integer math applies before the subtraction: with, for example, a maximum damage of 250,
        // this sets 224, one short of the 225 that marks 90 percent wear.
        drill.setDamageValue(drill.getMaxDamage() * 9 / 10 - 1); // just below 90 percent worn
        check(!warns(v, "durability"), "above ten percent no wear warning");
        // 225 of 250 worn leaves 25, which is ten percent, the value the warning must carry.
        drill.setDamageValue(drill.getMaxDamage() * 9 / 10); // 90 percent worn, 10 percent left
        check(warns(v, "durability", 10), "ten percent wear warning");

        // Snapshot round-trip over every slot and the fuel credit.
        drill.enchant(w.registryAccess().lookupOrThrow(Registries.ENCHANTMENT)
                .getOrThrow(Enchantments.UNBREAKING), 3);
        v.storage.setItem(3, new ItemStack(TunnelCraft.STORAGE_3.get()));
        v.storage.setItem(4, new ItemStack(TunnelCraft.VOID_MODULE.get()));
        ModuleItem.setFilters(v.storage.getItem(4), Set.of("minecraft:stone"));
        // Indices 167 to 169 sit at the top of the 170 slots compared below, so the round-trip
        // covers the end of the range.
        v.storage.setItem(168, new ItemStack(TunnelCraft.FLUID_MODULE.get()));
        v.storage.setItem(169, new ItemStack(TunnelCraft.LIGHT_MODULE.get()));
        v.storage.setItem(167, new ItemStack(Items.DIAMOND, 64));
        v.fuel = 1234;
        // The saved FuelCredit is read now so that the restored vehicle can be compared with it
        // exactly.
        double credit = readFuelCredit(v);

        ItemStack packed = v.packedItem();
        check(VehicleItem.isPacked(packed), "packed marker");
        DrillVehicle restored = TunnelCraft.VEHICLE.get().create(w, EntitySpawnReason.COMMAND);
        restored.restorePacked(packed);
        boolean same = true;
        for (int i = 0; i < 170; i++)
            same &= ItemStack.matches(v.storage.getItem(i), restored.storage.getItem(i));
        check(same && restored.fuel == 1234 && restored.voidFilter().contains("minecraft:stone")
                && !restored.drilling(), "all 170 slots, enchantments, filter and fuel round-trip; drill off");
        check(readFuelCredit(restored) == credit, "fuel credit round-trip");

        // Deep copies: later changes to the restored vehicle cannot alias the packed item.
        restored.storage.getItem(167).shrink(1);
        DrillVehicle another = TunnelCraft.VEHICLE.get().create(w, EntitySpawnReason.COMMAND);
        another.restorePacked(packed);
        check(another.storage.getItem(167).getCount() == 64,
                "restored storage does not alias item snapshot");

        // Pack by shift hit, exactly once.
        BlockPos pos = new BlockPos(740, 100, 740);
        // Loading the chunk and clearing a 5 by 5 by 5 box of air from pos upward gives the later
        // placement free space.
        w.getChunkAt(pos);
        for (int x = -2; x <= 2; x++)
            for (int y = 0; y <= 4; y++)
                for (int z = -2; z <= 2; z++)
                    w.setBlock(pos.offset(x, y, z), Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
        v.setPos(730.5, 100.0, 730.5);
        w.addFreshEntity(v);
        // The shift key stays held until the end of run, so the full-inventory hit below also
        // packs.
        player.setShiftKeyDown(true);
        check(v.hurtServer(w, w.damageSources().playerAttack(player), 1.0F) && v.isRemoved(),
                "shift hit packs vehicle");
        check(player.getInventory().countItem(TunnelCraft.VEHICLE_ITEM.get()) == 1
                && v.storage.isEmpty(), "only one packed item; source emptied");
        // A second hit on the removed vehicle must return false and add no second packed item.
        check(!v.hurtServer(w, w.damageSources().playerAttack(player), 1.0F)
                && player.getInventory().countItem(TunnelCraft.VEHICLE_ITEM.get()) == 1,
                "repeated hit cannot duplicate");

        // Placement by use on a clear space, even in creative, with the snapshot restored.
        player.getInventory().clearContent();
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);
        UseOnContext context = new UseOnContext(w, player, InteractionHand.MAIN_HAND, packed, hit);
        // Creative mode is forced on to prove that placement still consumes the stack, and the
        // saved flag is put back afterward.
        boolean creative = player.getAbilities().instabuild;
        player.getAbilities().instabuild = true;
        ArrayList<Entity> joined = new ArrayList<>();
        // Only entities joining the overworld are collected; the finally block removes the
        // listener even if useOn throws.
        Consumer<EntityJoinLevelEvent> capture = e -> {
            if (e.getLevel() == w)
                joined.add(e.getEntity());
        };
        NeoForge.EVENT_BUS.addListener(capture);
        try {
            TunnelCraft.VEHICLE_ITEM.get().useOn(context);
        } finally {
            NeoForge.EVENT_BUS.unregister(capture);
        }
        check(packed.isEmpty(), "packed item consumed even in creative");
        player.getAbilities().instabuild = creative;
        List<DrillVehicle> placed = joined.stream()
                .filter(e -> e instanceof DrillVehicle).map(e -> (DrillVehicle) e).toList();
        // Exactly one vehicle must spawn, carrying the fuel and the 64 diamonds that v held when
        // it was packed.
        check(placed.size() == 1 && placed.getFirst().fuel == 1234
                && placed.getFirst().storage.getItem(167).getCount() == 64,
                "actual placement restores contents");
        // The placed vehicles are discarded so they do not stay in the world after the test.
        for (DrillVehicle e : placed)
            e.discard();

        // Blocked placement keeps the packed item.
        ItemStack blocked = another.packedItem();
        // Stone directly above the targeted block occupies the placement space, so useOn must
        // leave the stack at one.
        w.setBlockAndUpdate(pos.above(), Blocks.STONE.defaultBlockState());
        TunnelCraft.VEHICLE_ITEM.get().useOn(new UseOnContext(
                w, player, InteractionHand.MAIN_HAND, blocked, hit));
        check(blocked.getCount() == 1, "blocked placement preserves packed item");

        // A full inventory receives the item on the ground rather than losing it.
        DrillVehicle full = TunnelCraft.VEHICLE.get().create(w, EntitySpawnReason.COMMAND);
        full.setPos(750.5, 100.0, 750.5);
        w.getChunkAt(full.blockPosition());
        w.addFreshEntity(full);
        full.storage.setItem(6, new ItemStack(Items.DIAMOND, 12));
        // All 36 main slots are filled with full stone stacks, so the packed item has nowhere to
        // go in the inventory.
        for (int i = 0; i < 36; i++)
            player.getInventory().setItem(i, new ItemStack(Items.STONE, 64));
        // The list is cleared so only entities spawned by this hit are counted.
        joined.clear();
        NeoForge.EVENT_BUS.addListener(capture);
        try {
            full.hurtServer(w, w.damageSources().playerAttack(player), 1.0F);
        } finally {
            NeoForge.EVENT_BUS.unregister(capture);
        }
        List<ItemEntity> drops = joined.stream()
                .filter(e -> e instanceof ItemEntity).map(e -> (ItemEntity) e).toList();
        check(full.isRemoved() && drops.size() == 1
                && VehicleItem.isPacked(drops.getFirst().getItem()),
                "full inventory drops exactly one packed vehicle");
        for (ItemEntity drop : drops)
            drop.discard();

        // The player's inventory and shift state are reset so later tests do not inherit them.
        player.getInventory().clearContent();
        player.setShiftKeyDown(false);
    }

    /**
     * The vehicle's save data is written to a tag with the level's registry context and problems
     * discarded; -1.0 comes back when FuelCredit is absent.
     */
    static double readFuelCredit(DrillVehicle v) {
        TagValueOutput out = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, v.level().registryAccess());
        v.addAdditionalSaveData(out);
        return out.buildResult().getDoubleOr("FuelCredit", -1.0);
    }
}
