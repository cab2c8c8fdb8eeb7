/*
 * Boots the game with the FallingTree mod loaded and checks that when a drilling vehicle mines
 * part of an oak trunk, the rest of the trunk falls in the same tick, goes to cargo and is charged
 * wear and fuel per log. One vehicle meets the same five-log trunk three times: first a break
 * listener refuses the top log, then the cargo is full, and in both cases the trunk must stand and
 * nothing is charged. Finally the cargo is emptied and the whole trunk comes down.
 */
package de.zenlatec.tunnelcraft;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.function.Consumer;
import java.util.stream.IntStream;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.block.BreakBlockEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Host;
import standin.Launcher;

/** Issue 5, job 6: with FallingTree loaded, a trunk hit fells the whole tree. */
class FallingTreeTest {
    static {
        // Set in the static initializer so the property is in place before Launcher.boot runs in
        // @BeforeAll.
        System.setProperty("standin.mods", "fallingtree");
    }

    @TempDir
    static Path gameDir;
    static Host host;
    static ServerLevel level;

    @BeforeAll
    static void boot() {
        host = Launcher.boot(gameDir);
        level = host.server().overworld();
    }

    static boolean trunkStands(BlockPos base) {
        // True only while all five logs, base to base + 4, are still oak.
        return IntStream.range(0, 5).allMatch(y -> level.getBlockState(base.above(y)).is(Blocks.OAK_LOG));
    }

    @Test
    void aTrunkHitFellsTheWholeTreeIntoCargoChargedPerLogUnlessALogIsProtectedOrTheCargoIsFull() {
        for (BlockPos q : BlockPos.betweenClosed(-2, 64, -2, 2, 64, 6)) level.setBlockAndUpdate(q, Blocks.STONE.defaultBlockState());
        // The trunk stands at z 2, the face a vehicle at z 0.5 bores first, so its lowest three
        // logs are in the face.
        BlockPos base = new BlockPos(0, 65, 2);
        for (int y = 0; y < 5; y++) level.setBlockAndUpdate(base.above(y), Blocks.OAK_LOG.defaultBlockState());
        level.setBlockAndUpdate(base.above(5), Blocks.OAK_LEAVES.defaultBlockState());
        DrillVehicle v = TunnelCraft.VEHICLE.get().create(level, EntitySpawnReason.COMMAND);
        v.setPos(.5, 65, .5);
        level.addFreshEntity(v);
        ItemStack drill = new ItemStack(TunnelCraft.IRON.get());
        v.storage.setItem(0, drill);
        v.fuel = 1000;
        ServerPlayer p = host.join("Lumberjack", 2, 65, 0);
        p.connection.handleInteract(v, InteractionHand.MAIN_HAND, Vec3.ZERO);
        NetworkRegistry.handleServerbound(new ControlPayload(0), p);
        // Drill on and forward held; the vehicle stays in the loop for the whole test.
        p.connection.handlePlayerInput(new Input(true, false, false, false, false, false, false));

        // A protection handler refuses the top log, out of the drill's face: the tree stays whole.
        Consumer<BreakBlockEvent> deny = e -> e.setCanceled(e.getPos().equals(base.above(4)));
        NeoForge.EVENT_BUS.addListener(deny);
        host.tick(15);
        // Removed after the ticks so the later phases run without the refusal.
        NeoForge.EVENT_BUS.unregister(deny);
        assertTrue(trunkStands(base));
        // So does a cargo without room for the logs.
        for (int i = 0; i < v.cargoSlots(); i++) v.storage.setItem(DrillVehicle.EQUIPMENT + i, new ItemStack(Items.DIRT, 64));
        host.tick(15);
        assertTrue(trunkStands(base));
        assertEquals(0, drill.getDamageValue());
        // Neither refusal charged wear or fuel.
        assertEquals(1000, v.fuel);

        for (int i = 0; i < v.cargoSlots(); i++) v.storage.setItem(DrillVehicle.EQUIPMENT + i, ItemStack.EMPTY);
        // Tick one at a time, at most 30, until the base log is gone.
        for (int i = 0; i < 30 && level.getBlockState(base).is(Blocks.OAK_LOG); i++) host.tick(1);
        // The whole trunk went in the same tick as the hit logs.
        assertTrue(IntStream.range(0, 5).allMatch(y -> level.getBlockState(base.above(y)).isAir()));
        assertEquals(5, v.storage.getItem(DrillVehicle.EQUIPMENT).getCount());
        assertTrue(v.storage.getItem(DrillVehicle.EQUIPMENT).is(Items.OAK_LOG));
        assertEquals(5, drill.getDamageValue());
        // Five logs at the iron drill's fuelPerBlock each.
        assertEquals(1000 - 5 * TunnelCraft.IRON.get().settings().fuelPerBlock().get(), v.fuel);
    }
}
