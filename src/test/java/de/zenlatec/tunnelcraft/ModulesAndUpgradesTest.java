/*
 * Boots one game host whose server config is written before launch, then checks the void module,
 * drop mode, engines, storage upgrades, large drills, fuel and dashboard sync. Every vehicle is
 * driven only through the server's player handlers: interactions board it or open its menu,
 * ControlPayload codes switch the drill or open the menu, and input packets hold forward. Each
 * test builds its own floor and vehicle 40 blocks further along x, so the tests can share the
 * static level without their tunnels touching. The cap test changes TunnelConfig.MAX_UPGRADES and
 * restores it to 4 in a finally block, so later tests see the usual limit.
 */
package de.zenlatec.tunnelcraft;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Host;
import standin.Launcher;

/** Issue 5: void module, drop mode, engines, storage, large drills, fuel and dashboard. */
class ModulesAndUpgradesTest {
    /**
     * Only the first flag is set. Sent through handlePlayerInput, it holds the driver on forward
     * until Input.EMPTY replaces it.
     */
    static final Input FORWARD = new Input(true, false, false, false, false, false, false);
    @TempDir
    static Path gameDir;
    static Host host;
    static ServerLevel level;

    @BeforeAll
    static void boot() throws IOException {
        // The server admin's config: a briquette burns 4000 ticks, planks are overridden to 7 after
        // an entry whose number overflows, and engine 3 drives 50 percent faster.
        Files.createDirectories(gameDir.resolve("serverconfig"));
        // The stick entry is the one the overflow test reads back, the planks value is checked in
        // the fuel test, and engine 3 is the engine the speed test fits.
        Files.writeString(gameDir.resolve("serverconfig/tunnelcraft-server.toml"), """
                [vehicle]
                briquetteBurnTicks = 4000
                extraFuels = ["minecraft:stick=99999999999", "minecraft:oak_planks=7"]
                [engine3]
                driveMultiplier = 1.5
                """);
        host = Launcher.boot(gameDir);
        level = host.server().overworld();
    }

    /** A stone floor and a vehicle facing south (+z) standing on it at x, y, z. */
    static DrillVehicle vehicle(int x, int y, int z, Item drill) {
        // The floor runs from x-4 to x+4 and from z-2 to z+10. That covers the 7-wide face of the
        // large drill test and the tunnels dug at z 2 and z 5.
        fill(x - 4, y - 1, z - 2, x + 4, y - 1, z + 10, Blocks.STONE);
        DrillVehicle v = TunnelCraft.VEHICLE.get().create(level, EntitySpawnReason.COMMAND);
        v.setPos(x + .5, y, z + .5);
        level.addFreshEntity(v);
        // Slot 0 holds the drill, and the void test reads its wear from here. Passing Items.AIR
        // gives an empty stack, which leaves the slot free for a drill to be shift-clicked in.
        v.storage.setItem(0, new ItemStack(drill));
        return v;
    }

    static void fill(int x0, int y0, int z0, int x1, int y1, int z1, Block block) {
        for (BlockPos p : BlockPos.betweenClosed(x0, y0, z0, x1, y1, z1)) level.setBlockAndUpdate(p, block.defaultBlockState());
    }

    /** Opens the vehicle menu: a driver through the menu action, anyone else by sneak-using the vehicle. */
    static int openMenu(ServerPlayer p, DrillVehicle v) {
        if (p.getVehicle() == v) NetworkRegistry.handleServerbound(new ControlPayload(3), p);
        else {
            // Sneaking is switched on only around this interaction, so a later plain interaction
            // still boards instead of opening the menu.
            p.setShiftKeyDown(true);
            p.connection.handleInteract(v, InteractionHand.MAIN_HAND, Vec3.ZERO);
            p.setShiftKeyDown(false);
        }
        // The cast fails the test with a ClassCastException if no vehicle menu opened.
        return ((VehicleMenu) p.containerMenu).containerId;
    }

