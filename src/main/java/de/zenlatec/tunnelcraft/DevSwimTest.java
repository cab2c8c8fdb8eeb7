/*
 * Runs in-game checks of the flotation module on a drill vehicle and reports each result through
 * DevSelfTest.check. It first uses a vehicle that is never added to the world to test shift-click
 * install and removal through a VehicleMenu, coexistence with the storage, engine and evaporation
 * modules, a save/load round trip, and entity-data sync to a second vehicle. It then builds a
 * basin of water and then lava, each with the top layer at level 0 and at level 5. In each basin
 * one vehicle goes through sinking, rising, floating without fuel, driving, steering, drilling,
 * reaching the shore and coming back. The player's riding state, input and open container change
 * along the way and are reset at the end.
 */
package de.zenlatec.tunnelcraft;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;

final class DevSwimTest {
	/**
	 * Adds a prefix to every message so failures from this suite stand out in DevSelfTest output.
	 */
	static void check(boolean ok, String message) {
		DevSelfTest.check(ok, "swim: " + message);
	}

	/**
	 * Calls tick directly count times, so a count of zero or less does nothing.
	 */
	static void ticks(DrillVehicle v, int count) {
		for (int i = 0; i < count; i++) {
			v.tick();
		}
	}

	static void run(MinecraftServer server, ServerPlayer p) {
		ServerLevel w = server.overworld();
		p.stopRiding();
		// An open VehicleMenu on the rider stops driving, as checked further down, so the player
		// starts from the plain inventory menu.
		p.containerMenu = p.inventoryMenu;
		ModuleItem module = TunnelCraft.SWIM_MODULE.get();
		DrillVehicle fixture = TunnelCraft.VEHICLE.get().create(w, EntitySpawnReason.COMMAND);
		VehicleMenu menu = new VehicleMenu(130, p.getInventory(), fixture);
		p.getInventory().clearContent();
		p.getInventory().setItem(9, new ItemStack(module));
		// Shift-clicks menu slot 168 with the module in player slot 9. The module must land in
		// vehicle storage slot 5 and leave cargoSlots at 54.
		menu.quickMoveStack(p, 168);
		check(fixture.storage.getItem(5).is(module) && fixture.cargoSlots() == 54,
				"shift install in existing slot without extra cargo");
		// A second module must be refused while one is already installed.
		check(!fixture.canInstallUpgrade(new ItemStack(module), 3), "duplicate flotation rejected");
		fixture.storage.setItem(3, new ItemStack(TunnelCraft.STORAGE_3.get()));
		fixture.storage.setItem(4, new ItemStack(TunnelCraft.ENGINE_3.get()));
		fixture.storage.setItem(168, new ItemStack(TunnelCraft.FLUID_MODULE.get()));
		// With the storage, engine and fluid modules added, all three effects must apply together:
		// 162 cargo slots, engine tier 3 and fire immunity.
		check(fixture.cargoSlots() == 162 && fixture.engineTier() == 3 && fixture.fireImmune(),
				"coexists with storage, engine and evaporation");
		// ProblemReporter.DISCARDING drops any problems raised while writing or reading, so only
		// the checks on the loaded vehicle can catch lost data.
		TagValueOutput out = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, w.registryAccess());
		fixture.saveWithoutId(out);
		DrillVehicle loaded = TunnelCraft.VEHICLE.get().create(w, EntitySpawnReason.LOAD);
		loaded.load(TagValueInput.create(ProblemReporter.DISCARDING, w.registryAccess(), out.buildResult()));
		check(loaded.hasModule(module) && loaded.fireImmune() && loaded.cargoSlots() == 162,
				"save/load restores module and fire state");
		DrillVehicle observer = TunnelCraft.VEHICLE.get().create(w, EntitySpawnReason.COMMAND);
		// packDirty returns null when nothing changed, hence the guard. Applying the values to a
		// fresh vehicle acts like a client copy that never sees the storage contents.
		List<SynchedEntityData.DataValue<?>> dirty = fixture.getEntityData().packDirty();
		if (dirty != null) {
			observer.getEntityData().assignValues(dirty);
		}
		check(observer.fireImmune(), "flotation fire state synchronizes without inventory");
		menu.quickMoveStack(p, 5);
		check(!fixture.hasModule(module) && !fixture.fireImmune(), "shift removal restores ordinary state");
		// Packs again after removal so the observer gets the cleared fire flag.
		dirty = fixture.getEntityData().packDirty();
		if (dirty != null) {
			observer.getEntityData().assignValues(dirty);
		}
		check(!observer.fireImmune(), "removal synchronizes to observers");

