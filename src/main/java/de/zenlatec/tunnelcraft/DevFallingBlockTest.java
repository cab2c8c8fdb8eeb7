/*
 * Drills out a stone support under each of four gravity blocks and checks two things: removing it
 * schedules a tick for the block above, and running that tick turns the block into a falling
 * entity. The four blocks are sand, red sand, gravel and white concrete powder. A final case
 * drills the stone under a torch and expects the torch to go too. One vehicle with an iron drill
 * and plenty of fuel handles every case, with each test column 3 blocks further along X from a
 * fixed base.
 */
package de.zenlatec.tunnelcraft;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.ticks.LevelChunkTicks;

/**
 * Runtime coverage for mechanically initiated gravity blocks.
 */
final class DevFallingBlockTest {
    static void run(MinecraftServer server, ServerPlayer p) {
        ServerLevel w = server.overworld();
        BlockPos base = new BlockPos(240, 90, 240);
        w.getChunkAt(base);
        DrillVehicle v = TunnelCraft.VEHICLE.get().create(w, EntitySpawnReason.COMMAND);
        v.setPos(240.5, 90, 240.5);
        w.addFreshEntity(v);
        ItemStack tool = new ItemStack(TunnelCraft.IRON.get());
        v.storage.setItem(0, tool);
        v.fuel = 100000;

        int offset = 0;
        for (Block falling : List.of(Blocks.SAND, Blocks.RED_SAND, Blocks.GRAVEL,
                BuiltInRegistries.BLOCK.getValue(Identifier.withDefaultNamespace("white_concrete_powder")))) {
            BlockPos support = base.offset(offset, 0, 0);
            // The 3-block spacing keeps each column and its falling entity apart from the next
            // one.
            offset += 3;
            w.getChunkAt(support);
            BlockPos above = support.above();
            w.setBlock(support, Blocks.STONE.defaultBlockState(), Block.UPDATE_CLIENTS);
            w.setBlock(above, falling.defaultBlockState(), Block.UPDATE_CLIENTS);
            // Unpack and clear any pending ticks so the gravity block starts
            // out settled before drilling.
            ((LevelChunkTicks) w.getChunkAt(above).getBlockTicks()).unpack(w.getGameTime());
            w.getBlockTicks().clearArea(new BoundingBox(above));
            DevSelfTest.check(!w.getBlockTicks().hasScheduledTick(above, falling),
                    "settled falling block has no pending placement tick: " + falling);
            // The first mineBatch call comes before the status check, so the text being checked is
            // the text shown while drilling.
            v.mineBatch(p, List.of(support), tool, TunnelCraft.IRON.get());
            // The drilling status text must not show a percentage.
            DevSelfTest.check(!v.debugStatus().contains("%"), "drilling status has no percentage");
            // Up to twenty more calls finish off the support. This cap keeps a stuck drill from
            // looping forever.
            for (int i = 0; i < 20 && !w.getBlockState(support).isAir(); i++) {
                v.mineBatch(p, List.of(support), tool, TunnelCraft.IRON.get());
            }
            // Removing the support must schedule a tick for the block above.
            DevSelfTest.check(w.getBlockState(support).isAir()
                    && w.getBlockTicks().hasScheduledTick(above, falling),
                    "drilling schedules unsupported block to fall: " + falling);
            // The block tick is run by hand rather than by waiting, so the check sees the result
            // straight away.
            w.getBlockState(above).tick(w, above, w.getRandom());
            List<FallingBlockEntity> entities = w.getEntitiesOfClass(
                    FallingBlockEntity.class, new AABB(above).inflate(1.0));
            DevSelfTest.check(w.getBlockState(above).isAir() && !entities.isEmpty(),
                    "vanilla tick starts falling entity: " + falling);
            // Discarding the spawned entities keeps them from landing on later test columns.
            for (FallingBlockEntity entity : entities) entity.discard();
        }

        // A support-dependent block above the drilled block must also be
        // updated, without a player-only block update.
        BlockPos support = base.offset(0, 0, 4);
        BlockPos torch = support.above();
        w.setBlock(support, Blocks.STONE.defaultBlockState(), Block.UPDATE_CLIENTS);
        w.setBlock(torch, Blocks.TORCH.defaultBlockState(), Block.UPDATE_CLIENTS);
        // The torch column sits 4 blocks along Z, away from the four gravity-block columns.
        for (int i = 0; i < 20 && !w.getBlockState(support).isAir(); i++) {
            v.mineBatch(p, List.of(support), tool, TunnelCraft.IRON.get());
        }
        DevSelfTest.check(w.getBlockState(torch).isAir(),
                "support-dependent torch also updates after drilling");
        // The shared vehicle is discarded once all five cases have run.
        v.discard();
    }
}
