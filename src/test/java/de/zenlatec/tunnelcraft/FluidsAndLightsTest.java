/*
 * Boots one game and puts the vehicle's fluid, swim and light modules and the falling blocks above
 * a mined face through the same handlers a player uses. install opens the vehicle menu, puts each
 * stack in the player's main inventory and shift-clicks it over so the menu picks the slot; board
 * does that and then mounts. fill here uses setBlockAndUpdate, so placed water, lava and sand get
 * neighbour updates and can flow or fall. Each test keeps to its own x region.
 */
package de.zenlatec.tunnelcraft;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Host;
import standin.Launcher;

/** Fluid, swim and light modules and falling blocks, as a rider meets them in the world. */
class FluidsAndLightsTest {
    @TempDir
    static Path gameDir;
    static Host host;
    static ServerLevel level;
    /**
     * Only forward held.
     */
    static final Input FORWARD = new Input(true, false, false, false, false, false, false);
    /**
     * Default block states are shared instances, so the tests compare them with ==.
     */
    static final BlockState STONE = Blocks.STONE.defaultBlockState(), WATER = Blocks.WATER.defaultBlockState(),
            LAVA = Blocks.LAVA.defaultBlockState();

    @BeforeAll
    static void boot() {
        host = Launcher.boot(gameDir);
        level = host.server().overworld();
    }

    private static void fill(int x0, int y0, int z0, int x1, int y1, int z1, BlockState state) {
        for (BlockPos pos : BlockPos.betweenClosed(x0, y0, z0, x1, y1, z1)) level.setBlockAndUpdate(pos, state);
    }

    private static boolean all(int x0, int y0, int z0, int x1, int y1, int z1, Predicate<BlockState> test) {
        // Returns false at the first cell that fails the test.
        for (BlockPos pos : BlockPos.betweenClosed(x0, y0, z0, x1, y1, z1))
            if (!test.test(level.getBlockState(pos))) return false;
        return true;
    }

    /**
     * Takes an exact y so vehicles can be put on a water or lava surface as well as on a floor.
     */
    private static DrillVehicle spawn(double x, double y, double z) {
        DrillVehicle vehicle = TunnelCraft.VEHICLE.get().create(level, EntitySpawnReason.COMMAND);
        vehicle.setPos(x, y, z);
        level.addFreshEntity(vehicle);
        return vehicle;
    }

    private static void control(ServerPlayer player, int action) {
        NetworkRegistry.handleServerbound(new ControlPayload(action), player);
    }

    /** Opens the vehicle menu (a rider by its control key, anyone else by sneak-using the vehicle). */
    private static int openMenu(ServerPlayer player, DrillVehicle vehicle) {
        // A rider cannot sneak-use its own vehicle, so it opens the menu with action 3.
        if (player.getVehicle() == vehicle) control(player, 3);
        else {
            player.setShiftKeyDown(true);
            player.connection.handleInteract(vehicle, InteractionHand.MAIN_HAND, Vec3.ZERO);
            // Sneaking is released so a later interaction boards instead of reopening the menu.
            player.setShiftKeyDown(false);
        }
        return assertInstanceOf(VehicleMenu.class, player.containerMenu).containerId;
    }

    /** Shift-clicks each stack from the player's inventory into the vehicle, as the menu routes it. */
    private static void install(ServerPlayer player, DrillVehicle vehicle, ItemStack... stacks) {
        int id = openMenu(player, vehicle);
        for (int i = 0; i < stacks.length; i++) {
            // Player slot 9 + i is in the main inventory, which the menu lists from MACHINE_SLOTS;
            // the shift-click moves the stack into the vehicle.
            player.getInventory().setItem(9 + i, stacks[i]);
            player.connection.handleContainerClick(id, VehicleMenu.MACHINE_SLOTS + i, 0, ContainerInput.QUICK_MOVE);
        }
        // The menu is closed because a rider with the menu open does not drive.
        player.connection.handleContainerClose(id);
    }

