/*
 * Boots one game server into a temporary directory and drives DrillVehicle entities through the
 * same server handlers a client reaches: boarding by entity interaction, ControlPayload actions
 * dispatched by NetworkRegistry, held movement keys and menu clicks. Every test builds its terrain
 * in its own region of the shared overworld, far apart in x or z, so lanes and vehicles of
 * different tests do not meet. The helpers lay blocks, spawn and board vehicles and read back
 * block states. Each assertion then checks position, fuel, storage slots or the status key after a
 * counted number of server ticks.
 */
package de.zenlatec.tunnelcraft;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.block.BreakBlockEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Host;
import standin.Launcher;

/** Driving, drilling, the rider's controls, the vehicle menu and saving, as the booted game runs them. */
class DrivingAndDrillingTest {
    @TempDir
    static Path gameDir;
    static Host host;
    static ServerLevel level;

    @BeforeAll
    static void boot() {
        // The game boots once per class; host and level are then shared by every test, which is
        // why each test keeps to its own coordinates.
        host = Launcher.boot(gameDir);
        level = host.server().overworld();
    }

    /**
     * Flag 2 sends the change to clients without neighbour updates, so placed stone and air stay
     * exactly as laid and nothing around them reacts.
     */
    private static void fill(int x0, int y0, int z0, int x1, int y1, int z1, Block block) {
        for (BlockPos pos : BlockPos.betweenClosed(x0, y0, z0, x1, y1, z1))
            level.setBlock(pos, block.defaultBlockState(), 2);
    }

    /**
     * The vehicle is centred in its block at y 65, on the stone layer at y 64 that the tests lay
     * first; yaw 0 points it toward positive z.
     */
    private static DrillVehicle spawn(int x, int z, float yaw) {
        DrillVehicle vehicle = TunnelCraft.VEHICLE.get().create(level, EntitySpawnReason.COMMAND);
        vehicle.setPos(x + .5, 65, z + .5);
        vehicle.setYRot(yaw);
        level.addFreshEntity(vehicle);
        return vehicle;
    }

    /** Spawns a vehicle at (x+.5, 65, z+.5) facing yaw and lets a newly joined player board it. */
    private static DrillVehicle board(String name, int x, int z, float yaw) {
        DrillVehicle vehicle = spawn(x, z, yaw);
        // The player joins two blocks east of the vehicle, close enough for the interaction packet
        // to be accepted.
        ServerPlayer player = host.join(name, x + 2.5, 65, z + .5);
        // Without sneaking this interaction boards the vehicle; the menu tests sneak first to open
        // the menu instead.
        player.connection.handleInteract(vehicle, InteractionHand.MAIN_HAND, Vec3.ZERO);
        assertSame(vehicle, player.getVehicle());
        return vehicle;
    }

    private static ServerPlayer rider(DrillVehicle vehicle) {
        // The cast relies on the first passenger being the boarded player; with no rider this is
        // null and the callers fail.
        return (ServerPlayer) vehicle.getFirstPassenger();
    }

    /**
     * Codes the tests rely on: 0 toggles the drill, 1 raises and 2 lowers the slope, 3 opens the
     * menu; 7 is shown to do nothing.
     */
    private static void send(ServerPlayer player, int action) {
        NetworkRegistry.handleServerbound(new ControlPayload(action), player);
    }

    private static void hold(DrillVehicle vehicle, boolean forward, boolean backward, boolean left) {
        // Input takes forward, backward, left, right, jump, shift and sprint in that order, so
        // right, jump, shift and sprint are always released here.
        rider(vehicle).connection.handlePlayerInput(new Input(forward, backward, left, false, false, false, false));
    }

    /** The 3x3 face one block thick at z, centred on column x, from y 65 up. */
    private static List<BlockPos> face(int x, int z) {
        List<BlockPos> cells = new ArrayList<>();
        // The iterator reuses one mutable position, so each one is copied; without immutable()
        // every list entry would end as the last cell. Cells run x fastest, then y, so index 4 is
        // the centre (x, 66, z).
        BlockPos.betweenClosed(x - 1, 65, z, x + 1, 67, z).forEach(p -> cells.add(p.immutable()));
        return cells;
    }