    /** Shift-clicks the stack from the player's inventory into the open vehicle menu; true when it moved. */
    static boolean shiftIn(ServerPlayer p, int id, ItemStack stack) {
        p.getInventory().setItem(9, stack);
        // This quick-moves menu slot MACHINE_SLOTS, so it relies on that slot being backed by
        // inventory slot 9 where the stack was put.
        p.connection.handleContainerClick(id, VehicleMenu.MACHINE_SLOTS, 0, ContainerInput.QUICK_MOVE);
        // Only a full move empties the slot, so a stack moved in part also returns false.
        return p.getInventory().getItem(9).isEmpty();
    }

    static ServerPlayer player(String name, DrillVehicle v) {
        return host.join(name, v.getX() + 2, v.getY(), v.getZ());
    }

    /** Boards the vehicle and switches the drill on through the driver's control payload. */
    static void board(ServerPlayer p, DrillVehicle v, boolean drillOn) {
        p.connection.handleInteract(v, InteractionHand.MAIN_HAND, Vec3.ZERO);
        // Board with false leaves the drill off; the engine test later sends the same payload to
        // turn it on after an idle drive tick.
        if (drillOn) NetworkRegistry.handleServerbound(new ControlPayload(0), p);
    }

    static Stream<BlockPos> box(int x0, int y0, int z0, int x1, int y1, int z1) {
        // betweenClosed hands out one reused mutable position, so callers must test each position
        // at once, as allMatch does, and must not collect them.
        return StreamSupport.stream(BlockPos.betweenClosed(x0, y0, z0, x1, y1, z1).spliterator(), false);
    }

    /** Holds forward until the block at pos is gone (at most limit ticks); returns the ticks taken. */
    static int driveUntilAir(ServerPlayer p, BlockPos pos, int limit) {
        p.connection.handlePlayerInput(FORWARD);
        int ticks = 0;
        // If the block never clears, this returns limit itself, which is why callers assert a
        // result below the limit. A block gone after 12 ticks returns 12.
        while (!level.getBlockState(pos).isAir() && ticks < limit) { host.tick(1); ticks++; }
        p.connection.handlePlayerInput(Input.EMPTY);
        return ticks;
    }

    static int cargo(DrillVehicle v, Item item) {
        // Only slots from EQUIPMENT up to, but not including, EXTRA_UPGRADE are summed, so fuel,
        // drill and upgrade slots never count as cargo.
        return IntStream.range(DrillVehicle.EQUIPMENT, DrillVehicle.EXTRA_UPGRADE).mapToObj(v.storage::getItem)
                .filter(s -> s.is(item)).mapToInt(ItemStack::getCount).sum();
    }

    @Test
    void theVoidModuleDestroysFilteredBlocksAndWithVoidAllEveryDropAndItsExperience() {
        DrillVehicle v = vehicle(0, 65, 0, TunnelCraft.IRON.get());
        // The large fuel stock keeps fuel from stopping the dig, so only the module decides what
        // is kept.
        v.fuel = 10_000;
        ServerPlayer p = player("Voider", v);
        ItemStack module = new ItemStack(TunnelCraft.VOID_MODULE.get());
        ModuleItem.setFilters(module, Set.of("minecraft:stone"));
        // The module lands in storage slot 4, which is where the void-all switch below reads it.
        assertTrue(shiftIn(p, openMenu(p, v), module));
        p.connection.handleContainerClose(p.containerMenu.containerId);
        board(p, v, true);
        // This builds a 3×3 face at z 2 from x -1 to 1 and y 65 to 67; its centre is then swapped
        // for ore.
        fill(-1, 65, 2, 1, 67, 2, Blocks.STONE);
        level.setBlockAndUpdate(new BlockPos(0, 66, 2), Blocks.DIAMOND_ORE.defaultBlockState());
        assertTrue(driveUntilAir(p, new BlockPos(0, 66, 2), 30) < 30);
        // Filtered stone leaves nothing; the unfiltered ore is stored and gives its experience.
        assertEquals(0, cargo(v, Items.COBBLESTONE));
        assertEquals(1, cargo(v, Items.DIAMOND));
        int xp = p.totalExperience;
        assertTrue(xp > 0);

        // The switch is flipped on the module stack inside the vehicle, so the next face is mined
        // with void-all already on.
        ModuleItem.setVoidAll(v.storage.getItem(4), true);
        fill(-1, 65, 5, 1, 67, 5, Blocks.DIAMOND_ORE);
        assertTrue(driveUntilAir(p, new BlockPos(0, 66, 5), 60) < 60);
        assertTrue(box(-1, 65, 5, 1, 67, 5).allMatch(q -> level.getBlockState(q).isAir()));
        assertEquals(1, cargo(v, Items.DIAMOND));
        // Voided drops give no experience, so the total stays at the value taken after the first
        // face.
        assertEquals(xp, p.totalExperience);
        // 18 is 9 blocks for each of the two 3×3 faces at one point of wear per block.
        assertEquals(18, v.storage.getItem(0).getDamageValue());
    }

