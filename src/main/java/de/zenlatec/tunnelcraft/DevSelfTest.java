/*
 * Runs an end-to-end check of the drill vehicle inside a live development server. It spawns a
 * vehicle and a real player in the overworld, then drives cargo sizing, mining, batch faces,
 * save/load, menu scrolling, tunnelling, steering, seating, drill appearance and void-filter
 * editing through real game calls, asserting each result with check. After that it hands the same
 * server and player to a chain of further Dev*Test suites. Vehicle storage, fuel, the player and
 * the held filter module carry over between steps, so each step first resets the slots or terrain
 * it relies on. The first failure is caught and printed, and the server is halted whether the run
 * passes or fails.
 */
package de.zenlatec.tunnelcraft;

import com.mojang.authlib.GameProfile;

import de.zenlatec.tunnelcraft.systems.CargoTransfer;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.common.util.FakePlayerFactory;

/**
 * Automated runtime test run on the development server.
 */
final class DevSelfTest {
    /**
     * Throws AssertionError directly instead of using the assert keyword, so a failure stops the
     * run even when JVM assertions are disabled. Each passing step prints a PASS line, so the last
     * PASS in the log shows how far the run got before a failure.
     */
    static void check(boolean ok, String message) {
        if (!ok) {
            throw new AssertionError(message);
        }
        System.out.println("TUNNELCRAFT PASS: " + message);
    }

    /**
     * Clears any mining progress left from an earlier block so it cannot count toward this one. It
     * then calls mineBatch with a single-position list until the block is air. The cap of 20 calls
     * ends the loop when the block cannot be broken, for example obsidian with an iron drill or a
     * full cargo, so callers must inspect the world afterwards to tell success from hitting the
     * cap.
     */
    static void finishMine(DrillVehicle v, ServerPlayer p, BlockPos pos, ItemStack tool, DrillItem drill) {
        v.clearMining();
        for (int i = 0; i < 20 && !v.level().getBlockState(pos).isAir(); i++) {
            v.mineBatch(p, List.of(pos), tool, drill);
        }
    }

