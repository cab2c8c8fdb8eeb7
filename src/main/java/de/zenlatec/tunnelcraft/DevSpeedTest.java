/*
 * Mines one stone block 30 times with each of the iron, diamond and netherite drills through
 * mineBatch, counting calls as ticks, and compares the sum with the duration derived from the
 * drill's configured ticks per block and speed multiplier. It then checks that wear and fuel are
 * still charged once per block despite the speed-up. A final vehicle compares travel speed with
 * drilling off and on against the configured speed.
 */
package de.zenlatec.tunnelcraft;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;

/** Dev-Server-Prüfung für beschleunigte Blöcke mit Normalpreis-Wear aller Drillstufen. */
final class DevSpeedTest {
    /** Baut je Drillstufe 30 Blöcke ab; die Tick-Summe darf wegen Rundung um bis zu einen Tick abweichen. */
    static void run(MinecraftServer server, ServerPlayer player) {
        ServerLevel level = server.overworld();
        BlockPos pos = new BlockPos(96, 85, 96);
        for (DrillItem drill : new DrillItem[] {
            TunnelCraft.IRON.get(),
            TunnelCraft.DIAMOND.get(),
            TunnelCraft.NETHERITE.get()
        }) {
            // A fresh vehicle per drill keeps fuel and progress from the previous tier out of the
            // totals.
            DrillVehicle vehicle = TunnelCraft.VEHICLE.get().create(level, EntitySpawnReason.COMMAND);
            ItemStack tool = new ItemStack(drill);
            vehicle.storage.setItem(0, tool);
            vehicle.fuel = 10_000;
            int total = 0;
            for (int face = 0; face < 30; face++) {
                level.setBlockAndUpdate(pos, Blocks.STONE.defaultBlockState());
                int ticks = 0;
                // The 100-call cap ends a stuck face; the check after the loop turns it into a
                // failure.
                while (!level.getBlockState(pos).isAir() && ticks < 100) {
                    vehicle.mineBatch(player, List.of(pos), tool, drill);
                    ticks++;
                }
                if (!level.getBlockState(pos).isAir()) throw new AssertionError("speed test failed to mine");
                total += ticks;
            }
            // Ticks per block is ticksPerBlock / speedMultiplier, at least 1; with 10 and 4 that
            // is 2.5, so 75 are expected and totals 74 to 76 pass.
            double expected = 30.0D
                * Math.max(1.0D, drill.settings().ticksPerBlock().get()
                    / drill.settings().speedMultiplier().get().doubleValue());
            DevSelfTest.check(Math.abs(total - expected) < 1.00001D,
                "30 faces match configured accelerated duration: " + drill + " ticks=" + total);
            // Expects one damage point and one fuelPerBlock charge per block.
            DevSelfTest.check(tool.getDamageValue() == 30
                    && vehicle.fuel == 10_000 - 30 * drill.settings().fuelPerBlock().get(),
                "acceleration preserves per-block wear and fuel: " + drill);
        }
        DrillVehicle vehicle = TunnelCraft.VEHICLE.get().create(level, EntitySpawnReason.COMMAND);
        // With drilling off the speed must be 1.5 times the configured value.
        DevSelfTest.check(Math.abs(vehicle.travelSpeed() - TunnelConfig.SPEED.get() * 1.5D) < 1.0e-8D,
            "drill off travel speed is 50 percent faster");
        player.startRiding(vehicle, true, false);
        // Action 0 is expected to switch drilling on, bringing speed back to the configured value.
        vehicle.action(player, 0);
        DevSelfTest.check(vehicle.drilling()
                && Math.abs(vehicle.travelSpeed() - TunnelConfig.SPEED.get()) < 1.0e-8D,
            "drill on keeps original travel speed including reverse");
        player.stopRiding();
    }
}