    private static ServerPlayer board(String name, DrillVehicle vehicle, ItemStack... stacks) {
        // Joins 1.5 blocks east at the vehicle's height, in reach of the interaction.
        ServerPlayer player = host.join(name, vehicle.getX() + 1.5, vehicle.getY(), vehicle.getZ());
        install(player, vehicle, stacks);
        player.connection.handleInteract(vehicle, InteractionHand.MAIN_HAND, Vec3.ZERO);
        assertSame(vehicle, player.getVehicle());
        return player;
    }

    private static ItemStack drill() {
        return new ItemStack(TunnelCraft.DIAMOND.get());
    }

    /** Vehicle light blocks, with their level, in the open area around x. */
    private static Map<BlockPos, Integer> lights(int x) {
        Map<BlockPos, Integer> found = new HashMap<>();
        // The box spans the light tests' floors at y 99 with their vehicles at z 0.5, from 15
        // blocks behind to 30 ahead.
        for (BlockPos pos : BlockPos.betweenClosed(x - 10, 99, -15, x + 10, 106, 30)) {
            BlockState state = level.getBlockState(pos);
            if (state.is(TunnelCraft.VEHICLE_LIGHT.get())) found.put(pos.immutable(), state.getValue(VehicleLightBlock.LEVEL));
        }
        return found;
    }

    @Test
    void theFluidModuleClearsWaterAndLavaOnThePathForFuelAndWearPerCell() {
        fill(997, 64, -2, 1003, 64, 6, STONE);
        // A water wall fills the face at z 2 and a lava wall the one behind it at z 3.
        fill(999, 65, 2, 1001, 67, 2, WATER);
        fill(999, 65, 3, 1001, 67, 3, LAVA);
        DrillVehicle vehicle = spawn(1000.5, 65, 0.5);
        ServerPlayer rider = board("Evaporator", vehicle, drill(), new ItemStack(Items.COAL));
        control(rider, 0);
        rider.connection.handlePlayerInput(FORWARD);
        // Five ticks with the drill on but no fluid module installed.
        host.tick(5);
        // Without the module the vehicle stops before the fluid and pays nothing.
        assertEquals(0.5, vehicle.getZ());
        assertEquals("status.tunnelcraft.fluid_module", vehicle.debugStatus());
        assertTrue(all(999, 65, 2, 1001, 67, 2, s -> s == WATER) && all(999, 65, 3, 1001, 67, 3, s -> s == LAVA));
        // The one coal is still unburned.
        assertEquals(1, vehicle.storage.getItem(1).getCount());

        install(rider, vehicle, new ItemStack(TunnelCraft.FLUID_MODULE.get()));
        // One tick after the module is installed clears both walls.
        host.tick(1);
        // All 18 cells in reach go at once: 6 fuel each from a burned coal (1600) plus 1 for the
        // move, one durability each.
        assertTrue(all(999, 65, 2, 1001, 67, 3, BlockState::isAir));
        // 1600 - 108 - 1 = 1491.
        assertEquals(1600 - 18 * 6 - 1, vehicle.fuel);
        assertEquals(18, vehicle.storage.getItem(0).getDamageValue());
        // The vehicle also moves one tick at SPEED, the drill-on rate.
        assertEquals(0.5 + TunnelConfig.SPEED.get(), vehicle.getZ(), 1e-9);
    }