    private static boolean all(List<BlockPos> cells, Block block) {
        // An empty list counts as matching.
        return cells.stream().allMatch(p -> level.getBlockState(p).is(block));
    }

    private static ItemStack enchanted(Item drill, ResourceKey<Enchantment> key, int enchantLevel) {
        ItemStack stack = new ItemStack(drill);
        // The enchantment is looked up in the level's registry; getOrThrow fails if the key is not
        // registered.
        stack.enchant(level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(key), enchantLevel);
        return stack;
    }

    // ---- one test per job ----

    @Test
    void riderInputDrivesAndTurnsTheVehicleBurningFuelPerMovingTick() {
        // One stone floor under both lanes, x 0 and x 10, so neither vehicle falls.
        fill(-5, 64, -5, 25, 64, 25, Blocks.STONE);
        DrillVehicle plain = board("Driver", 0, 0, 0), engined = board("EngineDriver", 10, 0, 0);
        // Slot 2 holds the engine and slot 1 the fuel items, as the storage layout is used
        // throughout these tests.
        engined.storage.setItem(2, new ItemStack(TunnelCraft.ENGINE_1.get()));
        for (DrillVehicle v : List.of(plain, engined)) v.storage.setItem(1, new ItemStack(Items.COAL, 2));
        // Five ticks with no key held leave fuel at 0 and both coal items in place: fuel is drawn
        // only when the vehicle moves.
        host.tick(5);
        assertEquals(0, plain.fuel, "standing still burns nothing");
        assertEquals(2, plain.storage.getItem(1).getCount());

        hold(plain, true, false, false);
        hold(engined, true, false, false);
        host.tick(10);
        // Drill off: speed 0.12 times the idle multiplier 1.5; engine 1 drives 1.1 times as fast.
        assertEquals(0.5 + 10 * 0.18, plain.getZ(), 1e-9);
        assertEquals(0.5, plain.getX());
        assertEquals(65, plain.getY());
        assertEquals(0.5 + 10 * 0.18 * 1.1, engined.getZ(), 1e-9);
        // One coal burned (1600); one unit per moving tick, engine 1 charges 1.1 per tick in whole units.
        assertEquals(1, plain.storage.getItem(1).getCount());
        assertEquals(1600 - 10, plain.fuel);
        // Ten ticks at 1.1 make exactly 11 whole units.
        assertEquals(1600 - 11, engined.fuel);

        // Forward and left held together: it keeps moving while it turns.
        hold(plain, true, false, true);
        host.tick(10);
        assertEquals(-30, plain.getYRot(), 1e-4, "left turns 3 degrees a tick");
        // Turning adds no cost: ten more moving ticks take ten more units, 1590 to 1580.
        assertEquals(1600 - 20, plain.fuel);
    }

    @Test
    void holdingForwardWithTheDrillOnBoresStraightRisingFallingAndDiagonalTunnels() {
        int[] columns = {100, 120, 140, 160};
        List<DrillVehicle> lanes = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            int x = columns[i];
            // Each lane sits inside a solid stone block, with room above and below for the rising
            // and falling lanes.
            fill(x - 3, 58, 98, x + 3, 74, 125, Blocks.STONE);
            // A 3x3x3 pocket at z 99 to 101 holds the vehicle at z 100.5, so the first face to
            // bore is the stone at z 102.
            fill(x - 1, 65, 99, x + 1, 67, 101, Blocks.AIR);
            // Lane 3 faces 30 degrees; the other three face straight along positive z.
            DrillVehicle v = board("Borer" + i, x, 100, i == 3 ? 30 : 0);
            v.storage.setItem(0, new ItemStack(TunnelCraft.IRON.get()));
            v.storage.setItem(1, new ItemStack(Items.COAL, 64));
            // The drill goes on in the same tick as boarding; the slope actions below wait three
            // ticks, because a second action from the same rider within two ticks is ignored.
            send(rider(v), 0);
            lanes.add(v);
        }
        host.tick(3);
        // Lane 1 gets slope +1 and lane 2 slope -1; lanes 0 and 3 stay level.
        send(rider(lanes.get(1)), 1);
        send(rider(lanes.get(2)), 2);
        lanes.forEach(v -> hold(v, true, false, false));
        DrillVehicle straight = lanes.getFirst();
        List<BlockPos> firstFace = face(100, 102);
        // The iron drill bores a face in ceil(8 / 1.2) = 7 ticks, all nine blocks together.
        host.tick(6);
        // After six ticks no block of the face is gone yet.
        assertTrue(all(firstFace, Blocks.STONE));
        host.tick(1);
        assertTrue(all(firstFace, Blocks.AIR));
        // EQUIPMENT is the index of the first cargo slot; all nine mined stones arrive there as
        // one stack.
        assertTrue(ItemStack.matches(new ItemStack(Items.COBBLESTONE, 9), straight.storage.getItem(DrillVehicle.EQUIPMENT)));
        // One point of wear per mined block, nine in all.
        assertEquals(9, straight.storage.getItem(0).getDamageValue());
        // Eight fuel per mined block for the nine blocks, from the one coal burned: 1600 - 72.
        assertEquals(1600 - 9 * 8, straight.fuel);

