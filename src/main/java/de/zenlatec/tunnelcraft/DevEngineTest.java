/*
 * Runs acceptance checks on all three engine tiers against a live server, with each engine fitted
 * into storage slot 2 of freshly created drill vehicles. The first pass covers the slot rules,
 * travel speed, fractional fuel charging and its survival across a save and reload, mining ticks
 * and fuel for each drill, and one tick of forward driving, all measured against that tier's
 * TunnelConfig engine settings. A second pass covers reverse driving and fluid clearing with and
 * without fuel. A final menu step covers shift-click installation. The run dismounts the player,
 * resets its open menu, clears its inventory and overwrites blocks at fixed overworld coordinates.
 */
package de.zenlatec.tunnelcraft;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;

/**
 * Runtime acceptance tests for the engine upgrade slot.
 */
final class DevEngineTest {
    /**
     * Prefixes every message with "engine: " so that failures from this suite can be told apart in
     * DevSelfTest output.
     */
    static void check(boolean ok, String message) {
        DevSelfTest.check(ok, "engine: " + message);
    }

    static void run(MinecraftServer server, ServerPlayer p) {
        ServerLevel w = server.overworld();
        // Dismounting first and switching back to the plain inventory menu means the later
        // startRiding and quickMoveStack calls do not start from state left behind by an earlier
        // test.
        p.stopRiding();
        p.containerMenu = p.inventoryMenu;
        EngineItem[] engines = {
                TunnelCraft.ENGINE_1.get(), TunnelCraft.ENGINE_2.get(), TunnelCraft.ENGINE_3.get()
        };

        // A single block position that the mining loop refills with stone and drills out again,
        // sixty times for each drill.
        BlockPos pos = new BlockPos(340, 85, 340);
        for (EngineItem engine : engines) {
            int tier = engine.tier;
            // The settings are looked up by the engine's tier number. The final checks show that
            // ENGINE_1 reports tier 1, and tier 3 has a drive factor of 1.3.
            TunnelConfig.EngineSettings config = TunnelConfig.ENGINES.get(tier);
            DrillVehicle v = TunnelCraft.VEHICLE.get().create(w, EntitySpawnReason.COMMAND);
            // Slot 2 is the engine's usual upgrade position, and the other checks in this suite
            // rely on that.
            v.storage.setItem(2, new ItemStack(engine));
            // The engine occupies an upgrade slot and grants no extra cargo.
            check(v.engineTier() == tier && v.cargoSlots() == 54,
                    "tier " + tier + " uses upgrade slot without granting cargo");
            // engines[tier % 3] always picks a different tier: tier 1 gives engines[1] (tier 2),
            // tier 2 gives engines[2] (tier 3), and tier 3 gives engines[0] (tier 1). A second
            // engine is refused in slot 3, but the same engine is still allowed back into slot 2
            // as a replacement.
            check(!v.canInstallUpgrade(new ItemStack(engines[tier % 3]), 3)
                            && v.canInstallUpgrade(new ItemStack(engine), 2),
                    "reject second tier but permit slot replacement");
            // Slots 3 and 4 are checked with the fluid and void modules while the engine sits in
            // slot 2.
            check(v.canInstallUpgrade(new ItemStack(TunnelCraft.FLUID_MODULE.get()), 3)
                            && v.canInstallUpgrade(new ItemStack(TunnelCraft.VOID_MODULE.get()), 4),
                    "coexists with fluid and void modules");

            // Travel speed includes the drive factor, and the idle multiplier when not drilling.
            for (boolean drilling : new boolean[] {false, true}) {
                // The DRILLING data flag is set directly, so travelSpeed can be read in both modes
                // without actually mining.
                v.getEntityData().set(DrillVehicle.DRILLING, drilling);
                // For example, with SPEED 0.2, tier 3's drive factor of 1.3 and an idle multiplier
                // of 0.5, the idle expectation is 0.2 × 1.3 × 0.5 = 0.13, and the drilling
                // expectation is 0.26.
                double expected = TunnelConfig.SPEED.get() * config.drive().get()
                        * (drilling ? 1.0 : TunnelConfig.IDLE_SPEED_MULTIPLIER.get());
                // The 1e-9 tolerance only absorbs floating-point error in the product, so the
                // formula has to match exactly.
                check(Math.abs(v.travelSpeed() - expected) < 1.0e-9,
                        "travel bonus tier " + tier + " drill " + drilling);
            }

            // Many small charges must add up to the exact tier-specific amount.
            v.fuel = 10000;
            // With a fuel factor of 0.8, a hundred charges of 1 must drain exactly 80. If each
            // charge were rounded on its own the total could be off by up to 100, so the
            // remainders have to build up between calls.
            for (int charge = 0; charge < 100; charge++) v.payFuel(1);
            check(Math.abs((10000 - v.fuel) - 100.0 * config.fuel().get()) < 1.0e-6,
                    "100 small fuel charges preserve exact percentage tier " + tier);
            v.payFuel(1); // Leave a fractional credit to verify exact persistence.
            // The vehicle is saved with registry access, and problem reports are discarded, so
            // this check can only fail on the fuel and tier values.
            TagValueOutput out = TagValueOutput.createWithContext(
                    ProblemReporter.DISCARDING, w.registryAccess());
            v.saveWithoutId(out);
            DrillVehicle loaded = TunnelCraft.VEHICLE.get().create(w, EntitySpawnReason.COMMAND);
            loaded.load(TagValueInput.create(ProblemReporter.DISCARDING,
                    w.registryAccess(), out.buildResult()));
            check(loaded.engineTier() == tier && loaded.fuel == v.fuel,
                    "engine and fuel survive reload");
            // Both vehicles take 39 more charges, 140 in all. If the loaded copy had lost its
            // pending fraction, its whole-unit fuel would drift away from the original's once the
            // credit crosses a unit.
            for (int charge = 0; charge < 39; charge++) {
                v.payFuel(1);
                loaded.payFuel(1);
            }
            check(loaded.fuel == v.fuel, "fractional fuel credit survives reload");

            // Mining time and fuel use must reflect the engine's bore and fuel factors.
            for (DrillItem drill : new DrillItem[] {
                    TunnelCraft.IRON.get(), TunnelCraft.DIAMOND.get(), TunnelCraft.NETHERITE.get()
            }) {
                // A new vehicle for each drill type, so that fuel use and drill wear are measured
                // from a clean start.
                DrillVehicle miner = TunnelCraft.VEHICLE.get().create(w, EntitySpawnReason.COMMAND);
                miner.storage.setItem(2, new ItemStack(engine));
                ItemStack drillStack = new ItemStack(drill);
                miner.storage.setItem(0, drillStack);
                // 100000 fuel is far more than sixty blocks need, so running out never ends mining
                // early.
                miner.fuel = 100000;
                int totalTicks = 0;
                for (int i = 0; i < 60; i++) {
                    w.setBlockAndUpdate(pos, Blocks.STONE.defaultBlockState());
                    int ticks = 0;
                    // Each mineBatch call stands for one tick. The cap of 100 calls stops a
                    // non-progressing drill from looping forever.
                    while (!w.getBlockState(pos).isAir() && ticks < 100) {
                        miner.mineBatch(p, List.of(pos), drillStack, drill);
                        ticks++;
                    }
                    // A stall throws AssertionError directly instead of going through check, so
                    // the rest of the run is cut short.
                    if (!w.getBlockState(pos).isAir()) throw new AssertionError("Engine mining stalled");
                    totalTicks += ticks;
                }
                // For example, ticksPerBlock 20, speedMultiplier 2 and bore 1.25 give 20 / 2.5 = 8
                // ticks per block, or 480 for sixty faces. Math.max keeps each block at one call
                // or more, because every face needs one mineBatch call.
                double expectedTicks = 60.0 * Math.max(1.0,
                        drill.settings().ticksPerBlock().get()
                                / (drill.settings().speedMultiplier().get() * config.bore().get()));
                // The tolerance of just over 1 allows the sixty-block total to be one tick off, to
                // cover rounding.
                check(Math.abs(totalTicks - expectedTicks) < 1.001,
                        "60 faces respect bore bonus tier " + tier + " " + drill);
                // Fuel must equal 60 × fuelPerBlock × the engine's fuel factor, within one unit. A
                // damage value of exactly 60 shows one point of wear per block whatever the engine
                // tier.
                check(Math.abs((100000 - miner.fuel)
                        - 60 * drill.settings().fuelPerBlock().get() * config.fuel().get()) < 1.001
                        && drillStack.getDamageValue() == 60,
                        "mining fuel multiplier and unchanged wear tier " + tier + " " + drill);

                // Removing the engine restores the standard factors.
                miner.storage.setItem(2, ItemStack.EMPTY);
                // With slot 2 empty, each multiplier must be exactly 1.0 rather than merely close
                // to it, so any leftover engine factor would show up.
                check(miner.engineTier() == 0 && miner.engineDriveMultiplier() == 1.0
                                && miner.engineBoreMultiplier() == 1.0
                                && miner.engineFuelMultiplier() == 1.0,
                        "removal restores standard factors");
            }

            // Prepare a flat, cleared path for the movement checks.
            for (int x = 355; x <= 365; x++) {
                // This builds a stone floor at y 79 with four blocks of air above it, over x
                // 355–365 and z 355–368. The space stays the same for every tier because the loop
                // rewrites it each time.
                for (int z = 355; z <= 368; z++) {
                    // UPDATE_CLIENTS alone sends the change to clients without neighbour updates,
                    // so nearby blocks are not disturbed while the test area is built.
                    w.setBlock(new BlockPos(x, 79, z), Blocks.STONE.defaultBlockState(), Block.UPDATE_CLIENTS);
                    for (int y = 80; y < 84; y++) w.setBlock(new BlockPos(x, y, z), Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
                }
            }
            // One forward tick must move exactly by the computed travel speed,
            // both idle and drilling.
            for (boolean drilling : new boolean[] {false, true}) {
                DrillVehicle driver = TunnelCraft.VEHICLE.get().create(w, EntitySpawnReason.COMMAND);
                // Centred on block 360,360 and standing on the floor at y 80, with clear air ahead
                // along +Z.
                driver.setPos(360.5, 80.0, 360.5);
                // A yaw of 0 faces +Z in Minecraft, which is why forward travel is measured as a
                // change in Z.
                driver.setYRot(0.0F);
                // The vehicle is added to the level so that its tick moves it through the actual
                // world.
                w.addFreshEntity(driver);
                driver.storage.setItem(2, new ItemStack(engine));
                driver.storage.setItem(0, new ItemStack(TunnelCraft.IRON.get()));
                driver.fuel = 100;
                p.startRiding(driver, true, false);
                // Only the first flag, forward, is set.
                p.setLastClientInput(new Input(true, false, false, false, false, false, false));
                driver.getEntityData().set(DrillVehicle.DRILLING, drilling);
                driver.tick();
                // Starting from z 360.5, a single tick must move the vehicle exactly travelSpeed
                // along +Z.
                check(Math.abs((driver.getZ() - 360.5) - driver.travelSpeed()) < 1.0e-6,
                        "actual forward movement tier " + tier + " drill " + drilling);
                // Dismounting and discarding the vehicle keeps it from affecting the next tier,
                // which uses the same start point.
                p.stopRiding();
                driver.discard();
            }
        }

        // Reverse travel must apply the engine factor as well.
        for (EngineItem engine : engines) {
            DrillVehicle machine = TunnelCraft.VEHICLE.get().create(w, EntitySpawnReason.COMMAND);
            machine.setPos(360.5, 80.0, 360.5);
            w.addFreshEntity(machine);
            machine.storage.setItem(0, new ItemStack(TunnelCraft.IRON.get()));
            machine.storage.setItem(2, new ItemStack(engine));
            machine.fuel = 10000;
            p.startRiding(machine, true, false);
            // Only the second flag, backward, is set, so the vehicle should move toward −Z.
            p.setLastClientInput(new Input(false, true, false, false, false, false, false));
            // Both drilling modes are checked on the same vehicle, each measured from its own
            // starting Z.
            for (boolean drilling : new boolean[] {false, true}) {
                machine.getEntityData().set(DrillVehicle.DRILLING, drilling);
                double start = machine.getZ();
                machine.tick();
                // Reverse travel moves by −travelSpeed, so adding travelSpeed to the change in Z
                // should give roughly 0. This shows reverse uses the same engine-scaled speed as
                // forward.
                check(Math.abs((machine.getZ() - start) + machine.travelSpeed()) < 1.0e-6,
                        "actual reverse movement tier " + engine.tier + " drill " + drilling);
            }
            p.stopRiding();
            machine.discard();

            // Liquid clearing plus driving is charged with the engine fuel factor;
            // without fuel neither the liquid is removed nor the vehicle moves.
            DrillVehicle liquidMachine = TunnelCraft.VEHICLE.get()
                    .create(w, EntitySpawnReason.COMMAND);
            liquidMachine.setPos(360.5, 80.0, 360.5);
            w.addFreshEntity(liquidMachine);
            liquidMachine.storage.setItem(0, new ItemStack(TunnelCraft.IRON.get()));
            liquidMachine.storage.setItem(2, new ItemStack(engine));
            // The fluid module in slot 3 lets the vehicle remove liquid in its path.
            liquidMachine.storage.setItem(3, new ItemStack(TunnelCraft.FLUID_MODULE.get()));
            liquidMachine.fuel = 10000;
            // Water is placed on the +Z path, one block beyond the vehicle's starting block.
            BlockPos water = new BlockPos(360, 80, 362);
            w.setBlock(water, Blocks.WATER.defaultBlockState(), Block.UPDATE_CLIENTS);
            p.startRiding(liquidMachine, true, false);
            p.setLastClientInput(new Input(true, false, false, false, false, false, false));
            liquidMachine.getEntityData().set(DrillVehicle.DRILLING, true);
            liquidMachine.tick();
            // This is one block's worth of drill fuel plus one tick of driving, scaled by the
            // engine's fuel factor. For example, (2 + 1) × 0.8 = 2.4.
            double expectedFuel =
                    (TunnelCraft.IRON.get().settings().fuelPerBlock().get()
                            + TunnelConfig.DRIVE_FUEL.get())
                            * TunnelConfig.ENGINES.get(engine.tier).fuel().get();
            check(w.getBlockState(water).isAir()
                            && Math.abs((10000 - liquidMachine.fuel) - expectedFuel) < 1.001,
                    "liquid clearing plus driving uses engine fuel factor tier " + engine.tier);

            // With no fuel and the water put back, the tick must leave the water in place, keep
            // fuel at 0 and leave Z unchanged.
            liquidMachine.fuel = 0;
            w.setBlock(water, Blocks.WATER.defaultBlockState(), Block.UPDATE_CLIENTS);
            double stoppedZ = liquidMachine.getZ();
            liquidMachine.tick();
            check(!w.getBlockState(water).isAir() && liquidMachine.fuel == 0
                            && liquidMachine.getZ() == stoppedZ,
                    "no fuel blocks liquid removal and travel tier " + engine.tier);
            // The water is cleared so that the next tier's liquid check starts on the same empty
            // path.
            w.setBlock(water, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
            p.stopRiding();
            liquidMachine.discard();
        }

        // The player can install the engine with normal shift-click
        // equipment routing and cannot stack a second one.
        DrillVehicle v = TunnelCraft.VEHICLE.get().create(w, EntitySpawnReason.COMMAND);
        p.getInventory().clearContent();
        p.getInventory().setItem(9, new ItemStack(engines[0]));
        VehicleMenu menu = new VehicleMenu(100, p.getInventory(), v);
        // Menu index 168 is player inventory slot 9, the first main-inventory slot, according to
        // the extra-slot suite's index checks.
        menu.quickMoveStack(p, 168);
        check(v.engineTier() == 1, "shift click installs engine");
        p.getInventory().setItem(9, new ItemStack(engines[1]));
        menu.quickMoveStack(p, 168);
        // A second engine of another tier is refused, so it stays in player slot 9.
        check(v.engineTier() == 1 && p.getInventory().getItem(9).is(engines[1]),
                "shift click cannot stack engines");
        // An engine placed directly into a second slot must not stack bonuses.
        v.storage.setItem(3, new ItemStack(engines[2]));
        // Slot 2 holds tier 1 and slot 3 holds tier 3, yet the vehicle must report tier 3 with a
        // drive factor of 1.3. Only one engine's factor applies, not a product of both.
        check(v.engineTier() == 3
                        && Math.abs(v.engineDriveMultiplier() - 1.3) < 1.0e-9,
                "malformed double-engine inventory does not stack bonuses");
        // Clearing the simulated movement input stops the backward or forward flag left over from
        // above from leaking into later tests.
        p.setLastClientInput(Input.EMPTY);
    }
}