    @Test
    void fluidClearingNeedsDurabilityAndFuelForAllCellsAndAFluidFloorNeedsTheModule() {
        fill(1496, 64, -2, 1512, 64, 6, STONE);
        fill(1499, 65, 2, 1501, 67, 2, WATER);
        DrillVehicle vehicle = spawn(1500.5, 65, 0.5);
        ItemStack worn = drill();
        // The drill is left with 8 durability.
        worn.setDamageValue(worn.getMaxDamage() - 8);
        ServerPlayer rider = board("Puddler", vehicle, worn, new ItemStack(TunnelCraft.FLUID_MODULE.get()));
        control(rider, 0);
        rider.connection.handlePlayerInput(FORWARD);
        host.tick(1);
        // Eight durability left for nine cells: none is cleared.
        assertEquals("status.tunnelcraft.fluid_wear", vehicle.debugStatus());
        ItemStack tool = vehicle.storage.getItem(0);
        // The refused attempt took no durability.
        assertEquals(tool.getMaxDamage() - 8, tool.getDamageValue());
        assertTrue(all(1499, 65, 2, 1501, 67, 2, s -> s == WATER));
        // Enough durability, but no fuel at all.
        tool.setDamageValue(tool.getMaxDamage() - 9);
        host.tick(1);
        assertEquals("status.tunnelcraft.fuel_empty", vehicle.debugStatus());
        assertTrue(all(1499, 65, 2, 1501, 67, 2, s -> s == WATER));
        // With fuel the nine cells go, and the drill wears out on exactly them.
        vehicle.fuel = 100;
        host.tick(1);
        assertTrue(all(1499, 65, 2, 1501, 67, 2, BlockState::isAir));
        assertTrue(vehicle.storage.getItem(0).isEmpty());
        assertEquals("status.tunnelcraft.drill_worn", vehicle.debugStatus());
        // 54 fuel for the nine cells and nothing for a move, since the worn drill stops the
        // vehicle at z 0.5.
        assertEquals(100 - 9 * 6, vehicle.fuel);
        assertEquals(0.5, vehicle.getZ());

        // Water as the floor ahead is unsafe ground without the module.
        level.setBlockAndUpdate(new BlockPos(1510, 64, 1), WATER);
        DrillVehicle wader = spawn(1510.5, 65, 0.5);
        ServerPlayer second = board("Wader", wader, drill(), new ItemStack(Items.COAL));
        control(second, 0);
        second.connection.handlePlayerInput(FORWARD);
        host.tick(3);
        assertEquals("status.tunnelcraft.unsafe_ground", wader.debugStatus());
        assertEquals(0.5, wader.getZ());
        // The water floor was left untouched.
        assertEquals(WATER, level.getBlockState(new BlockPos(1510, 64, 1)));
    }

    @Test
    void theSwimModuleFloatsTheVehicleWhileItDrillsAndItClimbsAshore() {
        // A stone bed at y 59, water from y 60 to 62 up to z 7, and a stone shore from z 8 as high
        // as the water's top.
        fill(1096, 59, -3, 1104, 59, 24, STONE);
        fill(1096, 60, -3, 1104, 62, 7, WATER);
        fill(1096, 60, 8, 1104, 62, 24, STONE);
        // The vehicle starts at y 63, on the water's top surface.
        DrillVehicle vehicle = spawn(1100.5, 63, 0.5);
        ServerPlayer rider = board("Swimmer", vehicle, drill(), new ItemStack(Items.COAL),
                new ItemStack(TunnelCraft.SWIM_MODULE.get()));
        control(rider, 0);
        rider.connection.handlePlayerInput(FORWARD);
        host.tick(30);
        // Drilling, it settles 0.08 below the surface (8/9 of a source block) and keeps the water
        // it swims on.
        assertEquals(62 + 8 / 9.0 - 0.08, vehicle.getY(), 0.01);
        assertTrue(vehicle.getZ() > 2);
        // The water in the lane's columns is all still there.
        assertTrue(all(1099, 60, -3, 1101, 62, 7, s -> s == WATER));

        // Drill off, it drives on and steps up from the waterline onto the shore at z 8.
        control(rider, 0);
        host.tick(60);
        assertTrue(vehicle.getZ() > 10);
        // On the shore it rests at y 63, the top of the stone.
        assertEquals(63, vehicle.getY(), 1e-6);
    }

