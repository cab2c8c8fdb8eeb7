/*
 * Boots one server with no prewritten config. It checks registration, placing and packing the
 * vehicle item, boarding and the sneak menu, and the void module's filter buttons, all through the
 * player's network handlers. Each test works near its own coordinates, from 100 up to 400, so they
 * share the static level without interfering.
 */
package de.zenlatec.tunnelcraft;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.stream.IntStream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Host;
import standin.Launcher;

class ServerStartTest {
    @TempDir
    static Path gameDir;
    static Host host;
    static ServerLevel level;

    @BeforeAll
    static void boot() {
        host = Launcher.boot(gameDir);
        level = host.server().overworld();
    }

    @Test
    void theModRegistersItsContentConfigAndChannels() {
        assertTrue(BuiltInRegistries.BLOCK.containsKey(TunnelCraft.id("vehicle_light")));
        // The mod adds 18 items, and the tools tab below must list that same number, beginning
        // with the vehicle item.
        assertEquals(18, BuiltInRegistries.ITEM.keySet().stream().filter(id -> id.getNamespace().equals(TunnelCraft.ID)).count());
        assertTrue(BuiltInRegistries.ENTITY_TYPE.containsKey(TunnelCraft.id("drill_vehicle")));
        assertTrue(BuiltInRegistries.MENU.containsKey(TunnelCraft.id("vehicle")));
        assertTrue(BuiltInRegistries.MENU.containsKey(TunnelCraft.id("void_filter")));
        assertTrue(BuiltInRegistries.SOUND_EVENT.containsKey(TunnelCraft.id("vehicle_engine")));
        assertTrue(BuiltInRegistries.SOUND_EVENT.containsKey(TunnelCraft.id("vehicle_drill")));
        List<ItemStack> tools = host.creativeTab(CreativeModeTabs.TOOLS_AND_UTILITIES);
        assertEquals(18, tools.size());
        assertTrue(tools.getFirst().is(TunnelCraft.VEHICLE_ITEM.get()));
        assertTrue(TunnelConfig.SPEC.isLoaded());
        // The temp directory starts empty, so this file exists only because the boot wrote the
        // default server config.
        assertTrue(Files.exists(gameDir.resolve("serverconfig/tunnelcraft-server.toml")));
        // Set.copyOf makes the check ignore order but demand exactly these two payload ids.
        assertEquals(Set.of(TunnelCraft.id("control"), TunnelCraft.id("dynamic_light_capability")),
                Set.copyOf(host.payloads().stream().map(r -> r.type().id()).toList()));
    }

