/*
 * Exercises a drill vehicle's ground-drop mode on the live server. It spawns a fuelled vehicle
 * beside a fixed overworld block, then drives the vehicle's menu, mining, save/load and packing
 * methods, and reports each expectation through DevSelfTest.check. A listener on the NeoForge
 * event bus records every item entity that joins the overworld, so counts in that list stand for
 * ground drops. Sections run in a fixed order and share the same vehicle, tool, module, menu and
 * spawned list, so clear() must empty the list before the next count. The finally block
 * unregisters the listener, discards items and vehicle, and restores the player's menu, held item
 * and position.
 */
package de.zenlatec.tunnelcraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

/** Behavioral QA for the configurable ground-drop cargo mode. */
final class DevDropModeTest {
	/**
	 * Adds the "drop mode:" prefix so this suite's results can be told apart in the shared
	 * DevSelfTest report.
	 */
	private static void check(boolean ok, String text) {
		DevSelfTest.check(ok, "drop mode: " + text);
	}

	/**
	 * The player is dismounted, moved, and has their open menu and main-hand item replaced during
	 * the run; all three are put back in the finally block.
	 */
	static void run(MinecraftServer server, ServerPlayer player) {
		ServerLevel world = server.overworld();
		player.stopRiding();
		// Captured before any change so the finally block can return the player to the state they
		// started in.
		var oldMenu = player.containerMenu;
		var oldHand = player.getMainHandItem();
		var oldPos = player.position();
		BlockPos pos = new BlockPos(410, 90, 410);
		// Loads the chunk holding the test block so the setBlock and mining calls below act on a
		// loaded chunk.
		world.getChunkAt(pos);

		DrillVehicle v = TunnelCraft.VEHICLE.get().create(world, EntitySpawnReason.COMMAND);
		// Two blocks along z from the test block at (410, 90, 410), the same spot the player is
		// later moved to.
		v.setPos(410.5, 90, 408.5);
		// The fuel check further down expects exactly 10,000 minus one block's fuelPerBlock, so
		// this start value matters.
		v.fuel = 10_000;
		ItemStack tool = new ItemStack(TunnelCraft.IRON.get());
		// Slot 0 holds the drill tool; later wear checks read getDamageValue from this same stack
		// reference.
		v.storage.setItem(0, tool);
		List<ItemEntity> spawned = new ArrayList<>();
		// Filters to item entities in this overworld only, so drops from other dimensions never
		// reach the counts.
		Consumer<EntityJoinLevelEvent> capture = event -> {
			if (event.getLevel() == world && event.getEntity() instanceof ItemEntity item) spawned.add(item);
		};
		NeoForge.EVENT_BUS.addListener(capture);

		try {
			// Safe default and its explicit, server-authoritative menu toggle.
			check(v.collectsDrops(), "new vehicle collects by default");
			VehicleMenu menu = new VehicleMenu(104, player.getInventory(), v);
			player.containerMenu = menu;
			// Puts the player next to the vehicle so only the conditions under test decide whether
			// a toggle click is accepted.
			player.setPos(410.5, 90, 408.5);
			check(menu.clickMenuButton(player, VehicleMenu.TOGGLE_COLLECTION) && !v.collectsDrops() && !menu.collectsDrops(),
					"vehicle menu toggles collection off on server");
			// The client-side constructor has no vehicle; data slot 4 is fed the server value by
			// hand, and cargoRows must still report 6.
			VehicleMenu client = new VehicleMenu(104, player.getInventory());
			client.setData(4, menu.collectsDrops() ? 1 : 0);
			check(!client.collectsDrops() && client.cargoRows() == 6,
					"new data slot synchronizes toggle without shifting cargo indices");
			check(!menu.clickMenuButton(player, 777), "unknown vehicle menu action rejected");
			// With another menu open, a click on this menu must be refused and leave collection
			// off.
			player.containerMenu = player.inventoryMenu;
			check(!menu.clickMenuButton(player, VehicleMenu.TOGGLE_COLLECTION) && !v.collectsDrops(), "closed menu cannot change collection");
			player.containerMenu = menu;
			// About 57 blocks from the vehicle (dx 39.5, dz 41.5), far enough that the click is
			// expected to fail.
			player.setPos(450, 90, 450);
			check(!menu.clickMenuButton(player, VehicleMenu.TOGGLE_COLLECTION), "out-of-range player cannot change collection");
			player.setPos(410.5, 90, 408.5);

			// Full cargo strongly proves that drop mode bypasses collection.
			for (int i = 0; i < v.cargoSlots(); i++) v.storage.setItem(6 + i, new ItemStack(Items.DIRT, 64));
			// Cargo starts at storage slot 6 and every slot now holds 64 dirt, so a collected
			// cobblestone would have nowhere to go.
			world.setBlock(pos, Blocks.STONE.defaultBlockState(), Block.UPDATE_CLIENTS);
			DevSelfTest.finishMine(v, player, pos, tool, TunnelCraft.IRON.get());
			check(world.getBlockState(pos).isAir() && count(spawned, Items.COBBLESTONE) == 1,
					"collection off drops actual cobblestone even with full cargo");
			// distSqr at most 3 keeps each drop within about 1.7 blocks of the mined block.
			check(spawned.stream().allMatch(e -> e.blockPosition().distSqr(pos) <= 3),
					"drops appear at the mined block");
			// A damage value of 1 and fuel down by one fuelPerBlock show that exactly one block's
			// cost was charged.
			check(cargoIntact(v) && tool.getDamageValue() == 1 && v.fuel == 10_000
					- TunnelCraft.IRON.get().settings().fuelPerBlock().get(),
					"ground drops preserve old cargo and still charge fuel/wear");
			clear(spawned);
			check(v.dashboardWarnings().stream().noneMatch(c -> c.getContents() instanceof TranslatableContents t
					&& t.getKey().equals("warning.tunnelcraft.cargo")), "full cargo warning suppressed when collection is off");

			// Drops keep the normal pre-break behaviour: filters, Silk Touch and XP.
			tool.enchant(world.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(Enchantments.SILK_TOUCH), 1);
			world.setBlock(pos, Blocks.STONE.defaultBlockState(), Block.UPDATE_CLIENTS);
			DevSelfTest.finishMine(v, player, pos, tool, TunnelCraft.IRON.get());
			check(count(spawned, Items.STONE) == 1 && count(spawned, Items.COBBLESTONE) == 0,
					"ground drops respect Silk Touch");
			// Replaces the Silk Touch tool in both the variable and slot 0 so the diamond ore
			// yields a diamond, not the ore block.
			clear(spawned); tool = new ItemStack(TunnelCraft.IRON.get()); v.storage.setItem(0, tool);
			int xp = player.totalExperience;
			world.setBlock(pos, Blocks.DIAMOND_ORE.defaultBlockState(), Block.UPDATE_CLIENTS);
			DevSelfTest.finishMine(v, player, pos, tool, TunnelCraft.IRON.get());
			check(count(spawned, Items.DIAMOND) == 1 && player.totalExperience > xp,
					"collection off keeps ore drops and normal player XP");
			clear(spawned);

			ItemStack module = new ItemStack(TunnelCraft.VOID_MODULE.get());
			// The filter is keyed by the block's registry id string; stone mined without Silk
			// Touch drops cobblestone, which this entry voids.
			ModuleItem.setFilters(module, Set.of(BuiltInRegistries.BLOCK.getKey(Blocks.COBBLESTONE).toString()));
			v.storage.setItem(4, module);
			world.setBlock(pos, Blocks.STONE.defaultBlockState(), Block.UPDATE_CLIENTS);
			DevSelfTest.finishMine(v, player, pos, tool, TunnelCraft.IRON.get());
			check(world.getBlockState(pos).isAir() && spawned.isEmpty(), "void filter runs before ground-drop routing");
			ModuleItem.setVoidAll(module, true);
			xp = player.totalExperience;
			world.setBlock(pos, Blocks.DIAMOND_ORE.defaultBlockState(), Block.UPDATE_CLIENTS);
			DevSelfTest.finishMine(v, player, pos, tool, TunnelCraft.IRON.get());
			// With void-all on, even diamond ore gives neither items nor XP.
			check(spawned.isEmpty() && player.totalExperience == xp, "destroy-all still wins over collection off");
			// Removes the module so the sections after this one mine without filtering.
			v.storage.setItem(4, ItemStack.EMPTY);

			// The server must recheck cargo capacity before breaking.
			menu.clickMenuButton(player, VehicleMenu.TOGGLE_COLLECTION); check(v.collectsDrops(), "collection can be switched back on");
			// Cargo is still full of dirt, so with collection back on the stone must remain.
			world.setBlock(pos, Blocks.STONE.defaultBlockState(), Block.UPDATE_CLIENTS); v.clearMining();
			v.mineBatch(player, List.of(pos), tool, TunnelCraft.IRON.get());
			check(world.getBlockState(pos).is(Blocks.STONE) && spawned.isEmpty(), "collection on stops at full cargo");
			menu.clickMenuButton(player, VehicleMenu.TOGGLE_COLLECTION);
			// Up to 25 batches, stopping as soon as the block is air; the single cobblestone
			// proves the cached loot was dropped exactly once.
			for (int i = 0; i < 25 && !world.getBlockState(pos).isAir(); i++) v.mineBatch(player, List.of(pos), tool, TunnelCraft.IRON.get());
			check(world.getBlockState(pos).isAir() && count(spawned, Items.COBBLESTONE) == 1,
					"switching off routes already cached loot exactly once to ground");
			clear(spawned);

			world.setBlock(pos, Blocks.STONE.defaultBlockState(), Block.UPDATE_CLIENTS);
			v.mineBatch(player, List.of(pos), tool, TunnelCraft.IRON.get()); // starts mining; loot waits in cache.
			menu.clickMenuButton(player, VehicleMenu.TOGGLE_COLLECTION);
			// All 25 batches run with full cargo; the stone must survive every one.
			for (int i = 0; i < 25; i++) v.mineBatch(player, List.of(pos), tool, TunnelCraft.IRON.get());
			check(world.getBlockState(pos).is(Blocks.STONE) && spawned.isEmpty(), "switching on rechecks capacity before mining commit");
			// Emptying cargo now gives the cached loot somewhere to go on the next batches.
			for (int i = 0; i < v.cargoSlots(); i++) v.storage.setItem(6 + i, ItemStack.EMPTY);
			for (int i = 0; i < 25 && !world.getBlockState(pos).isAir(); i++) v.mineBatch(player, List.of(pos), tool, TunnelCraft.IRON.get());
			// Slot 6 is the first cargo slot, and no ground item may appear alongside the stored
			// cobblestone.
			check(v.storage.getItem(6).is(Items.COBBLESTONE) && spawned.isEmpty(),
					"collection on stores cached loot without duplicate ground items");

			// Setting and cargo persist through saves and packed-item transport.
			v.setCollectDrops(false);
			// Serialises the vehicle with registry context into a tag that the restored vehicle
			// then loads.
			TagValueOutput save = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, world.registryAccess());
			v.saveWithoutId(save); CompoundTag tag = save.buildResult();
			DrillVehicle restored = TunnelCraft.VEHICLE.get().create(world, EntitySpawnReason.LOAD);
			try {
				restored.load(TagValueInput.create(ProblemReporter.DISCARDING, world.registryAccess(), tag));
				check(!restored.collectsDrops(), "collection setting survives world save/load");
				// Dropping the key mimics a save written before the setting existed; loading it
				// must fall back to collection on.
				tag.remove("CollectDrops");
				restored.load(TagValueInput.create(ProblemReporter.DISCARDING, world.registryAccess(), tag));
				check(restored.collectsDrops(), "legacy saves default to collection on");
				// The source vehicle still has collection off and cobblestone in slot 6, both of
				// which must carry over.
				restored.restorePacked(v.packedItem());
				check(!restored.collectsDrops() && restored.storage.getItem(6).is(Items.COBBLESTONE),
						"packing preserves collection switch and cargo");
			} finally { restored.discard(); }

			// Ground mode leaves protected blocks intact.
			world.setBlock(pos, Blocks.BEDROCK.defaultBlockState(), Block.UPDATE_CLIENTS);
			// Still in ground mode, since v was set to false above; bedrock must stay and nothing
			// may drop.
			DevSelfTest.finishMine(v, player, pos, tool, TunnelCraft.IRON.get());
			check(world.getBlockState(pos).is(Blocks.BEDROCK) && spawned.isEmpty(), "ground mode respects protected blocks");

			// A 5x4 face yields one drop and one point of wear per block.
			List<BlockPos> face = new ArrayList<>();
			tool = new ItemStack(TunnelCraft.LARGE_IRON.get()); v.storage.setItem(0, tool);
			// A 5 by 4 face three blocks along z from the test block gives 20 stone blocks.
			for (int x = 0; x < 5; x++) for (int y = 0; y < 4; y++) {
				// Each face block may lie in a chunk not loaded yet, so its chunk is loaded before
				// setBlock.
				BlockPos b = pos.offset(x, y, 3); world.getChunkAt(b);
				world.setBlock(b, Blocks.STONE.defaultBlockState(), Block.UPDATE_CLIENTS); face.add(b);
			}
			v.clearMining();
			// The loop condition watches only the first face block; the check below then tests all
			// 20.
			for (int i = 0; i < 25 && !world.getBlockState(face.getFirst()).isAir(); i++) v.mineBatch(player, face, tool, TunnelCraft.LARGE_IRON.get());
			// 20 cobblestone and damage 20 mean one drop and one point of wear per block, with no
			// extras.
			check(face.stream().allMatch(b -> world.getBlockState(b).isAir()) && count(spawned, Items.COBBLESTONE) == 20
					&& tool.getDamageValue() == 20, "5x4 face creates all 20 drops without extra wear or duplicates");
			clear(spawned);

			// The void filter accepts every registered block and keeps the full selection through copies and packing.
			ModuleItem.setVoidAll(module, false); ModuleItem.setFilters(module, Set.of()); player.setItemInHand(InteractionHand.MAIN_HAND, module);
			// Built on the player's main-hand stack, which was just set to the cleared module.
			VoidFilterMenu filter = new VoidFilterMenu(105, player.getInventory(), InteractionHand.MAIN_HAND);
			// Air is left out, so each remaining registered block is clicked once.
			List<Block> blocks = BuiltInRegistries.BLOCK.stream().filter(b -> b != Blocks.AIR).toList();
			// The button id is the block's numeric registry id; a single rejection aborts with an
			// AssertionError instead of a soft check.
			for (Block block : blocks) if (!filter.clickMenuButton(player, BuiltInRegistries.BLOCK.getId(block)))
				throw new AssertionError("Unlimited filter rejected " + block);
			check(blocks.size() > 32 && ModuleItem.filters(module).size() == blocks.size(),
					"every registered block can be selected without 32-entry cap");
			// The client-side constructor gets a copy of the module in its first slot; selected()
			// must read the full set from that copy.
			VoidFilterMenu snapshot = new VoidFilterMenu(105, player.getInventory());
			snapshot.slots.getFirst().set(module.copy()); check(snapshot.selected().size() == blocks.size(), "full filter survives client snapshot copy");
			v.storage.setItem(4, module);
			ItemStack packed = v.packedItem();
			DrillVehicle loaded = TunnelCraft.VEHICLE.get().create(world, EntitySpawnReason.LOAD);
			try {
				loaded.restorePacked(packed);
				check(loaded.voidFilter().size() == blocks.size(), "full filter survives packed vehicle serialization");
			} finally { loaded.discard(); }
			// Clicking an already selected block removes it, leaving one fewer than the full
			// count.
			check(filter.clickMenuButton(player, BuiltInRegistries.BLOCK.getId(Blocks.STONE)) && filter.selected().size() == blocks.size() - 1,
					"large selection can still remove individual blocks");
			// Button id -1 clears the whole selection.
			check(filter.clickMenuButton(player, -1) && filter.selected().isEmpty(), "clear removes the complete large selection");
		} finally {
			// Runs even after a thrown AssertionError, so the listener and spawned entities never
			// outlive the test.
			NeoForge.EVENT_BUS.unregister(capture); clear(spawned); v.discard();
			player.containerMenu = oldMenu; player.setItemInHand(InteractionHand.MAIN_HAND, oldHand);
			player.setPos(oldPos.x, oldPos.y, oldPos.z);
		}
	}

	/**
	 * Sums stack counts rather than entities, so one entity holding two items counts as 2.
	 */
	private static int count(List<ItemEntity> items, Item item) {
		return items.stream().filter(e -> e.getItem().is(item)).mapToInt(e -> e.getItem().getCount()).sum();
	}

	/**
	 * Removes each captured entity from the world, then empties the list so the next count starts
	 * at zero.
	 */
	private static void clear(List<ItemEntity> items) { for (var e : items) e.discard(); items.clear(); }

	/**
	 * True only if every cargo slot from 6 onward still holds exactly 64 dirt, as filled before
	 * the first full-cargo mine.
	 */
	private static boolean cargoIntact(DrillVehicle v) {
		for (int i = 0; i < v.cargoSlots(); i++) {
			var s = v.storage.getItem(6 + i);
			if (!s.is(Items.DIRT) || s.getCount() != 64) return false;
		}
		return true;
	}
}