    @Test
    void withCollectionOffMinedDropsLandAtTheirBlocksEvenWithAFullCargo() {
        DrillVehicle v = vehicle(40, 65, 0, TunnelCraft.IRON.get());
        v.fuel = 10_000;
        // Every cargo slot holds 64 dirt, so a drop could land only on the ground; this proves
        // drop mode does not depend on free space.
        for (int i = 0; i < v.cargoSlots(); i++) v.storage.setItem(DrillVehicle.EQUIPMENT + i, new ItemStack(Items.DIRT, 64));
        ServerPlayer p = player("Dropper", v);
        int id = openMenu(p, v);
        p.connection.handleContainerButtonClick(id, VehicleMenu.TOGGLE_COLLECTION);
        p.connection.handleContainerClose(id);
        board(p, v, true);
        fill(39, 65, 2, 41, 67, 2, Blocks.STONE);
        assertTrue(driveUntilAir(p, new BlockPos(40, 66, 2), 30) < 30);
        List<ItemEntity> drops = level.getEntitiesOfClass(ItemEntity.class, new AABB(30, 55, -10, 50, 75, 15));
        // One cobblestone per mined block, in the block's own column.
        assertTrue(drops.stream().allMatch(e -> e.getItem().is(Items.COBBLESTONE) && e.getItem().getCount() == 1
                && e.blockPosition().getZ() == 2));
        // Three rows from y 65 to 67 give 3 drops in each column x 39, 40 and 41.
        // Collectors.counting yields Long values, hence the 3L keys.
        assertEquals(Map.of(39, 3L, 40, 3L, 41, 3L),
                drops.stream().collect(Collectors.groupingBy(e -> e.blockPosition().getX(), Collectors.counting())));
        assertEquals(0, cargo(v, Items.COBBLESTONE));
    }

    @Test
    void anEngineRaisesDriveAndBoreSpeedAndFuelUseByItsConfiguredMultipliersAndOnlyOneFits() {
        DrillVehicle v = vehicle(80, 65, 0, TunnelCraft.IRON.get());
        // A known start of 1000 lets the fuel used be read as 1000 minus what is left.
        v.fuel = 1000;
        ServerPlayer p = player("Mechanic", v);
        int id = openMenu(p, v);
        assertTrue(shiftIn(p, id, new ItemStack(TunnelCraft.ENGINE_3.get())));
        // A second engine is refused while engine 3 sits in the slot.
        assertFalse(shiftIn(p, id, new ItemStack(TunnelCraft.ENGINE_1.get())));
        p.connection.handleContainerClose(id);
        // The drill stays off so the first tick measures the idle drive speed alone.
        board(p, v, false);
        fill(79, 65, 2, 81, 67, 2, Blocks.STONE);
        TunnelConfig.EngineSettings engine = TunnelConfig.ENGINES.get(3);
        TunnelConfig.DrillSettings drill = TunnelCraft.IRON.get().settings();

        p.connection.handlePlayerInput(FORWARD);
        host.tick(1);
        // The vehicle starts at z 0.5, so after one tick the distance moved is speed × the 1.5
        // drive multiplier × the idle multiplier.
        assertEquals(TunnelConfig.SPEED.get() * engine.drive().get() * TunnelConfig.IDLE_SPEED_MULTIPLIER.get(), v.getZ() - .5, 1e-9);
        NetworkRegistry.handleServerbound(new ControlPayload(0), p);
        int ticks = driveUntilAir(p, new BlockPos(80, 66, 2), 30);
        // The expected count rounds up. For example, 20 ticks per block at speed multiplier 1 and
        // bore 1.5 gives 13.33, which becomes 14 ticks.
        assertEquals((int) Math.ceil(drill.ticksPerBlock().get() / (drill.speedMultiplier().get() * engine.bore().get())), ticks);
        // One drive tick and a 9-block face, charged with the fuel multiplier.
        assertEquals((int) Math.ceil((TunnelConfig.DRIVE_FUEL.get() + 9 * drill.fuelPerBlock().get()) * engine.fuel().get()), 1000 - v.fuel);
    }