    private static BlockHitResult top(BlockPos pos) {
        // This imitates a click on the centre of the block's top face, which places the vehicle in
        // the block above.
        return new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);
    }

    private static List<DrillVehicle> vehiclesAt(BlockPos pos) {
        // The one-block inflation finds a vehicle even when its position is not exactly at the
        // block.
        return level.getEntitiesOfClass(DrillVehicle.class, new AABB(pos).inflate(1));
    }

    @Test
    void placingAVehicleItemSpawnsItSnappedUnlessBlocked() {
        ServerPlayer player = host.join("Placer", 100.5, 65, 100.5);
        BlockPos floor = new BlockPos(100, 64, 100);
        level.setBlockAndUpdate(floor, Blocks.STONE.defaultBlockState());
        // A yaw of 134 snaps to 90, the nearest multiple of 90, as the yaw assertion below
        // expects.
        player.setYRot(134);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(TunnelCraft.VEHICLE_ITEM.get()));
        assertEquals(InteractionResult.SUCCESS, player.connection.handleUseItemOn(InteractionHand.MAIN_HAND, top(floor)));
        DrillVehicle placed = vehiclesAt(floor.above()).getFirst();
        assertEquals(90, placed.getYRot());
        assertEquals(new Vec3(100.5, 65, 100.5), placed.position());
        assertTrue(player.getMainHandItem().isEmpty());

        // A block where the hull would stand: the placement fails and the item stays.
        BlockPos blockedFloor = new BlockPos(110, 64, 100);
        // The stone goes two blocks above the floor, where the hull would stand. The floor block
        // itself is not set.
        level.setBlockAndUpdate(blockedFloor.above(2), Blocks.STONE.defaultBlockState());
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(TunnelCraft.VEHICLE_ITEM.get()));
        assertEquals(InteractionResult.FAIL, player.connection.handleUseItemOn(InteractionHand.MAIN_HAND, top(blockedFloor)));
        assertTrue(vehiclesAt(blockedFloor.above()).isEmpty());
        assertEquals(1, player.getMainHandItem().getCount());

        // A creative player keeps an unpacked item.
        player.gameMode.changeGameModeForPlayer(GameType.CREATIVE);
        BlockPos creativeFloor = new BlockPos(120, 64, 100);
        player.connection.handleUseItemOn(InteractionHand.MAIN_HAND, top(creativeFloor));
        assertEquals(1, vehiclesAt(creativeFloor.above()).size());
        // In creative, placing spawns a vehicle and leaves the hand stack at 1.
        assertEquals(1, player.getMainHandItem().getCount());
    }

    private static DrillVehicle spawn(double x, double y, double z) {
        DrillVehicle vehicle = TunnelCraft.VEHICLE.get().create(level, net.minecraft.world.entity.EntitySpawnReason.COMMAND);
        vehicle.setPos(x, y, z);
        level.addFreshEntity(vehicle);
        return vehicle;
    }

    @Test
    void rightClickBoardsAndSneakingOpensTheMenu() {
        DrillVehicle vehicle = spawn(200.5, 65, 200.5);
        ServerPlayer driver = host.join("Driver", 201.5, 65, 200.5);
        ServerPlayer other = host.join("Other", 199.5, 65, 200.5);
        driver.connection.handleInteract(vehicle, InteractionHand.MAIN_HAND, Vec3.ZERO);
        assertSame(vehicle, driver.getVehicle());
        // The seat is taken: a second player does not board.
        other.connection.handleInteract(vehicle, InteractionHand.MAIN_HAND, Vec3.ZERO);
        assertFalse(other.isPassenger());
        other.setShiftKeyDown(true);
        other.connection.handleInteract(vehicle, InteractionHand.MAIN_HAND, Vec3.ZERO);
        // assertSame shows the menu works on the vehicle's own storage and not on a copy.
        assertSame(vehicle.storage, assertInstanceOf(VehicleMenu.class, other.containerMenu).machine);
    }

    @Test
    void sneakAttackPacksTheVehicleAndPlacingRestoresIt() {
        DrillVehicle vehicle = spawn(300.5, 65, 300.5);
        vehicle.storage.setItem(DrillVehicle.EQUIPMENT, new ItemStack(Items.DIAMOND, 5));
        vehicle.fuel = 777;
        ServerPlayer player = host.join("Packer", 301.5, 65, 300.5);
        // Without sneaking an attack does nothing.
        assertFalse(player.connection.handleAttack(vehicle));
        player.setShiftKeyDown(true);
        // Only the sneaking attack counts. It removes the vehicle and puts a packed item into the
        // 36 inventory slots searched below.
        assertTrue(player.connection.handleAttack(vehicle));
        assertTrue(vehicle.isRemoved());
        ItemStack packed = IntStream.range(0, 36).mapToObj(player.getInventory()::getItem)
                .filter(s -> s.is(TunnelCraft.VEHICLE_ITEM.get())).findFirst().orElseThrow();
        assertTrue(VehicleItem.isPacked(packed));

        player.setShiftKeyDown(false);
        player.setItemInHand(InteractionHand.MAIN_HAND, packed);
        BlockPos floor = new BlockPos(310, 64, 300);
        level.setBlockAndUpdate(floor, Blocks.STONE.defaultBlockState());
        player.connection.handleUseItemOn(InteractionHand.MAIN_HAND, top(floor));
        DrillVehicle restored = vehiclesAt(floor.above()).getFirst();
        assertTrue(restored.storage.getItem(DrillVehicle.EQUIPMENT).is(Items.DIAMOND));
        assertEquals(5, restored.storage.getItem(DrillVehicle.EQUIPMENT).getCount());
        assertEquals(777, restored.fuel);
        // Restoring brings back the cargo and fuel, but the drill starts switched off.
        assertFalse(restored.drilling());

        // With a full inventory the packed vehicle drops at the vehicle instead.
        for (int i = 0; i < 36; i++) player.getInventory().setItem(i, new ItemStack(Items.STONE, 64));
        player.setShiftKeyDown(true);
        assertTrue(player.connection.handleAttack(restored));
        List<ItemEntity> drops = level.getEntitiesOfClass(ItemEntity.class, new AABB(floor.above()).inflate(2));
        assertTrue(drops.stream().anyMatch(d -> VehicleItem.isPacked(d.getItem())));
    }

    @Test
    void theVoidModuleOpensItsFilterWhoseButtonsEditTheModule() {
        ServerPlayer player = host.join("Filterer", 400.5, 65, 400.5);
        ItemStack module = new ItemStack(TunnelCraft.VOID_MODULE.get());
        player.setItemInHand(InteractionHand.MAIN_HAND, module);
        player.connection.handleUseItem(InteractionHand.MAIN_HAND);
        int id = assertInstanceOf(VoidFilterMenu.class, player.containerMenu).containerId;
        // Button ids are the blocks' numeric registry ids, so pressing one toggles that block in
        // the module's filter.
        int stone = BuiltInRegistries.BLOCK.getId(Blocks.STONE), dirt = BuiltInRegistries.BLOCK.getId(Blocks.DIRT);

        player.connection.handleContainerButtonClick(id, stone);
        player.connection.handleContainerButtonClick(id, dirt);
        assertEquals(Set.of("minecraft:stone", "minecraft:dirt"), ModuleItem.filters(module));
        player.connection.handleContainerButtonClick(id, stone);
        assertEquals(Set.of("minecraft:dirt"), ModuleItem.filters(module));
        // Air and ids past the registry are refused.
        assertFalse(player.containerMenu.clickMenuButton(player, BuiltInRegistries.BLOCK.getId(Blocks.AIR)));
        // size() is one past the last valid id.
        assertFalse(player.containerMenu.clickMenuButton(player, BuiltInRegistries.BLOCK.size()));
        // -1 clears every filter, taking the set from {dirt} to empty.
        player.connection.handleContainerButtonClick(id, -1);
        assertEquals(Set.of(), ModuleItem.filters(module));

        player.connection.handleContainerButtonClick(id, VoidFilterMenu.TOGGLE_ALL);
        assertTrue(ModuleItem.voidAll(module));
        // While void-all is on, block toggles are refused.
        assertFalse(player.containerMenu.clickMenuButton(player, stone));
        player.connection.handleContainerButtonClick(id, VoidFilterMenu.TOGGLE_ALL);
        assertFalse(ModuleItem.voidAll(module));
    }
}