		// Runs every scenario below four times: each liquid with its top layer at level 0 and at
		// level 5.
		for (Block liquid : List.of(Blocks.WATER, Blocks.LAVA)) {
			for (int flow : new int[] {0, 5}) {
			String label = liquid + " flow " + flow;
				// Fluid basin: solid floor, fluid layer, air above.
				for (int x = 400; x <= 423; x++) {
					for (int z = 400; z <= 430; z++) {
						// Loads the chunk for this column before any setBlock writes to it.
						w.getChunkAt(new BlockPos(x, 80, z));
						for (int y = 75; y <= 85; y++) {
							w.setBlock(new BlockPos(x, y, z), Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
						}
					}
				}
				// The floor and fluid only span x 400 to 416. The x 417 to 423 strip stays air,
				// and the dry-air check at x 420.5 relies on it.
				for (int x = 400; x <= 416; x++) {
					for (int z = 400; z <= 430; z++) {
						w.setBlock(new BlockPos(x, 75, z), Blocks.STONE.defaultBlockState(), Block.UPDATE_CLIENTS);
						for (int y = 76; y <= 79; y++) {
							// Only the y 79 layer takes the flow level. Lower layers stay level 0,
							// so the surface height depends on flow alone.
							w.setBlock(new BlockPos(x, y, z), liquid.defaultBlockState()
									.setValue(BlockStateProperties.LEVEL, y == 79 ? flow : 0), Block.UPDATE_CLIENTS);
						}
					}
				}
				DrillVehicle v = TunnelCraft.VEHICLE.get().create(w, EntitySpawnReason.COMMAND);
				v.setPos(408.5, 80.0, 405.5);
				w.addFreshEntity(v);
				// Dropped at y 80 with no module, the hull must end below the top fluid layer.
				ticks(v, 20);
				check(v.getY() < 79.0, "no module sinks: " + label);
				v.storage.setItem(2, new ItemStack(module));
				// Fuel is zeroed so the later checks prove that flotation needs no fuel.
				v.fuel = 0;
				ticks(v, 100);
				// The surface is block y 79 plus the fluid height in that block. If that height
				// were 0.5, the surface would be 79.5 and the hull must rest within 0.01 of 79.42.
				double surface = 79.0F + w.getFluidState(new BlockPos(408, 79, 405))
						.getHeight(w, new BlockPos(408, 79, 405));
				check(Math.abs(v.getY() - (surface - 0.08)) < 0.01,
						"rises and rests at actual fluid height: " + label);

				// This resting height is the reference for every later afloat check in this
				// iteration.
				double y = v.getY();
				ticks(v, 100);
				check(Math.abs(v.getY() - y) < 0.001 && v.fuel == 0,
						"empty unoccupied vehicle floats without fuel: " + label);

				p.startRiding(v, true, false);
				// The first Input flag is forward.
				p.setLastClientInput(new Input(true, false, false, false, false, false, false));
				double z = v.getZ();
				ticks(v, 20);
				// With zero fuel, forward input must neither move the vehicle nor break flotation.
				check(v.getZ() == z && Math.abs(v.getY() - y) < 0.01,
						"empty fuel blocks drive but not flotation: " + label);
				v.fuel = 1000;
				v.setYRot(0.0F);
				// Yaw 0 faces +Z, so one tick must add exactly travelSpeed to Z and take fuel from
				// 1000 to 999.
				v.tick();
				check(Math.abs(v.getZ() - z - v.travelSpeed()) < 1.0E-6 && v.fuel == 999,
						"forward drive and normal fuel: " + label);
				// The second flag is backward, so Z must drop by travelSpeed.
				p.setLastClientInput(new Input(false, true, false, false, false, false, false));
				z = v.getZ();
				v.tick();
				check(Math.abs(v.getZ() - z + v.travelSpeed()) < 1.0E-6, "reverse drive: " + label);
				// The third flag turns the vehicle: one tick from yaw 0 must give -3.
				p.setLastClientInput(new Input(false, false, true, false, false, false, false));
				v.tick();
				check(v.getYRot() == -3.0F, "steering: " + label);
				// Opening the vehicle menu on the rider must hold the vehicle still for 30 ticks
				// while it keeps floating.
				p.containerMenu = new VehicleMenu(131, p.getInventory(), v);
				z = v.getZ();
				ticks(v, 30);
				check(v.getZ() == z && Math.abs(v.getY() - y) < 0.01,
						"inventory open stays afloat without moving: " + label);
				p.containerMenu = p.inventoryMenu;
				p.setLastClientInput(Input.EMPTY);
				// Places the seated player; the feet must be above the surface computed earlier.
				v.positionRider(p);
				check(p.getY() > surface, "seated feet stay above fluid surface: " + label);

				v.lavaIgnite();
				check(!v.isOnFire(), "installed module keeps hull from igniting: " + label);
				// With engine tier 3 in slot 3, one forward tick must move 0.234 blocks. The slot
				// is emptied afterwards so later distances use the base speed.
				v.storage.setItem(3, new ItemStack(TunnelCraft.ENGINE_3.get()));
				v.setYRot(0.0F);
				p.setLastClientInput(new Input(true, false, false, false, false, false, false));
				z = v.getZ();
				v.tick();
				check(Math.abs(v.getZ() - z - 0.234) < 1.0E-6,
						"engine bonus applies on fluid: " + label);
				v.storage.setItem(3, ItemStack.EMPTY);

				// Module tunnels while swimming and does not dive even though downward is selected.
				v.setPos(408.5, y, 405.5);
				v.setYRot(0.0F);
				v.fuel = 10_000;
				v.storage.setItem(0, new ItemStack(TunnelCraft.DIAMOND.get()));
				// The diamond drill is in slot 0, drilling is on and the slope is set downward.
				// The stone wall at z 408, x 407 to 409 and y 79 to 81 lies in the path.
				v.getEntityData().set(DrillVehicle.DRILLING, true);
				v.getEntityData().set(DrillVehicle.SLOPE, -1);
				for (int x = 407; x <= 409; x++) {
					for (int wy = 79; wy <= 81; wy++) {
						w.setBlock(new BlockPos(x, wy, 408), Blocks.STONE.defaultBlockState(), Block.UPDATE_CLIENTS);
					}
				}
				// After 65 ticks the middle wall block must be gone and the hull past z 408. Its
				// height must stay within 0.05 of the reference, and the fluid under the start
				// point must remain.
				ticks(v, 65);
				check(w.getBlockState(new BlockPos(408, 80, 408)).isAir() && v.getZ() > 408.0,
						"bores wall horizontally while afloat: " + label);
				check(Math.abs(v.getY() - y) < 0.05, "downward mode does not dive while afloat: " + label);
				check(w.getBlockState(new BlockPos(408, 79, 405)).is(liquid),
						"swimming preserves supporting fluid: " + label);

				// Evaporation module leaves the fluid under a floating hull intact.
				v.storage.setItem(3, new ItemStack(TunnelCraft.FLUID_MODULE.get()));
				v.setPos(408.5, y, 405.5);
				// Records drill wear. Three ticks with the evaporation module must neither remove
				// the fluid under the hull nor add wear.
				int wear = v.storage.getItem(0).getDamageValue();
				ticks(v, 3);
				check(w.getBlockState(new BlockPos(408, 79, 405)).is(liquid)
						&& v.storage.getItem(0).getDamageValue() == wear,
						"evaporation module leaves surface under hull intact: " + label);
				v.storage.setItem(3, ItemStack.EMPTY);

				// Flotation alone does not clear fluid in front of the vehicle.
				v.setPos(408.5, y, 405.5);
				// A fluid block placed in the path must stop the vehicle and survive one tick
				// while only flotation is installed.
				w.setBlock(new BlockPos(408, 81, 407), liquid.defaultBlockState(), Block.UPDATE_CLIENTS);
				z = v.getZ();
				v.tick();
				check(v.getZ() == z && w.getBlockState(new BlockPos(408, 81, 407)).is(liquid),
						"flotation does not grant evaporation: " + label);
				w.setBlock(new BlockPos(408, 81, 407), Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
				v.getEntityData().set(DrillVehicle.DRILLING, false);

				// Vehicle drives out of the fluid onto solid shore.
				v.setPos(408.5, y, 421.5);
				v.setYRot(0.0F);
				// Raises stone from y 76 to 79 over x 405 to 412 and z 425 to 430, so the shore
				// top is at y 80. Forward input from the engine check is still held, so the ticks
				// drive toward +Z.
				for (int x = 405; x <= 412; x++) {
					for (int z2 = 425; z2 <= 430; z2++) {
						for (int wy = 76; wy <= 79; wy++) {
							w.setBlock(new BlockPos(x, wy, z2), Blocks.STONE.defaultBlockState(), Block.UPDATE_CLIENTS);
						}
					}
				}
				ticks(v, 35);
				check(v.getZ() > 425.0 && Math.abs(v.getY() - 80.0) < 0.02,
						"drives out onto solid shore: " + label);

				// Reversing from land drives it back and it resumes floating at the fluid surface.
				p.setLastClientInput(new Input(false, true, false, false, false, false, false));
				// Backward input for 40 ticks must bring the hull back under z 424 and floating at
				// the reference height.
				ticks(v, 40);
				check(v.getZ() < 424.0 && Math.abs(v.getY() - y) < 0.02,
						"returns from shore to fluid: " + label);
				p.setLastClientInput(Input.EMPTY);

				// Removing the module ends flotation.
				v.storage.setItem(2, ItemStack.EMPTY);
				// Clearing slot 2 must make the hull drop more than half a block in 8 ticks.
				double before = v.getY();
				ticks(v, 8);
				check(v.getY() < before - 0.5, "removal ends flotation: " + label);

				// Dry air gives no fluid support.
				v.storage.setItem(2, new ItemStack(module));
				// x 420.5 is in the air-only strip, so nothing supports the hull. Velocity is
				// zeroed so it starts falling from rest.
				v.setPos(420.5, 83.0, 405.5);
				v.setDeltaMovement(0.0, 0.0, 0.0);
				ticks(v, 6);
				check(v.getY() < 82.0, "module cannot hover over dry air: " + label);
				// Dismounts and discards the vehicle so the next iteration spawns a fresh one in a
				// rebuilt basin.
				p.stopRiding();
				v.discard();
			}
		}
		p.setLastClientInput(Input.EMPTY);
		p.containerMenu = p.inventoryMenu;
	}
}