    @Test
    void lavaSinksAndIgnitesAVehicleWithoutTheSwimModuleWhichFloatsItAtAFlowingSurface() {
        fill(1596, 59, -3, 1608, 59, 4, STONE);
        // Lava sources fill y 60 to 61; y 62 holds lava at level 5.
        fill(1596, 60, -3, 1604, 61, 4, LAVA);
        fill(1596, 62, -3, 1604, 62, 4, LAVA.setValue(BlockStateProperties.LEVEL, 5));
        // No rider and no swim module.
        DrillVehicle vehicle = spawn(1600.5, 63, 0.5);
        // A parked vehicle sinks 0.08 a tick through the lava down to the floor.
        host.tick(40);
        // y 60 is the top of the stone floor under the lava.
        assertEquals(60, vehicle.getY(), 1e-6);
        assertTrue(vehicle.isOnFire());

        // The mechanic stands on the floor strip at x 1605 to 1608 that the lava does not cover.
        ServerPlayer mechanic = host.join("Mechanic", 1606.5, 60, 0.5);
        install(mechanic, vehicle, new ItemStack(TunnelCraft.SWIM_MODULE.get()));
        // Sixty ticks to rise to the surface after the swim module is installed.
        host.tick(60);
        // Level 5 leaves (8 - 5) / 9 of the block as surface.
        assertEquals(62 + 3 / 9.0 - 0.08, vehicle.getY(), 0.01);
        assertFalse(vehicle.isOnFire());
    }

    @Test
    void blocksAboveAMinedFaceFallAndLandAndATorchOnItDrops() {
        fill(1196, 64, -2, 1204, 64, 6, STONE);
        // A stone face at z 2 with sand and then gravel above its centre and a torch resting on
        // its east top cell.
        fill(1199, 65, 2, 1201, 67, 2, STONE);
        level.setBlockAndUpdate(new BlockPos(1200, 68, 2), Blocks.SAND.defaultBlockState());
        level.setBlockAndUpdate(new BlockPos(1200, 69, 2), Blocks.GRAVEL.defaultBlockState());
        BlockPos torch = new BlockPos(1201, 68, 2);
        level.setBlockAndUpdate(torch, Blocks.TORCH.defaultBlockState());
        DrillVehicle vehicle = spawn(1200.5, 65, 0.5);
        ServerPlayer rider = board("Tunneler", vehicle, drill(), new ItemStack(Items.COAL));
        control(rider, 0);
        rider.connection.handlePlayerInput(FORWARD);
        // Ticks until the whole face is air, at most 40, then releases forward so the vehicle
        // stops.
        for (int i = 0; i < 40 && !all(1199, 65, 2, 1201, 67, 2, BlockState::isAir); i++) host.tick(1);
        rider.connection.handlePlayerInput(Input.EMPTY);
        assertTrue(all(1199, 65, 2, 1201, 67, 2, BlockState::isAir));

        // Sixty ticks give the sand and gravel time to fall.
        host.tick(60);
        // The sand lands on the floor at y 65 and the gravel on top of it at y 66.
        assertTrue(level.getBlockState(new BlockPos(1200, 65, 2)).is(Blocks.SAND));
        assertTrue(level.getBlockState(new BlockPos(1200, 66, 2)).is(Blocks.GRAVEL));
        assertTrue(all(1200, 67, 2, 1200, 69, 2, BlockState::isAir));
        AABB around = new AABB(torch).inflate(4);
        // No falling block entity is still in the air.
        assertTrue(level.getEntitiesOfClass(FallingBlockEntity.class, around).isEmpty());
        assertTrue(level.getBlockState(torch).isAir());
        // The torch lost its support and dropped as an item.
        assertTrue(level.getEntitiesOfClass(ItemEntity.class, around).stream().anyMatch(e -> e.getItem().is(Items.TORCH)));
    }