        host.tick(300);
        assertTrue(straight.getZ() > 110 && straight.getY() == 65);
        assertTrue(lanes.get(1).getZ() > 108 && lanes.get(1).getY() >= 68, "rising one in three");
        assertTrue(lanes.get(2).getZ() > 108 && lanes.get(2).getY() <= 62, "falling one in three");
        // Yaw 30 leans toward negative x, so the lane leaves x 160.5 while still gaining z.
        assertTrue(lanes.get(3).getX() < 158.5 && lanes.get(3).getZ() > 104, "30 degrees off the axis");
        // Every mined block went to cargo and cost one point of wear.
        int cobble = 0;
        // Cobblestone is summed over every cargo slot, as the stacks spill past the first slot
        // over 300 ticks.
        for (int i = 0; i < straight.cargoSlots(); i++)
            cobble += straight.storage.getItem(DrillVehicle.EQUIPMENT + i).getCount();
        // Equal totals mean each mined block was collected and cost exactly one point of wear.
        assertEquals(straight.storage.getItem(0).getDamageValue(), cobble);
    }

    @Test
    void theRidersControlPayloadTogglesTheDrillChangesTheSlopeAndOpensTheMenu() {
        fill(195, 64, 195, 205, 64, 205, Blocks.STONE);
        DrillVehicle vehicle = board("Controller", 200, 200, 0);
        ServerPlayer driver = rider(vehicle);
        send(driver, 0);
        assertTrue(vehicle.drilling());
        // Three ticks between actions, because actions closer together are ignored.
        host.tick(3);
        send(driver, 1);
        assertEquals(1, vehicle.slope());
        host.tick(3);
        send(driver, 2);
        host.tick(3);
        send(driver, 2);
        // Two lowering steps from +1 pass through 0 to -1.
        assertEquals(-1, vehicle.slope());
        host.tick(3);
        send(driver, 3);
        // The opened menu works on the vehicle's own storage object, not on a copy.
        assertSame(vehicle.storage, assertInstanceOf(VehicleMenu.class, driver.containerMenu).machine);
    }

    @Test
    void theVehicleMenuSortsEquipmentTakesStorageUpgradesAndTogglesCollection() {
        // No rider here; the mechanic only opens the menu.
        DrillVehicle vehicle = spawn(300, 300, 0);
        ServerPlayer player = host.join("Mechanic", 302.5, 65, 300.5);
        Item[] items = {TunnelCraft.IRON.get(), Items.COAL, TunnelCraft.ENGINE_1.get(), TunnelCraft.STORAGE.get(), Items.DIRT};
        for (int i = 0; i < items.length; i++) player.getInventory().setItem(i, new ItemStack(items[i]));
        // Sneaking makes the interaction open the menu instead of boarding.
        player.setShiftKeyDown(true);
        player.connection.handleInteract(vehicle, InteractionHand.MAIN_HAND, Vec3.ZERO);
        VehicleMenu menu = assertInstanceOf(VehicleMenu.class, player.containerMenu);
        // The last nine menu slots are the hotbar, so hotbar + i is player slot i, where the five
        // items were placed.
        int id = menu.containerId, hotbar = VehicleMenu.PLAYER_END - 9, cargo = DrillVehicle.EQUIPMENT;
        // Shift-clicks from the hotbar: drill, fuel, engine and storage to their own slots, dirt to cargo.
        for (int i = 0; i < items.length; i++) player.connection.handleContainerClick(id, hotbar + i, 0, ContainerInput.QUICK_MOVE);
        // The first four items land in machine slots 0 to 3 (drill, fuel, engine, storage) and the
        // dirt in the first cargo slot.
        for (int i = 0; i < items.length; i++) assertTrue(vehicle.storage.getItem(i < 4 ? i : cargo).is(items[i]), items[i].toString());
        // 54 base cargo slots plus 27 from the tier 1 storage make 81.
        assertEquals(81, vehicle.cargoSlots(), "a tier 1 storage adds 27 cargo slots");
        // Scrolling past the end clamps to the last row that can start a page: 9 rows minus 5
        // shown gives 4.
        menu.scrollToRow(99);
        assertEquals(4, menu.scrollRow(), "81 slots make 9 rows, 5 shown");

        // Dirt in a slot only the upgrade provides keeps the upgrade in place.
        player.connection.handleContainerClick(id, cargo, 0, ContainerInput.PICKUP);
        player.connection.handleContainerClick(id, cargo + 70, 0, ContainerInput.PICKUP);
        // Taking the storage out while slot 70 is in use is refused.
        player.connection.handleContainerClick(id, 3, 0, ContainerInput.QUICK_MOVE);
        assertTrue(vehicle.storage.getItem(3).is(TunnelCraft.STORAGE.get()));
        // Once the dirt is shift-clicked back to the player, the same removal succeeds and
        // capacity returns to 54.
        player.connection.handleContainerClick(id, cargo + 70, 0, ContainerInput.QUICK_MOVE);
        assertTrue(vehicle.storage.getItem(cargo + 70).isEmpty());
        player.connection.handleContainerClick(id, 3, 0, ContainerInput.QUICK_MOVE);
        assertTrue(vehicle.storage.getItem(3).isEmpty());
        assertEquals(54, vehicle.cargoSlots());
        assertTrue(player.getInventory().contains(new ItemStack(TunnelCraft.STORAGE.get())));

        // Collection starts on; the button turns it off.
        player.connection.handleContainerButtonClick(id, VehicleMenu.TOGGLE_COLLECTION);
        assertFalse(vehicle.collectsDrops());
    }

    @Test
    void savingAndLoadingKeepsFuelSlopeDrillAndCargo() {
        fill(395, 64, 395, 405, 64, 405, Blocks.STONE);
        DrillVehicle vehicle = board("Saver", 400, 400, 0);
        // The first action after boarding is accepted at once; there is no earlier action to wait
        // on.
        send(rider(vehicle), 1);
        ItemStack drill = enchanted(TunnelCraft.DIAMOND.get(), Enchantments.EFFICIENCY, 3);
        // Damage and Efficiency make the drill a stack whose components must survive the round
        // trip.
        drill.setDamageValue(42);
        vehicle.storage.setItem(0, drill);
        vehicle.storage.setItem(DrillVehicle.EQUIPMENT + 7, new ItemStack(Items.COBBLESTONE, 33));
        vehicle.fuel = 1234;
        vehicle.setCollectDrops(false);
        // The output carries registry access, which the enchanted stack's data needs to encode.
        TagValueOutput out = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, level.registryAccess());
        vehicle.saveWithoutId(out);
        // A fresh entity made for loading and never added to the level; load replaces its defaults
        // with the saved values.
        DrillVehicle loaded = TunnelCraft.VEHICLE.get().create(level, EntitySpawnReason.LOAD);
        loaded.load(TagValueInput.create(ProblemReporter.DISCARDING, level.registryAccess(), out.buildResult()));
        assertEquals(1234, loaded.fuel);
        assertEquals(1, loaded.slope());
        // matches compares item, count and components, so damage 42 and Efficiency 3 must both
        // come back.
        assertTrue(ItemStack.matches(drill, loaded.storage.getItem(0)));
        assertTrue(ItemStack.matches(new ItemStack(Items.COBBLESTONE, 33), loaded.storage.getItem(DrillVehicle.EQUIPMENT + 7)));
        assertFalse(loaded.collectsDrops());
    }

    // ---- the rules these jobs rest on ----

    @Test
    void drivingNeedsFuelAndAClosedMenuRunsSlowerWithTheDrillOnAndKeepsBucketRemainders() {
        fill(-5, 64, 45, 35, 64, 60, Blocks.STONE);
        // Four vehicles with no fuel items; two get fuel directly below, the lava one only its
        // bucket.
        DrillVehicle empty = board("Stranded", 0, 50, 0), menuOpen = board("Reader", 10, 50, 0),
                lava = board("Lava", 20, 50, 0), drilling = board("Reverser", 30, 50, 0);
        menuOpen.fuel = drilling.fuel = 1000;
        lava.storage.setItem(1, new ItemStack(Items.LAVA_BUCKET));
        // The rider opens the menu; while it is open the vehicle neither moves nor burns fuel.
        send(rider(menuOpen), 3);
        send(rider(drilling), 0);
        hold(empty, true, false, false);
        hold(menuOpen, true, false, false);
        hold(lava, true, false, false);
        // This rider holds backward with the drill on.
        hold(drilling, false, true, false);
        host.tick(10);
        // With no fuel at all the vehicle stays put and reports fuel_empty.
        assertEquals(50.5, empty.getZ());
        assertEquals("status.tunnelcraft.fuel_empty", empty.debugStatus());
        assertEquals(50.5, menuOpen.getZ());
        assertEquals(1000, menuOpen.fuel);
        assertTrue(lava.storage.getItem(1).is(Items.BUCKET), "the burned lava leaves its bucket");
        // A lava bucket burns for 20000, and ten moving ticks take ten of it.
        assertEquals(20000 - 10, lava.fuel);
        // With the drill on, the idle multiplier does not apply.
        assertEquals(50.5 - 10 * 0.12, drilling.getZ(), 1e-9);
    }

    @Test
    void actionsFromOthersTooSoonOrOutOfRangeAreIgnoredAndTheSlopeIsClamped() {
        fill(195, 64, 245, 205, 64, 255, Blocks.STONE);
        DrillVehicle vehicle = board("Pilot", 200, 250, 0);
        // The bystander stands next to the vehicle but does not ride it.
        ServerPlayer driver = rider(vehicle), bystander = host.join("Bystander", 198.5, 65, 250.5);
        send(bystander, 0);
        assertFalse(vehicle.drilling(), "a player who does not ride it is ignored");
        send(driver, 0);
        // Two toggles in one tick: only the first counts, so the drill stays on.
        send(driver, 0);
        assertTrue(vehicle.drilling(), "a second action in the same tick is ignored");
        host.tick(2);
        send(driver, 0);
        assertTrue(vehicle.drilling(), "and so is one 2 ticks later");
        host.tick(1);
        // Three ticks after the last accepted action; the unknown code 7 is dropped without
        // starting a new wait, so the toggle right after it is accepted.
        send(driver, 7);
        send(driver, 0);
        assertFalse(vehicle.drilling(), "an unknown code neither acts nor starts the wait");
        host.tick(3);
        send(driver, 1);
        host.tick(3);
        // A second raise from +1 is clamped; the slope stays at 1.
        send(driver, 1);
        assertEquals(1, vehicle.slope());
    }

    @Test
    void equipmentSlotsRefuseWhatDoesNotBelongAndStorageTiersSetCapacityAndInstallRule() {
        DrillVehicle vehicle = spawn(300, 350, 0);
        ServerPlayer player = host.join("Storekeeper", 302.5, 65, 350.5);
        player.setShiftKeyDown(true);
        player.connection.handleInteract(vehicle, InteractionHand.MAIN_HAND, Vec3.ZERO);
        // first is the hotbar's first slot in this menu.
        int id = player.containerMenu.containerId, first = VehicleMenu.PLAYER_END - 9;
        player.getInventory().setItem(0, new ItemStack(TunnelCraft.STORAGE_2.get()));
        player.connection.handleContainerClick(id, first, 0, ContainerInput.QUICK_MOVE);
        // Tier 2 adds two units of 27: 54 + 54 = 108.
        assertEquals(108, vehicle.cargoSlots());
        player.connection.handleContainerClick(id, 3, 0, ContainerInput.QUICK_MOVE);
        player.getInventory().setItem(1, new ItemStack(TunnelCraft.STORAGE_3.get()));
        player.connection.handleContainerClick(id, first + 1, 0, ContainerInput.QUICK_MOVE);
        // Tier 3 adds four units of 27: 54 + 108 = 162.
        assertEquals(162, vehicle.cargoSlots(), "tier 3 counts four units");

        // Cargo left beyond a smaller capacity (as after lowering the config) refuses a storage too small for it.
        player.connection.handleContainerClick(id, 3, 0, ContainerInput.QUICK_MOVE);
        // With the storage out, capacity is 54 but an emerald sits in cargo slot 150. Tier 2 (108
        // slots) cannot cover slot 150 and is refused; tier 3 (162 slots) is accepted.
        vehicle.storage.setItem(DrillVehicle.EQUIPMENT + 150, new ItemStack(Items.EMERALD));
        player.getInventory().setItem(2, new ItemStack(TunnelCraft.STORAGE_2.get()));
        player.connection.handleContainerClick(id, first + 2, 0, ContainerInput.QUICK_MOVE);
        assertTrue(vehicle.storage.getItem(3).isEmpty());
        player.getInventory().setItem(2, new ItemStack(TunnelCraft.STORAGE_3.get()));
        player.connection.handleContainerClick(id, first + 2, 0, ContainerInput.QUICK_MOVE);
        assertTrue(vehicle.storage.getItem(3).is(TunnelCraft.STORAGE_3.get()));

        player.getInventory().setItem(3, new ItemStack(Items.DIRT));
        // The dirt is lifted onto the cursor and then clicked on every equipment slot, the named
        // extra and light slots included.
        player.connection.handleContainerClick(id, first + 3, 0, ContainerInput.PICKUP);
        for (int slot : new int[]{0, 1, 2, 4, 5, VehicleMenu.EXTRA_MODULE_SLOT, VehicleMenu.LIGHT_MENU_SLOT})
            player.connection.handleContainerClick(id, slot, 0, ContainerInput.PICKUP);
        assertTrue(player.containerMenu.getCarried().is(Items.DIRT), "dirt fits no equipment slot");
        player.connection.handleContainerButtonClick(id, 1);
        // Button 1 leaves collection on.
        assertTrue(vehicle.collectsDrops(), "only button 0 toggles collection");
    }

    @Test
    void aBoreIsRefusedAndItsFaceKeptWhenTheBlockTheDrillOrTheVehicleForbidsIt() {
        // The listener cancels breaks only in lane 3's face (x 560, z 502), giving the
        // protected_area case.
        NeoForge.EVENT_BUS.addListener((BreakBlockEvent e) -> {
            if (e.getPos().getZ() == 502 && Math.abs(e.getPos().getX() - 560) <= 1) e.setCanceled(true);
        });
        Map<DrillVehicle, String> expected = new LinkedHashMap<>();
        Map<BlockPos, BlockState> before = new LinkedHashMap<>();
        // Each row gives the expected status suffix, a block for the face centre (or none), and a
        // setup step (or none) run after the drill and coal go in.
        Object[][] lanes = {
                {"drill_tier", Blocks.OBSIDIAN, null}, {"protected_block", Blocks.BEDROCK, null},
                {"protected_block", Blocks.CHEST, null}, {"protected_area", null, null},
                {"mining_denied", null, (Consumer<DrillVehicle>) v -> rider(v).gameMode.changeGameModeForPlayer(GameType.ADVENTURE)},
                {"cargo_full", null, (Consumer<DrillVehicle>) v -> {
                    // 54 full stacks fill every base cargo slot, so nothing mined would fit.
                    for (int i = 0; i < 54; i++) v.storage.setItem(DrillVehicle.EQUIPMENT + i, new ItemStack(Items.DIRT, 64));
                }},
                {"fuel_empty", null, (Consumer<DrillVehicle>) v -> v.storage.setItem(1, ItemStack.EMPTY)},
                {"drill_worn", null, (Consumer<DrillVehicle>) v -> v.storage.getItem(0).setDamageValue(2500)},
                {"face_wear", null, (Consumer<DrillVehicle>) v -> v.storage.getItem(0).setDamageValue(2500 - 8)},
                {"insert_drill", null, (Consumer<DrillVehicle>) v -> v.storage.setItem(0, ItemStack.EMPTY)},
        };
        for (int i = 0; i < lanes.length; i++) {
            // Lanes are 20 apart from x 500, so lane 3 is at x 560, the one the listener guards.
            int x = 500 + 20 * i;
            fill(x - 3, 64, 497, x + 3, 64, 506, Blocks.STONE);
            List<BlockPos> face = face(x, 502);
            face.forEach(p -> level.setBlock(p, Blocks.STONE.defaultBlockState(), 2));
            // Index 4 of face is the centre cell (x, 66, 502).
            if (lanes[i][1] != null) level.setBlock(face.get(4), ((Block) lanes[i][1]).defaultBlockState(), 2);
            DrillVehicle v = board("Refused" + i, x, 500, 0);
            v.storage.setItem(0, new ItemStack(TunnelCraft.IRON.get()));
            v.storage.setItem(1, new ItemStack(Items.COAL));
            @SuppressWarnings("unchecked") Consumer<DrillVehicle> setup = (Consumer<DrillVehicle>) lanes[i][2];
            if (setup != null) setup.accept(v);
            send(rider(v), 0);
            hold(v, true, false, false);
            expected.put(v, "status.tunnelcraft." + lanes[i][0]);
            // States are recorded after the vehicle is boarded and set up, so any change seen
            // later comes from the refused bore.
            face.forEach(p -> before.put(p, level.getBlockState(p)));
        }
        // Twenty ticks is far more than the seven an iron drill needs for a face.
        host.tick(20);
        before.forEach((p, state) -> assertSame(state, level.getBlockState(p), "kept " + p));
        expected.forEach((v, status) -> {
            assertEquals(status, v.debugStatus());
            // Fuel stays 0 in every lane: each lane keeps its coal unburned.
            assertEquals(0, v.fuel, status + " burned no fuel");
            // No lane moves: the vehicle stays at its boarding spot in front of the refused face.
            assertEquals(500.5, v.getZ(), status);
            assertFalse(v.storage.getItem(DrillVehicle.EQUIPMENT).is(Items.COBBLESTONE), status);
        });
    }

    @Test
    void whatABoreYieldsFollowsSilkTouchMendingAndTheCollectionSwitch() {
        Object[][] lanes = {
                {enchanted(TunnelCraft.IRON.get(), Enchantments.SILK_TOUCH, 1), Blocks.STONE},
                {new ItemStack(TunnelCraft.IRON.get()), Blocks.STONE},
                {enchanted(TunnelCraft.DIAMOND.get(), Enchantments.MENDING, 1), Blocks.DIAMOND_ORE},
        };
        List<DrillVehicle> vehicles = new ArrayList<>();
        for (int i = 0; i < lanes.length; i++) {
            int x = 700 + 20 * i;
            fill(x - 3, 64, 597, x + 3, 64, 606, Blocks.STONE);
            // The whole 3x3 face at z 602 is made of the lane's block.
            fill(x - 1, 65, 602, x + 1, 67, 602, (Block) lanes[i][1]);
            DrillVehicle v = board("Yield" + i, x, 600, 0);
            v.storage.setItem(0, (ItemStack) lanes[i][0]);
            v.storage.setItem(1, new ItemStack(Items.COAL));
            send(rider(v), 0);
            hold(v, true, false, false);
            vehicles.add(v);
        }
        // Lane 1 collects nothing, so its mined blocks should drop into the world.
        vehicles.get(1).setCollectDrops(false);
        // The stack in the slot is changed in place, giving the mending lane 10 points of wear
        // before mining adds 9.
        vehicles.get(2).storage.getItem(0).setDamageValue(10);
        // Eight ticks, one more than the seven the iron face takes.
        host.tick(8);
        ItemStack cargo0 = vehicles.get(0).storage.getItem(DrillVehicle.EQUIPMENT);
        assertTrue(ItemStack.matches(new ItemStack(Items.STONE, 9), cargo0), "Silk Touch keeps the stone: " + cargo0);
        assertTrue(vehicles.get(1).storage.getItem(DrillVehicle.EQUIPMENT).isEmpty());
        // The box covers lane 1's face at x 720, widened by two blocks for scattered drops.
        List<ItemEntity> dropped = level.getEntitiesOfClass(ItemEntity.class, new AABB(720, 60, 600, 722, 70, 604).inflate(2));
        // The nine dropped cobblestones may lie in several entities, so their counts are summed.
        assertEquals(9, dropped.stream().filter(e -> e.getItem().is(Items.COBBLESTONE)).mapToInt(e -> e.getItem().getCount()).sum());
        DrillVehicle mended = vehicles.get(2);
        assertTrue(ItemStack.matches(new ItemStack(Items.DIAMOND, 9), mended.storage.getItem(DrillVehicle.EQUIPMENT)));
        // Ore experience first repairs the 19 points of wear (half a point each), the rest goes to the rider.
        assertEquals(0, mended.storage.getItem(0).getDamageValue());
        assertTrue(rider(mended).totalExperience > 0);
    }

    @Test
    void boreTimeAndFuelCarryTheirFractionsToTheNextFace() {
        // No terrain is built; mineBatch is called directly, one call per tick, on single blocks
        // at y 70.
        DrillVehicle vehicle = board("Counter", 800, 800, 0);
        ServerPlayer player = rider(vehicle);
        ItemStack tool = new ItemStack(TunnelCraft.IRON.get());
        vehicle.storage.setItem(0, tool);
        vehicle.fuel = 1000;
        vehicle.storage.setItem(2, new ItemStack(TunnelCraft.ENGINE_3.get()));
        // Iron with engine 3: 8 / (1.2 * 1.25) = 5.33 ticks a face; one block costs 8 * 1.35 = 10.8 fuel.
        int[] ticks = new int[4];
        // Four one-block faces in a row at z 790 to 793; each loop stops when its block turns to
        // air or after 20 calls.
        for (int face = 0; face < 4; face++) {
            BlockPos pos = new BlockPos(800, 70, 790 + face);
            level.setBlock(pos, Blocks.STONE.defaultBlockState(), 2);
            while (!level.getBlockState(pos).isAir() && ticks[face] < 20) {
                vehicle.mineBatch(player, List.of(pos), tool, TunnelCraft.IRON.get());
                ticks[face]++;
            }
        }
        // Progress is 1.5 a call against 8: six calls give 9 (1 carried), then 1 + 7.5 = 8.5 (0.5
        // carried), then 0.5 + 7.5 = 8 (0 carried), then six again.
        assertEquals(List.of(6, 5, 5, 6), List.of(ticks[0], ticks[1], ticks[2], ticks[3]));
        assertEquals(1000 - 44, vehicle.fuel, "ceil(4 * 10.8)");
    }

    @Test
    void loadingClampsStoredValuesOutOfRange() {
        TagValueOutput out = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, level.registryAccess());
        // Raw keys are written straight to the tag, with values a normal save would not produce.
        out.putInt("Slope", 5);
        out.putInt("Fuel", -3);
        out.putDouble("FuelCredit", Double.NaN);
        DrillVehicle loaded = TunnelCraft.VEHICLE.get().create(level, EntitySpawnReason.LOAD);
        loaded.load(TagValueInput.create(ProblemReporter.DISCARDING, level.registryAccess(), out.buildResult()));
        // Slope 5 clamps to 1 and fuel -3 to 0.
        assertEquals(1, loaded.slope());
        assertEquals(0, loaded.fuel);
        // With the NaN credit dropped, a charge of exactly 1 costs 1 whole unit.
        assertEquals(1, loaded.fuelCharge(1), "a broken credit is dropped");
    }
}