    @Test
    void storageUpgradeTiersAddOneTwoAndFourUnitsOneAtATime() {
        DrillVehicle v = vehicle(120, 65, 0, TunnelCraft.IRON.get());
        ServerPlayer p = player("Storer", v);
        int id = openMenu(p, v);
        List<Item> tiers = List.of(TunnelCraft.STORAGE.get(), TunnelCraft.STORAGE_2.get(), TunnelCraft.STORAGE_3.get());
        int[] units = {1, 2, 4};
        for (int i = 0; i < 3; i++) {
            assertTrue(shiftIn(p, id, new ItemStack(tiers.get(i))));
            // Each unit adds 27 slots to the base 54, giving 81, 108 and 162 for the three tiers.
            assertEquals(54 + units[i] * 27, v.cargoSlots());
            // The (i+1)%3 index tries another tier, and for the last tier it wraps to the first;
            // any second storage upgrade is refused.
            assertFalse(shiftIn(p, id, new ItemStack(tiers.get((i + 1) % 3))));
            p.getInventory().clearContent();
            // Menu slot 3 is the upgrade slot. The inventory was cleared first so the quick-moved
            // upgrade has room to go back.
            p.connection.handleContainerClick(id, 3, 0, ContainerInput.QUICK_MOVE);
            assertEquals(54, v.cargoSlots());
        }
    }

    @Test
    void storageUnitsAreCappedByTheConfigAndCargoInTheExtraSlotsKeepsTheUpgradeIn() {
        DrillVehicle v = vehicle(160, 65, 0, TunnelCraft.IRON.get());
        ServerPlayer p = player("Capper", v);
        int id = openMenu(p, v);
        try {
            // With the cap at 2, the four units of the top tier count as 2, so cargo is 54 + 2 ×
            // 27 = 108.
            TunnelConfig.MAX_UPGRADES.set(2);
            assertTrue(shiftIn(p, id, new ItemStack(TunnelCraft.STORAGE_3.get())));
            assertEquals(108, v.cargoSlots());
            // Cargo in slot 100 lies past the 81 slots left without the upgrade: it stays in.
            v.storage.setItem(DrillVehicle.EQUIPMENT + 100, new ItemStack(Items.DIAMOND));
            p.connection.handleContainerClick(id, 3, 0, ContainerInput.QUICK_MOVE);
            assertTrue(v.storage.getItem(3).is(TunnelCraft.STORAGE_3.get()));
            v.storage.setItem(DrillVehicle.EQUIPMENT + 100, ItemStack.EMPTY);
            p.connection.handleContainerClick(id, 3, 0, ContainerInput.QUICK_MOVE);
            assertTrue(v.storage.getItem(3).isEmpty());
            TunnelConfig.MAX_UPGRADES.set(0);
            // A cap of 0 refuses even the single unit of the first tier.
            assertFalse(shiftIn(p, id, new ItemStack(TunnelCraft.STORAGE.get())));
        } finally {
            // The config is static and shared, so 4 is restored even on failure; the tier test
            // needs it for its 162 slots.
            TunnelConfig.MAX_UPGRADES.set(4);
        }
    }