    @Test
    void theLightModuleLightsAheadAndBehindAndTheLightsFollowTheVehicle() {
        // The vehicle has coal and the light module but no drill.
        fill(1290, 99, -12, 1310, 99, 30, STONE);
        DrillVehicle vehicle = spawn(1300.5, 100, 0.5);
        ServerPlayer rider = board("Lamplighter", vehicle, new ItemStack(Items.COAL),
                new ItemStack(TunnelCraft.LIGHT_MODULE.get()));
        // Two ticks give the lights time to be placed.
        host.tick(2);
        Map<BlockPos, Integer> parked = lights(1300);
        // The placed light blocks match VehicleLighting.levels for this vehicle exactly.
        assertEquals(VehicleLighting.levels(vehicle), parked);
        assertTrue(parked.containsValue(15) && parked.containsValue(8));
        // Level 15 lights are at z 0 or beyond, ahead of a vehicle facing positive z; every other
        // light is level 8, behind it.
        parked.forEach((pos, strength) -> assertTrue(strength == 15 ? pos.getZ() >= 0 : strength == 8 && pos.getZ() < 0));
        BlockPos front = parked.entrySet().stream().filter(e -> e.getValue() == 15).findFirst().orElseThrow().getKey();
        assertEquals(15, level.getBrightness(LightLayer.BLOCK, front));
        // Five blocks ahead, the block light is at least 11.
        assertTrue(level.getBrightness(LightLayer.BLOCK, new BlockPos(1300, 100, 5)) >= 11);

        rider.connection.handlePlayerInput(FORWARD);
        // Ten ticks forward with the drill off move about 1.8, to z 2.3.
        host.tick(10);
        rider.connection.handlePlayerInput(Input.EMPTY);
        host.tick(2);
        Map<BlockPos, Integer> moved = lights(1300);
        assertTrue(vehicle.getZ() > 2);
        // The lights are exactly the moved vehicle's: none left where it stood.
        assertEquals(VehicleLighting.levels(vehicle), moved);
        // The rearmost light moved forward with the vehicle.
        assertTrue(moved.keySet().stream().mapToInt(BlockPos::getZ).min().orElseThrow()
                > parked.keySet().stream().mapToInt(BlockPos::getZ).min().orElseThrow());
    }

    @Test
    void lightsAreNeverPutIntoWaterAndGoWhenTheModuleIsTakenOutOrTheVehicleIsPacked() {
        fill(1390, 99, -12, 1410, 99, 20, STONE);
        DrillVehicle vehicle = spawn(1400.5, 100, 0.5);
        ServerPlayer mechanic = host.join("Electrician", 1402.5, 100, 0.5);
        // The module is installed by a player standing beside the vehicle, not a rider.
        install(mechanic, vehicle, new ItemStack(TunnelCraft.LIGHT_MODULE.get()));
        host.tick(2);
        // The beam reaches past z 4 before the water goes in.
        assertTrue(lights(1400).keySet().stream().anyMatch(pos -> pos.getZ() > 4));

        // Water poured across the beam (over some light blocks) stays; the beam ends before it.
        fill(1397, 100, 4, 1403, 105, 4, WATER);
        host.tick(2);
        assertTrue(all(1397, 100, 4, 1403, 105, 4, s -> s == WATER));
        Map<BlockPos, Integer> cut = lights(1400);
        assertFalse(cut.isEmpty());
        // Lights remain, but all of them are short of the water at z 4.
        assertTrue(cut.keySet().stream().allMatch(pos -> pos.getZ() < 4));

        int id = openMenu(mechanic, vehicle);
        // Shift-clicking the light slot takes the module out to the mechanic.
        mechanic.connection.handleContainerClick(id, VehicleMenu.LIGHT_MENU_SLOT, 0, ContainerInput.QUICK_MOVE);
        mechanic.connection.handleContainerClose(id);
        host.tick(1);
        // One tick later no light block is left.
        assertTrue(lights(1400).isEmpty());
        assertEquals(1, mechanic.getInventory().countItem(TunnelCraft.LIGHT_MODULE.get()));

        install(mechanic, vehicle, new ItemStack(TunnelCraft.LIGHT_MODULE.get()));
        host.tick(2);
        assertFalse(lights(1400).isEmpty());
        mechanic.setShiftKeyDown(true);
        // A sneaking attack packs the vehicle; its lights are gone at once, before any further
        // tick.
        assertTrue(mechanic.connection.handleAttack(vehicle));
        assertTrue(lights(1400).isEmpty());
    }
}