    /**
     * Catches Throwable so both failed checks (AssertionError) and exceptions from game code are
     * reported. The finally block stops the server in either case.
     */
    static void run(MinecraftServer server) {
        try {
            ServerLevel world = server.overworld();
            FakePlayer fake = FakePlayerFactory.getMinecraft(world);
            // Uses a real ServerPlayer instead of the fake player itself. It borrows the fake
            // player's connection on the next line, so code that reaches p.connection has an
            // object to work with.
            ServerPlayer p = new ServerPlayer(server, world, new GameProfile(UUID.randomUUID(), "TunnelTest"), ClientInformation.createDefault());
            p.connection = fake.connection;
            BlockPos base = new BlockPos(64, 80, 64);
            // Loads the chunk holding the test area before any blocks are placed or the vehicle is
            // added there.
            world.getChunkAt(base);
            // The vehicle faces yaw 0, which in Minecraft points toward +z (south), the direction
            // the straight-tunnel test below expects it to advance.
            DrillVehicle v = TunnelCraft.VEHICLE.get().create(world, EntitySpawnReason.COMMAND);
            v.setPos(64.5, 80.0, 64.5);
            v.setYRot(0.0F);
            world.addFreshEntity(v);
            p.setPos(64.5, 80.0, 64.5);

            // Storage slot 2 holds the storage upgrade, and cargo starts at storage index 6. Slot
            // 76 is cargo index 70, which is past the 54 base slots (indices 0 to 53) and
            // therefore inside the 27-slot expansion.
            check(v.cargoSlots() == 54, "54 base slots");
            v.storage.setItem(2, new ItemStack(TunnelCraft.STORAGE.get()));
            check(v.cargoSlots() == 81, "storage upgrade adds 27 slots");
            v.storage.setItem(76, new ItemStack(Items.DIAMOND));
            check(!v.canRemoveUpgrade(), "occupied expansion cannot be removed");
            v.storage.setItem(76, ItemStack.EMPTY);
            check(v.canRemoveUpgrade(), "empty expansion removable");
            // Removing the upgrade returns cargo to 54 slots for the mining checks that follow.
            v.storage.setItem(2, ItemStack.EMPTY);

            ItemStack tool = new ItemStack(TunnelCraft.IRON.get());
            // Slot 0 holds the drill and slot 1 holds fuel. The eight coal in slot 1 are the fuel
            // the mining below is expected to burn.
            v.storage.setItem(0, tool);
            v.storage.setItem(1, new ItemStack(Items.COAL, 8));
            check(v.burnTime(new ItemStack(Items.OAK_PLANKS)) > 0, "wood fuel");
            check(v.burnTime(new ItemStack(Items.COAL)) > v.burnTime(new ItemStack(Items.OAK_PLANKS)), "coal lasts longer than planks");

            // Two blocks south of base, inside the area the vehicle would drill at yaw 0.
            BlockPos pos = base.south(2);
            world.setBlockAndUpdate(pos, Blocks.STONE.defaultBlockState());
            finishMine(v, p, pos, tool, TunnelCraft.IRON.get());
            check(world.getBlockState(pos).isAir(), "iron drill mines stone");
            check(v.storage.getItem(6).is(Items.COBBLESTONE), "normal stone drop goes to cargo");
            // Exactly one point of damage after one stone block, which pins wear at one per block
            // mined.
            check(tool.getDamageValue() == 1, "wear per block");
            // fuel starts with nothing set by this test, so a positive value shows coal from slot
            // 1 was burned into the fuel counter.
            check(v.fuel > 0, "fuel consumed from slot");

            // Reuses the same position. The iron tier cannot break obsidian, so finishMine runs
            // out its 20 calls and the block must still be there.
            world.setBlockAndUpdate(pos, Blocks.OBSIDIAN.defaultBlockState());
            finishMine(v, p, pos, tool, TunnelCraft.IRON.get());
            check(world.getBlockState(pos).is(Blocks.OBSIDIAN), "iron cannot destroy obsidian");

            // Fills every cargo slot with full dirt stacks. With 54 slots this covers storage 6 to
            // 59, so the cobblestone drop has nowhere to go and the stone must stay in place.
            for (int i = 0; i < v.cargoSlots(); i++) {
                v.storage.setItem(6 + i, new ItemStack(Items.DIRT, 64));
            }
            world.setBlockAndUpdate(pos, Blocks.STONE.defaultBlockState());
            finishMine(v, p, pos, tool, TunnelCraft.IRON.get());
            check(world.getBlockState(pos).is(Blocks.STONE), "full inventory preserves block");
            // Clears 162 cargo slots (storage 6 to 167), the largest cargo size used in this test,
            // whatever the current capacity is.
            for (int i = 0; i < 162; i++) {
                v.storage.setItem(6 + i, ItemStack.EMPTY);
            }

            // Adds Silk Touch to the same tool stack that finishMine receives. Because cargo was
            // just emptied, the drop lands in cargo slot 6 and must be stone instead of
            // cobblestone.
            tool.enchant(world.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(Enchantments.SILK_TOUCH), 1);
            pos = pos.east();
            world.setBlockAndUpdate(pos, Blocks.STONE.defaultBlockState());
            finishMine(v, p, pos, tool, TunnelCraft.IRON.get());
            check(v.storage.getItem(6).is(Items.STONE), "Silk Touch respected");

            // Writes the vehicle with saveWithoutId and reads it into a fresh vehicle created with
            // the LOAD spawn reason. ItemStack.matches compares item, count and components, so the
            // Silk Touch enchantment on the drill must survive the round trip.
            TagValueOutput out = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, world.registryAccess());
            v.saveWithoutId(out);
            DrillVehicle restored = TunnelCraft.VEHICLE.get().create(world, EntitySpawnReason.LOAD);
            restored.load(TagValueInput.create(ProblemReporter.DISCARDING, world.registryAccess(), out.buildResult()));
            check(restored.fuel == v.fuel && ItemStack.matches(restored.storage.getItem(0), tool) && restored.storage.getItem(6).is(Items.STONE),
                    "save/load keeps fuel, enchanted drill and cargo");

            // Asks each enchantment's own canEnchant whether it accepts a fresh iron drill stack,
            // covering the five enchantments the later steps rely on.
            for (ResourceKey<Enchantment> enchant : List.of(
                    Enchantments.EFFICIENCY, Enchantments.UNBREAKING, Enchantments.FORTUNE,
                    Enchantments.SILK_TOUCH, Enchantments.MENDING)) {
                check(world.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(enchant).value()
                                .canEnchant(new ItemStack(TunnelCraft.IRON.get())),
                        "drill accepts " + enchant.identifier());
            }

            // A one-slot container with 63 cobblestone has room for only one more item. Inserting
            // a stack of two must return false and leave the count at 63, which shows insert does
            // not add a partial single item.
            SimpleContainer atomic = new SimpleContainer(1);
            atomic.setItem(0, new ItemStack(Items.COBBLESTONE, 63));
            check(!CargoTransfer.insert(atomic, 0, 1, List.of(new ItemStack(Items.COBBLESTONE, 2)), true)
                    && atomic.getItem(0).getCount() == 63, "failed cargo transaction changes nothing");

            // A diamond drill with 100 damage and Mending mines diamond ore, which drops
            // experience. Any drop below 100 damage shows that experience was turned into repair.
            ItemStack mending = new ItemStack(TunnelCraft.DIAMOND.get());
            mending.setDamageValue(100);
            mending.enchant(world.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(Enchantments.MENDING), 1);
            v.storage.setItem(0, mending);
            pos = base.east(4);
            world.setBlockAndUpdate(pos, Blocks.DIAMOND_ORE.defaultBlockState());
            finishMine(v, p, pos, mending, TunnelCraft.DIAMOND.get());
            check(mending.getDamageValue() < 100, "Mending repairs using ore experience");

            // Re-adds the upgrade so cargo is 81 slots, then puts an emerald in storage 76 (cargo
            // index 70, expansion row 7).
            v.storage.setItem(2, new ItemStack(TunnelCraft.STORAGE.get()));
            v.storage.setItem(76, new ItemStack(Items.EMERALD));
            // Server-side menu bound to v. After scrolling to row 3, menu slot 76 must still be
            // the slot at index 76 holding the emerald, so scrolling never remaps slot indices.
            VehicleMenu menu = new VehicleMenu(3, p.getInventory(), v);
            menu.scrollToRow(3);
            check(menu.slots.get(76).getItem().is(Items.EMERALD) && menu.slots.get(76).index == 76,
                    "scrolling preserves authoritative cargo indices");
            // Client-side menu created without a vehicle. Data entries 1 and 3 are set to 162, the
            // full size the following checks treat as the storage size. Slot 167 is the last cargo
            // slot (6 + 161).
            VehicleMenu clientMenu = new VehicleMenu(4, p.getInventory());
            clientMenu.setData(1, 162);
            clientMenu.setData(3, 162);
            clientMenu.machine.setItem(167, new ItemStack(Items.EMERALD));
            // 162 cargo slots make 18 rows of 9. With the five visible rows counted below, the
            // maximum scroll row is 18 - 5 = 13, so 999 clamps to 13. Slot 167 is in row (167-6)/9
            // = 17, four rows under row 13, so it is the bottom visible row at displayY 138.
            clientMenu.scrollToRow(999);
            check(clientMenu.scrollRow() == 13
                            && clientMenu.displayY(clientMenu.slots.get(167)) == 138
                            && clientMenu.isVisibleSlot(clientMenu.slots.get(167)),
                    "scroll reaches last row and clamps to storage size");
            // Slot 6 is row 0, above the viewport, so it is hidden. Slot 123 is row (123-6)/9 =
            // 13, the top visible row at displayY 66. With 138 for the bottom row, that gives
            // (138-66)/4 = 18 pixels per row.
            check(!clientMenu.isVisibleSlot(clientMenu.slots.get(6))
                            && clientMenu.displayY(clientMenu.slots.get(123)) == 66,
                    "scroll hides upper rows and aligns visible grid");
            // Counts only visible cargo slots (indices 6 to 167): 45 = 5 rows of 9.
            check(clientMenu.slots.stream()
                            .filter(slot -> slot.index >= 6
                                    && slot.index < 168
                                    && clientMenu.isVisibleSlot(slot))
                            .count() == 45L,
                    "scroll viewport contains exactly five rows");
            // The six equipment slots keep a negative stored x, which per the message keeps them
            // out of IPN slot filtering. They are still visible, and displayX places them at an
            // on-screen x of at least 8.
            check(clientMenu.slots.subList(0, 6).stream()
                            .allMatch(slot -> slot.x < 0 && clientMenu.isVisibleSlot(slot)
                                    && clientMenu.displayX(slot) >= 8),
                    "equipment displays normally but is excluded by IPN slot filtering");
            // Every cargo slot stays active with non-negative stored coordinates, even when
            // scrolled out of view, so all 162 remain addressable.
            check(clientMenu.slots.subList(6, 168).stream()
                            .allMatch(slot -> slot.isActive() && slot.x >= 0 && slot.y >= 0),
                    "IPN can address all 162 cargo slots including hidden rows");
            // Scrolling back to row 0 must keep the same Slot object and the same stored y. Only
            // displayY depends on the scroll row.
            Slot stable = clientMenu.slots.get(167);
            int stableY = stable.y;
            clientMenu.scrollToRow(0);
            check(clientMenu.slots.get(167) == stable && stable.y == stableY,
                    "scrolling preserves slot identity and IPN layout order");
            // Row 0's stored y is 66, the same as the top visible display row. The emerald in slot
            // 167, hidden at scroll 0, is still present.
            check(clientMenu.slots.get(6).isActive()
                            && clientMenu.slots.get(6).y == 66
                            && clientMenu.slots.get(167).getItem().is(Items.EMERALD),
                    "scrolling back preserves hidden contents");
            // 54 slots make 6 rows, so the maximum scroll row is 6 - 5 = 1. Slot 60 is cargo index
            // 54, the first past capacity, so it must refuse items.
            clientMenu.setData(1, 54);
            clientMenu.setData(3, 54);
            clientMenu.scrollToRow(999);
            check(clientMenu.scrollRow() == 1
                            && !clientMenu.slots.get(60).mayPlace(new ItemStack(Items.DIRT)),
                    "smaller storage clamps scroll and rejects locked slots");
            // Fills cargo indices 0 to 69 (storage 6 to 75) with full dirt and leaves 76 empty.
            // The first free cargo slot is then row (76-6)/9 = 7, outside rows 0 to 4 shown at
            // scroll 0. Menu slot 168, the first after the 168 vehicle slots, is expected to hold
            // the emeralds put in player inventory index 9.
            VehicleMenu moveMenu = new VehicleMenu(5, p.getInventory(), v);
            for (int cargo = 0; cargo < 70; cargo++) {
                v.storage.setItem(6 + cargo, new ItemStack(Items.DIRT, 64));
            }
            v.storage.setItem(76, ItemStack.EMPTY);
            p.getInventory().setItem(9, new ItemStack(Items.EMERALD, 2));
            moveMenu.quickMoveStack(p, 168);
            check(v.storage.getItem(76).is(Items.EMERALD) && v.storage.getItem(76).getCount() == 2,
                    "shift-click fills offscreen cargo");
            // Shift-clicking menu slot 76 sends the emeralds back to the player even though that
            // row is off screen.
            moveMenu.quickMoveStack(p, 76);
            check(v.storage.getItem(76).isEmpty() && p.getInventory().contains(new ItemStack(Items.EMERALD)),
                    "shift-click retrieves offscreen cargo");
            // Picks up the emeralds from 76, clicks dirt-filled slot 6 to swap and carry the dirt,
            // then drops the dirt into 76. The cursor ends empty and nothing is lost.
            v.storage.setItem(76, new ItemStack(Items.EMERALD, 2));
            moveMenu.clicked(76, 0, ContainerInput.PICKUP, p);
            moveMenu.clicked(6, 0, ContainerInput.PICKUP, p);
            moveMenu.clicked(76, 0, ContainerInput.PICKUP, p);
            check(v.storage.getItem(6).is(Items.EMERALD)
                            && v.storage.getItem(76).is(Items.DIRT) && moveMenu.getCarried().isEmpty(),
                    "IPN-style pickup clicks swap visible and hidden cargo without loss");
            // Clears all 162 cargo slots and removes the upgrade, leaving 54 slots for the batch
            // tests.
            for (int cargo = 0; cargo < 162; cargo++) {
                v.storage.setItem(6 + cargo, ItemStack.EMPTY);
            }
            v.storage.setItem(76, ItemStack.EMPTY);
            v.storage.setItem(2, ItemStack.EMPTY);

            // A 3x3 face is mined as one batch and collects all drops together.
            ArrayList<BlockPos> face = new ArrayList<>();
            // Builds nine stone positions at x offsets 10 to 12 and heights 0 to 2 in one plane.
            // The list is filled x-major, so its last entry is the top block of the third column.
            for (int x = 0; x < 3; x++) {
                for (int y = 0; y < 3; y++) {
                    BlockPos b = base.offset(10 + x, y, 0);
                    face.add(b);
                    world.setBlockAndUpdate(b, Blocks.STONE.defaultBlockState());
                }
            }
            for (int i = 6; i < v.storage.getContainerSize(); i++) {
                v.storage.setItem(i, ItemStack.EMPTY);
            }
            ItemStack batchTool = new ItemStack(TunnelCraft.IRON.get());
            v.storage.setItem(0, batchTool);
            // Sets fuel to exactly 1000 so the charge for nine blocks can be checked with equality
            // below.
            v.fuel = 1000;
            v.clearMining();
            v.mineBatch(p, face, batchTool, TunnelCraft.IRON.get());
            // The first mineBatch call already counts as progress 1. The loop adds duration - 2
            // calls, for duration - 1 in total, so every block must still be stone. For example,
            // with duration 10, 1 + 8 = 9 calls; the single call after the check brings progress
            // to 10 and must break all nine together.
            int duration = v.miningDuration();
            check(v.miningBlockCount() == 9 && v.miningProgress() == 1,
                    "all nine blocks begin together");
            for (int i = 1; i < duration - 1; i++) {
                v.mineBatch(p, face, batchTool, TunnelCraft.IRON.get());
            }
            check(face.stream().allMatch(b -> world.getBlockState(b).is(Blocks.STONE)),
                    "no block disappears before shared duration");
            v.mineBatch(p, face, batchTool, TunnelCraft.IRON.get());
            check(face.stream().allMatch(b -> world.getBlockState(b).isAir()),
                    "all nine blocks disappear together");
            // Wear and fuel are charged once per block, 9 of each: damage 9 and fuel 1000 - 9 ×
            // fuelPerBlock.
            check(batchTool.getDamageValue() == 9
                            && v.fuel == 1000
                            - 9 * TunnelCraft.IRON.get().settings().fuelPerBlock().get(),
                    "batch charges nine blocks of wear and fuel");
            // All nine cobblestone drops are merged into the first cargo slot.
            check(v.storage.getItem(6).is(Items.COBBLESTONE)
                            && v.storage.getItem(6).getCount() == 9,
                    "batch collects all nine drops");

            // Rebuilds the face and starts a batch with one call, then cancels it. Progress and
            // block count must drop to zero with no block broken.
            for (BlockPos b : face) {
                world.setBlockAndUpdate(b, Blocks.STONE.defaultBlockState());
            }
            v.mineBatch(p, face, batchTool, TunnelCraft.IRON.get());
            v.clearMining();
            check(v.miningProgress() == 0 && v.miningBlockCount() == 0
                            && face.stream().allMatch(b -> world.getBlockState(b).is(Blocks.STONE)),
                    "cancel clears progress without breaking blocks");

            // Makes the last face block obsidian, which iron cannot break. Running duration + 1
            // calls gives the batch every chance to finish, yet no block may become air.
            world.setBlockAndUpdate(face.getLast(), Blocks.OBSIDIAN.defaultBlockState());
            for (int i = 0; i < duration + 1; i++) {
                v.mineBatch(p, face, batchTool, TunnelCraft.IRON.get());
            }
            check(face.stream().noneMatch(b -> world.getBlockState(b).isAir()),
                    "one unsuitable block prevents a partial batch");
            world.setBlockAndUpdate(face.getLast(), Blocks.STONE.defaultBlockState());

            // Fills all 54 base cargo slots with dirt, then puts 60 cobblestone in slot 6. That
            // leaves room for only 4 of the 9 drops, so the whole batch must hold back.
            for (int i = 6; i < 60; i++) {
                v.storage.setItem(i, new ItemStack(Items.DIRT, 64));
            }
            v.storage.setItem(6, new ItemStack(Items.COBBLESTONE, 60));
            for (int i = 0; i < duration + 1; i++) {
                v.mineBatch(p, face, batchTool, TunnelCraft.IRON.get());
            }
            check(face.stream().allMatch(b -> world.getBlockState(b).is(Blocks.STONE))
                            && v.storage.getItem(6).getCount() == 60,
                    "room for only four drops does not partially break nine blocks");
            // Clears progress left by the refused attempt, then empties cargo for the tunnel
            // tests.
            v.clearMining();
            for (int i = 6; i < 168; i++) {
                v.storage.setItem(i, ItemStack.EMPTY);
            }

            // Builds a stone block x 61 to 67, z 62 to 83, y 74 to 87, then carves a 3×3×3 air
            // pocket around the vehicle's start at (64.5, 80, 64.5).
            for (int x = 61; x <= 67; x++) {
                for (int z = 62; z <= 83; z++) {
                    for (int y = 74; y <= 87; y++) {
                        world.setBlock(new BlockPos(x, y, z), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
                    }
                }
            }
            for (int x = 63; x <= 65; x++) {
                for (int z = 63; z <= 65; z++) {
                    for (int y = 80; y <= 82; y++) {
                        world.setBlock(new BlockPos(x, y, z), Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
                    }
                }
            }
            v.storage.setItem(0, new ItemStack(TunnelCraft.DIAMOND.get()));
            v.storage.setItem(1, new ItemStack(Items.COAL, 64));
            v.setPos(64.5, 80.0, 64.5);
            p.startRiding(v, true, false);
            v.action(p, 0);
            // The Input record's fields are forward, backward, left, right, jump, shift and
            // sprint, so this input holds forward only.
            p.setLastClientInput(new Input(true, false, false, false, false, false, false));
            // 1200 ticks are called directly on the vehicle. Reaching z > 68 from 64.5 means it
            // tunnelled at least 3.5 blocks south.
            for (int i = 0; i < 1200; i++) {
                v.tick();
            }
            // Printed before the check so a failure still leaves position, rider, input and status
            // in the log.
            System.out.println("TUNNELCRAFT straight position " + v.position()
                    + " rider " + v.getFirstPassenger()
                    + " input " + p.getLastClientInput()
                    + " drilling " + v.drilling()
                    + " status " + v.debugStatus());
            check(v.getZ() > 68.0, "straight tunnel advances vehicle");
            // Discards this vehicle and dismounts so the slope runs start with a fresh vehicle.
            v.discard();
            p.stopRiding();

            // Runs once climbing (1) and once descending (-1). The stone block reaches y 73 to 89
            // to leave vertical room. DRILLING and SLOPE are set directly in entity data. After
            // 800 ticks the vehicle must have left the pocket (z > 67) and be more than one block
            // above or below its start height of 80.
            for (int slope : new int[]{1, -1}) {
                for (int x = 61; x <= 67; x++) {
                    for (int z = 62; z <= 83; z++) {
                        for (int y = 73; y <= 89; y++) {
                            world.setBlock(new BlockPos(x, y, z), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
                        }
                    }
                }
                for (int x = 63; x <= 65; x++) {
                    for (int z = 63; z <= 65; z++) {
                        for (int y = 80; y <= 82; y++) {
                            world.setBlock(new BlockPos(x, y, z), Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
                        }
                    }
                }
                DrillVehicle graded = TunnelCraft.VEHICLE.get().create(world, EntitySpawnReason.COMMAND);
                graded.setPos(64.5, 80.0, 64.5);
                graded.setYRot(0.0F);
                world.addFreshEntity(graded);
                graded.storage.setItem(0, new ItemStack(TunnelCraft.DIAMOND.get()));
                graded.storage.setItem(1, new ItemStack(Items.COAL, 64));
                p.startRiding(graded, true, false);
                graded.getEntityData().set(DrillVehicle.DRILLING, true);
                graded.getEntityData().set(DrillVehicle.SLOPE, slope);
                for (int i = 0; i < 800; i++) {
                    graded.tick();
                }
                System.out.println("TUNNELCRAFT slope " + slope + " position " + graded.position()
                        + " status " + graded.debugStatus());
                check(graded.getZ() > 67.0 && (slope > 0 ? graded.getY() > 81.0 : graded.getY() < 79.0),
                        "graded tunnel slope " + slope);
                graded.discard();
                p.stopRiding();
            }

            // Lays a 25×25 stone floor at y 79 with air from 80 to 83, so the steering checks run
            // on open ground without blocks to mine.
            for (int x = 90; x <= 114; x++) {
                for (int z = 90; z <= 114; z++) {
                    for (int y = 79; y <= 83; y++) {
                        world.setBlock(new BlockPos(x, y, z), y == 79
                                ? Blocks.STONE.defaultBlockState()
                                : Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
                    }
                }
            }
            DrillVehicle steered = TunnelCraft.VEHICLE.get().create(world, EntitySpawnReason.COMMAND);
            steered.setPos(100.5, 80.0, 100.5);
            steered.setYRot(20.0F);
            world.addFreshEntity(steered);
            steered.storage.setItem(0, new ItemStack(TunnelCraft.IRON.get()));
            steered.fuel = 10000;
            p.startRiding(steered, true, false);
            steered.getEntityData().set(DrillVehicle.DRILLING, true);
            p.setLastClientInput(new Input(true, false, false, false, false, false, false));
            // One tick with forward only must keep yaw at exactly 20, not rounded to another
            // heading.
            steered.tick();
            check(Math.abs(steered.getYRot() - 20.0F) < 0.01,
                    "20-degree drilling heading is not snapped");

            // Forward plus left lowers yaw by 3 in one tick (20 to 17). Ten ticks of forward plus
            // right then add 30, giving 47, so steering changes yaw by 3 per tick in either
            // direction.
            p.setLastClientInput(new Input(true, false, true, false, false, false, false));
            steered.tick();
            check(Math.abs(steered.getYRot() - 17.0F) < 0.01,
                    "left steering while drilling changes yaw continuously");
            p.setLastClientInput(new Input(true, false, false, true, false, false, false));
            for (int i = 0; i < 10; i++) {
                steered.tick();
            }
            check(Math.abs(steered.getYRot() - 47.0F) < 0.01,
                    "30-degree right correction while drilling remains free");

            // Encloses the start in stone x 92 to 108, z 92 to 108, y 80 to 82, with a 3×3 air
            // pocket around the start, for a tunnel at yaw 30.
            for (int x = 92; x <= 108; x++) {
                for (int z = 92; z <= 108; z++) {
                    for (int y = 80; y <= 82; y++) {
                        world.setBlock(new BlockPos(x, y, z), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
                    }
                }
            }
            for (int x = 99; x <= 101; x++) {
                for (int z = 99; z <= 101; z++) {
                    for (int y = 80; y <= 82; y++) {
                        world.setBlock(new BlockPos(x, y, z), Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
                    }
                }
            }
            steered.clearMining();
            steered.setPos(100.5, 80.0, 100.5);
            steered.setYRot(30.0F);
            // Ticks once with drilling off and no input, after the reset position and yaw, before
            // drilling is turned back on.
            steered.getEntityData().set(DrillVehicle.DRILLING, false);
            p.setLastClientInput(Input.EMPTY);
            steered.tick();
            steered.getEntityData().set(DrillVehicle.DRILLING, true);
            p.setLastClientInput(new Input(true, false, false, false, false, false, false));
            for (int i = 0; i < 160; i++) {
                steered.tick();
            }
            System.out.println("TUNNELCRAFT diagonal position " + steered.position()
                            + " status " + steered.debugStatus()
                            + " yaw " + steered.getYRot()
                            + " rider " + steered.getFirstPassenger());
            // At yaw 30 Minecraft moves along x = -sin(30°) and z = cos(30°), so x falls and z
            // rises. From the start at 100.5 the vehicle must pass x 99.5 and z 102.
            check(steered.getX() < 99.5 && steered.getZ() > 102.0,
                    "30-degree tunnel advances diagonally through stone");
            steered.discard();
            p.stopRiding();

            DrillVehicle seated = TunnelCraft.VEHICLE.get().create(world, EntitySpawnReason.COMMAND);
            seated.setPos(100.5, 80.0, 100.5);
            seated.setYRot(30.0F);
            world.addFreshEntity(seated);
            p.startRiding(seated, true, false);
            seated.positionRider(p);
            // The seat is 0.35 above the vehicle's base.
            check(Math.abs(p.getY() - (seated.getY() + 0.35)) < 0.001,
                    "driver sits at seat height");
            // The seat sits 1/16 block forward along the vehicle's yaw. At 30°, x shifts by
            // -0.5/16 = -0.03125 and z by about 0.866/16 ≈ 0.054.
            check(Math.abs(p.getX() - seated.getX()
                            + Math.sin(Math.toRadians(30.0)) * 1.0 / 16.0) < 0.001
                            && Math.abs(p.getZ() - seated.getZ()
                            - Math.cos(Math.toRadians(30.0)) * 1.0 / 16.0) < 0.001,
                    "driver follows seat moved forward at vehicle yaw");
            check(Math.abs(p.getYRot() - 30.0F) < 0.001
                            && Math.abs(p.yBodyRot - 30.0F) < 0.001,
                    "driver faces vehicle on mounting");
            // Eye height above the vehicle's base must stay under 2.175.
            check(p.getEyeY() - seated.getY() < 2.175,
                    "first-person eyes have clearance below roof");
            // The player looks 20° right of the vehicle (50 versus 30). Turning the vehicle to 60
            // carries the view to 80 and keeps the 20° offset, while the body follows the vehicle
            // at 60.
            p.setYRot(50.0F);
            seated.onPassengerTurned(p);
            seated.setYRot(60.0F);
            seated.positionRider(p);
            check(Math.abs(p.getYRot() - 80.0F) < 0.001 && Math.abs(p.yBodyRot - 60.0F) < 0.001,
                    "steering carries view while preserving look offset");
            // 260 - 60 = 200, which wraps to -160. The look is then clamped to within 105° of the
            // vehicle's heading.
            p.setYRot(260.0F);
            seated.onPassengerTurned(p);
            check(Math.abs(Mth.wrapDegrees(p.getYRot() - seated.getYRot())) <= 105.001,
                    "driver look is clamped like a boat");
            // After dismounting and turning the vehicle to -45, remounting must face the player to
            // -45 and not reapply the earlier look offset.
            p.stopRiding();
            seated.setYRot(-45.0F);
            p.startRiding(seated, true, false);
            seated.positionRider(p);
            check(Math.abs(p.getYRot() + 45.0F) < 0.001,
                    "remount resets driver view without stale turn");
            seated.discard();
            p.stopRiding();

            // The module suite receives the same player, whose hands and riding state the next
            // steps reuse.
            DevModuleSelfTest.run(server, p);
            // Never added to the world. Its drill state is checked directly through storage writes
            // and explicit tick calls.
            DrillVehicle visual = TunnelCraft.VEHICLE.get().create(world, EntitySpawnReason.COMMAND);
            check(!visual.hasDrill(), "new vehicle has no visible drill head");
            for (var drillItem : List.of(TunnelCraft.IRON.get(), TunnelCraft.DIAMOND.get(), TunnelCraft.NETHERITE.get())) {
                visual.storage.setItem(0, new ItemStack(drillItem));
                check(visual.hasDrill(), "inserted drill enables head: " + drillItem);
            }

            // Copies only the non-default synced entity data. The observer's storage stays empty
            // yet reports a drill, so drill presence is read from synced data.
            DrillVehicle observer = TunnelCraft.VEHICLE.get().create(world, EntitySpawnReason.COMMAND);
            observer.getEntityData().assignValues(visual.getEntityData().getNonDefaultValues());
            check(observer.hasDrill() && observer.storage.getItem(0).isEmpty(),
                    "observer receives drill presence without inventory synchronization");
            // packDirty returns pending changes and clears their dirty flags, so the later
            // packDirty carries only changes made after this point.
            visual.getEntityData().packDirty();

            TagValueOutput visualSave = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, world.registryAccess());
            visual.saveWithoutId(visualSave);
            DrillVehicle reloaded = TunnelCraft.VEHICLE.get().create(world, EntitySpawnReason.LOAD);
            reloaded.load(TagValueInput.create(ProblemReporter.DISCARDING, world.registryAccess(), visualSave.buildResult()));
            check(reloaded.hasDrill(), "loaded vehicle restores drill presence before first tick");

            // removeItem updates drill presence right away, without a tick, and the dirty packet
            // carries the change to the observer.
            visual.storage.removeItem(0, 1);
            observer.getEntityData().assignValues(visual.getEntityData().packDirty());
            check(!visual.hasDrill() && !observer.hasDrill(), "removing drill hides head locally and for observers");
            visual.storage.setItem(0, new ItemStack(Items.COAL));
            check(!visual.hasDrill(), "non-drill item does not enable head");
            // Shrinking the installed stack to zero in place does not go through a storage write.
            // The check expects hasDrill to update only after a tick.
            visual.storage.setItem(0, new ItemStack(TunnelCraft.IRON.get()));
            visual.storage.getItem(0).shrink(1);
            visual.tick();
            check(!visual.hasDrill(), "in-place empty drill stack is detected on next tick");

            // Iron, diamond and netherite must report tiers 1, 2 and 3, and fresh stacks must not
            // shimmer.
            var tierOrder = List.of(TunnelCraft.IRON.get(), TunnelCraft.DIAMOND.get(), TunnelCraft.NETHERITE.get());
            int expectedTier = 0;
            for (var drillItem : tierOrder) {
                visual.storage.setItem(0, new ItemStack(drillItem));
                check(visual.drillTier() == ++expectedTier && !visual.drillFoil(),
                        "material state matches installed drill: " + drillItem);
            }
            // Clears dirty flags before the in-place enchant so the next sync starts from a clean
            // state.
            visual.getEntityData().packDirty();

            // Enchants the netherite drill left in slot 0 in place. As with the in-place shrink,
            // the change is picked up on the next tick.
            visual.storage.getItem(0).enchant(world.registryAccess()
                    .lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(Enchantments.EFFICIENCY), 1);
            visual.tick();
            check(visual.drillFoil(), "in-place enchantment enables drill shimmer");
            observer.getEntityData().assignValues(visual.getEntityData().getNonDefaultValues());
            check(observer.drillTier() == 3 && observer.drillFoil(),
                    "observers receive material and enchantment without inventory");

            // Loads into the vehicle reloaded earlier, which overwrites its prior state, and
            // expects tier 3 with shimmer from the saved data.
            TagValueOutput coloredSave = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, world.registryAccess());
            visual.saveWithoutId(coloredSave);
            reloaded.load(TagValueInput.create(ProblemReporter.DISCARDING, world.registryAccess(), coloredSave.buildResult()));
            check(reloaded.drillTier() == 3 && reloaded.drillFoil(),
                    "loaded drill restores material and shimmer");
            // Replacing the enchanted drill with a plain iron one must set tier 1 and clear
            // shimmer without waiting for a tick.
            visual.storage.setItem(0, new ItemStack(TunnelCraft.IRON.get()));
            check(visual.drillTier() == 1 && !visual.drillFoil(), "plain replacement clears enchantment shimmer");
            visual.storage.removeItem(0, 1);
            check(visual.drillTier() == 0 && !visual.drillFoil() && !visual.hasDrill(),
                    "empty slot clears all drill appearance state");

            // A void module whose filter already holds stone, held in the main hand. The menu is
            // bound to that hand.
            ItemStack heldFilter = new ItemStack(TunnelCraft.VOID_MODULE.get());
            ModuleItem.setFilters(heldFilter, Set.of("minecraft:stone"));
            p.setItemInHand(InteractionHand.MAIN_HAND, heldFilter);
            VoidFilterMenu filterMenu = new VoidFilterMenu(95, p.getInventory(), InteractionHand.MAIN_HAND);
            check(filterMenu.stillValid(p) && filterMenu.selected().contains("minecraft:stone"),
                    "filter window preserves existing filters");
            // Button IDs are block registry IDs. Clicking dirt's ID once adds it and a second time
            // removes it. IDs outside the registry, such as Integer.MAX_VALUE or -3, are refused,
            // and -1 clears the filter.
            int dirtId = BuiltInRegistries.BLOCK.getId(Blocks.DIRT);
            check(filterMenu.clickMenuButton(p, dirtId)
                            && ModuleItem.filters(heldFilter).contains("minecraft:dirt"),
                    "filter window saves selected block to held module");
            check(filterMenu.clickMenuButton(p, dirtId)
                            && !ModuleItem.filters(heldFilter).contains("minecraft:dirt"),
                    "filter window toggles block off");
            check(!filterMenu.clickMenuButton(p, Integer.MAX_VALUE)
                            && !filterMenu.clickMenuButton(p, -3),
                    "filter window rejects invalid block IDs");
            // Slot 0 shows a snapshot of the module. It must refuse pickup and placement, and
            // clicking it must leave the very same stack in the main hand with nothing on the
            // cursor.
            check(!filterMenu.slots.get(0).mayPickup(p)
                            && !filterMenu.slots.get(0).mayPlace(new ItemStack(Items.DIRT)),
                    "filter snapshot cannot be moved or replaced");
            filterMenu.clicked(0, 0, ContainerInput.PICKUP, p);
            check(p.getMainHandItem() == heldFilter && filterMenu.getCarried().isEmpty(),
                    "filter window cannot pick up or duplicate module");

            // Takes 32 block IDs other than air and dirt, so adding dirt brings the set to 33,
            // more than 32.
            Set<String> fullFilter = BuiltInRegistries.BLOCK.stream()
                    .filter(b -> b != Blocks.AIR && b != Blocks.DIRT)
                    .limit(32)
                    .map(b -> BuiltInRegistries.BLOCK.getKey(b).toString())
                    .collect(Collectors.toSet());
            ModuleItem.setFilters(heldFilter, fullFilter);
            check(filterMenu.clickMenuButton(p, dirtId)
                            && ModuleItem.filters(heldFilter).size() == 33,
                    "filter window accepts more than 32 blocks");
            check(filterMenu.clickMenuButton(p, -1)
                            && ModuleItem.filters(heldFilter).isEmpty(),
                    "filter window clears filter");

            // Replacing the main-hand stack with a different module makes the menu invalid and
            // refuses further edits. An offhand menu then edits the original stack.
            p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(TunnelCraft.VOID_MODULE.get()));
            check(!filterMenu.stillValid(p) && !filterMenu.clickMenuButton(p, dirtId),
                    "changing held module rejects stale filter edits");
            p.setItemInHand(InteractionHand.OFF_HAND, heldFilter);
            VoidFilterMenu offhandMenu = new VoidFilterMenu(96, p.getInventory(), InteractionHand.OFF_HAND);
            check(offhandMenu.clickMenuButton(p, dirtId)
                            && ModuleItem.filters(heldFilter).contains("minecraft:dirt"),
                    "filter window supports offhand module");

            DevFluidTravelTest.run(server, p);
            DevFallingBlockTest.run(server, p);
            DevTrackTest.run(visual);
            // The NATURAL view covers terrain and ores from all three dimensions but not crafted
            // blocks. ALL accepts planks. SELECTED follows the boolean argument: planks passed
            // true are included, stone passed false is not.
            check(NaturalFilterBlocks.View.NATURAL.includes(Blocks.STONE, false)
                            && NaturalFilterBlocks.View.NATURAL.includes(Blocks.SAND, false),
                    "natural filter includes stone and sand");
            check(NaturalFilterBlocks.View.NATURAL.includes(Blocks.NETHERRACK, false)
                            && NaturalFilterBlocks.View.NATURAL.includes(Blocks.SOUL_SAND, false)
                            && NaturalFilterBlocks.View.NATURAL.includes(Blocks.END_STONE, false),
                    "natural filter includes nether and end terrain");
            check(NaturalFilterBlocks.View.NATURAL.includes(Blocks.DIAMOND_ORE, false)
                            && NaturalFilterBlocks.View.NATURAL.includes(Blocks.ANCIENT_DEBRIS, false),
                    "natural filter includes ores");
            check(!NaturalFilterBlocks.View.NATURAL.includes(Blocks.OAK_PLANKS, false)
                            && !NaturalFilterBlocks.View.NATURAL.includes(Blocks.STONE_BRICKS, false)
                            && !NaturalFilterBlocks.View.NATURAL.includes(Blocks.CHEST, false),
                    "natural filter excludes crafted blocks");
            check(NaturalFilterBlocks.View.ALL.includes(Blocks.OAK_PLANKS, false),
                    "all blocks view allows special filters");
            check(NaturalFilterBlocks.View.SELECTED.includes(Blocks.OAK_PLANKS, true)
                            && !NaturalFilterBlocks.View.SELECTED.includes(Blocks.STONE, false),
                    "selected view retains non-natural selections");
            check(NaturalFilterBlocks.View.NATURAL.next() == NaturalFilterBlocks.View.ALL
                            && NaturalFilterBlocks.View.ALL.next() == NaturalFilterBlocks.View.SELECTED
                            && NaturalFilterBlocks.View.SELECTED.next() == NaturalFilterBlocks.View.NATURAL,
                    "filter view cycle returns to natural");

            // Calling includes on every view must leave the module's stored filter set unchanged.
            ModuleItem.setFilters(heldFilter, Set.of("minecraft:oak_planks", "minecraft:stone"));
            for (NaturalFilterBlocks.View view : NaturalFilterBlocks.View.values()) {
                view.includes(Blocks.OAK_PLANKS, true);
            }
            check(ModuleItem.filters(heldFilter).equals(Set.of("minecraft:oak_planks", "minecraft:stone")),
                    "filter views leave existing module data unchanged");
            // The remaining suites run in order with the shared server, and most also receive the
            // shared player. The first failure in any of them skips the rest and goes to the
            // catch.
            DevSpeedTest.run(server, p);
            DevReachTest.run(server, p);
            DevMiningStatsTest.run(server, p);
            DevEngineTest.run(server, p);
            DevStorageTest.run(server, p);
            DevSwimTest.run(server, p);
            DevExtraModuleTest.run(server, p);
            DevTypedSlotsTest.run(server, p);
            DevLightTest.run(server, p);
            DevTreeTest.run(server, p);
            DevLargeDrillTest.run(server, p);
            DevVoidModuleTest.run(server, p);
            DevDropModeTest.run(server, p);
            DevLanguageTest.run(server);
            DevComfortTest.run(server, p);
            DevDynamicLightTest.run(server, p);
            DevVehicleAudioTest.run(server, p);
            DevVehicleHudTest.run(server);
            // Reached only if every check and suite above returned without throwing.
            System.out.println("TUNNELCRAFT SELFTEST SUCCESS");
        } catch (Throwable ex) {
            // The catch receives AssertionError from check as well as any exception from game
            // code.
            System.err.println("TUNNELCRAFT SELFTEST FAILED");
            ex.printStackTrace();
        } finally {
            // Stops the server after the run, whether it passed or failed.
            server.halt(false);
        }
    }

}