    @Test
    void aLargeDrillCraftedFromDrillsGoldAndTierBlocksBoresAFiveByFourFace() {
        List<Item> small = List.of(TunnelCraft.IRON.get(), TunnelCraft.DIAMOND.get(), TunnelCraft.NETHERITE.get());
        List<Item> large = List.of(TunnelCraft.LARGE_IRON.get(), TunnelCraft.LARGE_DIAMOND.get(), TunnelCraft.LARGE_NETHERITE.get());
        List<Item> blocks = List.of(Items.IRON_BLOCK, Items.DIAMOND_BLOCK, Items.NETHERITE_BLOCK);
        List<ItemStack> crafted = new ArrayList<>();
        List<ItemStack> grid = new ArrayList<>();
        for (int t = 0; t < 3; t++) {
            grid.clear();
            for (int cell = 0; cell < 9; cell++)
                grid.add(new ItemStack(cell % 3 == 1 ? small.get(t) : cell < 3 ? Items.GOLD_BLOCK : blocks.get(t)));
            CraftingInput input = CraftingInput.of(3, 3, grid);
            crafted.add(host.server().getRecipeManager().getRecipeFor(RecipeType.CRAFTING, input, level).orElseThrow().value().assemble(input));
            assertTrue(crafted.get(t).is(large.get(t)));
        }
        // The grid still holds the last, netherite layout; one gold block swapped for an ingot
        // must match no recipe.
        grid.set(0, new ItemStack(Items.GOLD_INGOT));
        assertTrue(host.server().getRecipeManager().getRecipeFor(RecipeType.CRAFTING, CraftingInput.of(3, 3, grid), level).isEmpty());

        DrillVehicle v = vehicle(200, 65, 0, Items.AIR);
        v.fuel = 10_000;
        ServerPlayer p = player("Borer", v);
        int id = openMenu(p, v);
        assertTrue(shiftIn(p, id, crafted.getFirst()));
        p.connection.handleContainerClose(id);
        board(p, v, true);
        // This wall is 7 wide (x 197 to 203) and 5 high (y 65 to 69), one block more than the face
        // on each side and on top.
        fill(197, 65, 2, 203, 69, 2, Blocks.STONE);
        assertTrue(driveUntilAir(p, new BlockPos(200, 66, 2), 30) < 30);
        assertTrue(box(197, 65, 2, 203, 69, 2).allMatch(q ->
                level.getBlockState(q).isAir() == (Math.abs(q.getX() - 200) <= 2 && q.getY() <= 68)));
        assertEquals(20, cargo(v, Items.COBBLESTONE));
    }

    @Test
    void theVehicleBurnsFurnaceFuelsTheConfiguredBriquetteAndExtraFuelOverrides() {
        DrillVehicle v = vehicle(240, 65, 0, TunnelCraft.IRON.get());
        ServerPlayer p = player("Stoker", v);
        board(p, v, false);
        // A LinkedHashMap keeps the order coal, briquette, planks. Coal's 1600 is the furnace burn
        // time, and the other two come from the boot config.
        Map<Item, Integer> burns = new LinkedHashMap<>();
        burns.put(Items.COAL, 1600);
        burns.put(TunnelCraft.BRIQUETTE.get(), 4000);
        burns.put(Items.OAK_PLANKS, 7);
        for (Map.Entry<Item, Integer> fuel : burns.entrySet()) {
            host.tick(3); // a driver's actions are at least 3 ticks apart
            int id = openMenu(p, v);
            assertTrue(shiftIn(p, id, new ItemStack(fuel.getKey())));
            p.connection.handleContainerClose(id);
            // With fuel at zero, the next drive tick must burn the item in fuel slot 1, and the
            // slot is then checked to be empty.
            v.fuel = 0;
            p.connection.handlePlayerInput(FORWARD);
            host.tick(1);
            p.connection.handlePlayerInput(Input.EMPTY);
            assertTrue(v.storage.getItem(1).isEmpty());
            // One tick of driving is charged right after burning; for coal that leaves 1600 minus
            // DRIVE_FUEL.
            assertEquals(fuel.getValue() - TunnelConfig.DRIVE_FUEL.get(), v.fuel);
        }
    }

