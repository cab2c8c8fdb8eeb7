/*
 * Runs an in-game self-test checking that a drill vehicle credits the driver's block-mined
 * statistic only for blocks it actually breaks. A fueled vehicle holding an iron drill mines a 3
 * by 3 stone face through repeated `mineBatch` calls. The test compares the stone, cobblestone and
 * bedrock counters before and after each step. Later steps reuse the same vehicle and the `before`
 * baseline, so the expected totals grow in order: first plus 9, then plus 10.
 */
package de.zenlatec.tunnelcraft;

import java.util.ArrayList;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stat;
import net.minecraft.stats.Stats;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

final class DevMiningStatsTest {
    static void run(MinecraftServer server, ServerPlayer p) {
        ServerLevel world = server.overworld();
        BlockPos origin = new BlockPos(320, 85, 320);
        DrillVehicle v = TunnelCraft.VEHICLE.get().create(world, EntitySpawnReason.COMMAND);
        ItemStack tool = new ItemStack(TunnelCraft.IRON.get());
        v.storage.setItem(0, tool);
        v.fuel = 10000;

        Stat<Block> stone = Stats.BLOCK_MINED.get(Blocks.STONE);
        Stat<Block> cobble = Stats.BLOCK_MINED.get(Blocks.COBBLESTONE);
        int before = p.getStats().getValue(stone);
        int dropBefore = p.getStats().getValue(cobble);
        ArrayList<BlockPos> face = new ArrayList<>();
        // Builds nine stone blocks in the x-y plane at z = 320, from x 320 to 322 and y 85 to 87,
        // all handed to the vehicle as one face.
        for (int dx = 0; dx < 3; dx++) {
            for (int dy = 0; dy < 3; dy++) {
                BlockPos b = origin.offset(dx, dy, 0);
                world.setBlockAndUpdate(b, Blocks.STONE.defaultBlockState());
                face.add(b);
            }
        }
        // A single batch must leave the stone counter unchanged, so the credit is expected only
        // when a block actually breaks, not while mining progresses.
        v.mineBatch(p, face, tool, TunnelCraft.IRON.get());
        DevSelfTest.check(p.getStats().getValue(stone) == before,
                "mining progress does not award block stats early");

        // Runs up to 15 further batches until `origin` turns to air. The counter must then rise by
        // exactly 9, and the cobblestone counter, which tracks a different block, must not move.
        for (int i = 0; i < 15 && !world.getBlockState(origin).isAir(); i++) {
            v.mineBatch(p, face, tool, TunnelCraft.IRON.get());
        }
        DevSelfTest.check(p.getStats().getValue(stone) == before + 9,
                "nine mined blocks credited exactly once to driver");
        DevSelfTest.check(p.getStats().getValue(cobble) == dropBefore,
                "mined statistic uses source block instead of drop");

        // Mining the now-empty face again must add nothing.
        v.mineBatch(p, face, tool, TunnelCraft.IRON.get());
        DevSelfTest.check(p.getStats().getValue(stone) == before + 9,
                "empty former face cannot duplicate stats");

        ItemStack filter = new ItemStack(TunnelCraft.VOID_MODULE.get());
        // A void module in storage slot 2 filtered to "minecraft:stone" must still count the
        // broken stone, taking the total to `before` + 10.
        ModuleItem.setFilters(filter, Set.of("minecraft:stone"));
        v.storage.setItem(2, filter);
        world.setBlockAndUpdate(origin, Blocks.STONE.defaultBlockState());
        DevSelfTest.finishMine(v, p, origin, tool, TunnelCraft.IRON.get());
        DevSelfTest.check(p.getStats().getValue(stone) == before + 10,
                "void-filtered blocks still count as mined");

        // With zero fuel the block must survive and the total must stay at `before` + 10. Fuel is
        // then restored for the bedrock step.
        v.fuel = 0;
        world.setBlockAndUpdate(origin, Blocks.STONE.defaultBlockState());
        DevSelfTest.finishMine(v, p, origin, tool, TunnelCraft.IRON.get());
        DevSelfTest.check(p.getStats().getValue(stone) == before + 10
                        && !world.getBlockState(origin).isAir(),
                "failed mining without fuel earns no statistic");
        v.fuel = 10000;

        // Bedrock must not be broken or counted, so its counter is compared against its own
        // baseline.
        int bedrockBefore = p.getStats().getValue(Stats.BLOCK_MINED.get(Blocks.BEDROCK));
        world.setBlockAndUpdate(origin, Blocks.BEDROCK.defaultBlockState());
        DevSelfTest.finishMine(v, p, origin, tool, TunnelCraft.IRON.get());
        DevSelfTest.check(p.getStats().getValue(Stats.BLOCK_MINED.get(Blocks.BEDROCK))
                        == bedrockBefore,
                "unbreakable blocks earn no statistic");
    }
}