    @Test
    void anOverflowingFuelEntryIsSkippedAndANonFuelGoesToTheCargo() {
        DrillVehicle v = vehicle(280, 65, 0, TunnelCraft.IRON.get());
        // "minecraft:stick=99999999999" does not parse: the stick keeps its furnace burn time.
        assertEquals(100, v.burnTime(new ItemStack(Items.STICK)));
        ServerPlayer p = player("Sorter", v);
        // Stone is not a fuel, so the quick move puts it in cargo and not in fuel slot 1.
        assertTrue(shiftIn(p, openMenu(p, v), new ItemStack(Items.STONE)));
        assertTrue(v.storage.getItem(1).isEmpty());
        assertEquals(1, cargo(v, Items.STONE));
    }

    @Test
    void withoutFallingTreeTheDrillTakesOnlyTheTrunkBlocksInItsFace() {
        DrillVehicle v = vehicle(320, 65, 0, TunnelCraft.IRON.get());
        v.fuel = 10_000;
        // The log column runs from y 65 to 69 with leaves at 70. The face covers only y 65 to 67,
        // so three logs are taken and the two above stay.
        fill(320, 65, 2, 320, 69, 2, Blocks.OAK_LOG);
        level.setBlockAndUpdate(new BlockPos(320, 70, 2), Blocks.OAK_LEAVES.defaultBlockState());
        ServerPlayer p = player("Logger", v);
        board(p, v, true);
        assertTrue(driveUntilAir(p, new BlockPos(320, 65, 2), 30) < 30);
        assertEquals(3, cargo(v, Items.OAK_LOG));
        assertTrue(level.getBlockState(new BlockPos(320, 68, 2)).is(Blocks.OAK_LOG));
        assertTrue(level.getBlockState(new BlockPos(320, 69, 2)).is(Blocks.OAK_LOG));
    }

    @Test
    void theDashboardFiguresAndWorkSoundsReachAnObserverThroughSyncedDataAlone() {
        DrillVehicle v = vehicle(360, 65, 0, TunnelCraft.IRON.get());
        // Five coal in the fuel slot start the run; one of them is burned by the time of the
        // second check.
        v.storage.setItem(1, new ItemStack(Items.COAL, 5));
        fill(359, 65, 2, 361, 67, 2, Blocks.STONE);
        ServerPlayer p = player("Watcher", v);
        board(p, v, true);
        // The observer is never added to the level. It learns the vehicle's state only through the
        // data values copied into it below.
        DrillVehicle observer = TunnelCraft.VEHICLE.get().create(level, EntitySpawnReason.COMMAND);
        p.connection.handlePlayerInput(FORWARD);
        host.tick(3);
        // packDirty takes the values changed since the last pack. After 3 ticks of forward driving
        // with the drill on, the engine, drill and cutting bits are all set.
        observer.getEntityData().assignValues(v.getEntityData().packDirty());
        assertEquals(DrillVehicle.SOUND_ENGINE | DrillVehicle.SOUND_DRILL | DrillVehicle.SOUND_CUTTING, observer.workSound());

        driveUntilAir(p, new BlockPos(360, 66, 2), 30);
        // Forward was released inside driveUntilAir, so after these ticks only the drill sound
        // should remain.
        host.tick(5);
        observer.getEntityData().assignValues(v.getEntityData().packDirty());
        TunnelConfig.DrillSettings drill = TunnelCraft.IRON.get().settings();
        int max = drill.durability().get();
        // One coal burned of five; the face's 9 blocks cost wear and fuel; one cargo slot used.
        assertEquals(new DrillVehicle.Dashboard(max - 9, max, 4, 64, 1600 - 9 * drill.fuelPerBlock().get(), 1, 54),
                observer.dashboard());
        assertEquals(DrillVehicle.SOUND_DRILL, observer.workSound());
        // Storage contents are not part of the synced data, so the observer's storage is empty
        // while the dashboard still shows the figures.
        assertTrue(observer.storage.isEmpty());
    }
}
