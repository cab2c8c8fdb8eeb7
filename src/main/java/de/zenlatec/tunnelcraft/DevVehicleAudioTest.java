/*
 * Drives a ridden drill vehicle through single ticks and checks the bit flags returned by
 * workSound(), reporting under an "audio" prefix. Each step changes one condition before ticking:
 * the DRILLING flag, the tool in storage slot 0, an open vehicle menu, the rider's client input, a
 * stone wall, or dismounting. The order of steps therefore matters. Dirty entity data is also
 * copied to a second vehicle that is never spawned, to show that the sound state is synchronized.
 */
package de.zenlatec.tunnelcraft;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

final class DevVehicleAudioTest {
    static void check(boolean ok, String name) {
        DevSelfTest.check(ok, "audio: " + name);
    }

    static void run(MinecraftServer server, ServerPlayer p) {
        ServerLevel w = server.overworld();
        p.stopRiding();
        // Resets the open menu and the rider input so that state left by earlier tests cannot
        // affect the flags.
        p.containerMenu = p.inventoryMenu;
        p.setLastClientInput(Input.EMPTY);
        BlockPos base = new BlockPos(800, 100, 800);
        // Loads the chunk at this fixed test location before any blocks are placed.
        w.getChunkAt(base);
        // Clear the test area, leaving a stone floor below it.
        for (BlockPos q : BlockPos.betweenClosed(base.offset(-5, -1, -5), base.offset(5, 4, 8)))
            w.setBlock(q, q.getY() == 99 ? Blocks.STONE.defaultBlockState() : Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        DrillVehicle v = TunnelCraft.VEHICLE.get().create(w, EntitySpawnReason.COMMAND);
        v.setPos(800.5, 100, 800.5);
        w.addFreshEntity(v);
        v.storage.setItem(0, new ItemStack(TunnelCraft.IRON.get()));
        v.fuel = 10_000;
        p.startRiding(v, true, false);
        v.tick();
        check(v.workSound() == 0, "parked drill off is quiet");
        v.getEntityData().set(DrillVehicle.DRILLING, true);
        v.tick();
        check(v.workSound() == DrillVehicle.SOUND_DRILL, "switch on with no movement starts rotation sound");
        DrillVehicle observer = TunnelCraft.VEHICLE.get().create(w, EntitySpawnReason.COMMAND);
        // packDirty carries only entries changed since the last pack, which here includes DRILLING
        // and the sound state.
        observer.getEntityData().assignValues(v.getEntityData().packDirty());
        check(observer.workSound() == DrillVehicle.SOUND_DRILL, "rotation sound state synchronized to observer");

        v.storage.setItem(0, ItemStack.EMPTY);
        v.tick();
        check(v.workSound() == 0, "missing drill has no rotation sound");
        v.storage.setItem(0, new ItemStack(TunnelCraft.IRON.get()));
        v.tick(); // Re-establish the baseline used by menu and movement checks.
        p.containerMenu = new VehicleMenu(199, p.getInventory(), v);
        v.tick();
        check(v.workSound() == 0, "vehicle menu pauses audio");
        p.containerMenu = p.inventoryMenu;
        v.tick();
        check(v.workSound() == DrillVehicle.SOUND_DRILL, "closing menu resumes rotation");

        v.getEntityData().set(DrillVehicle.DRILLING, false);
        // Presses forward, the first Input flag, so the vehicle moves with the drill off.
        p.setLastClientInput(new Input(true, false, false, false, false, false, false));
        v.tick();
        check(v.workSound() == DrillVehicle.SOUND_ENGINE, "drive with drill off is engine only");
        v.getEntityData().set(DrillVehicle.DRILLING, true);
        v.tick();
        // Masking with 3 requires both low bits, drill and engine, to be set together.
        check((v.workSound() & 3) == 3, "moving with drill on plays both");

        // Put a stone wall in front of the vehicle.
        v.setPos(800.5, 100.0, 800.5);
        // The wall spans x 799 to 801, y 100 to 102 at z 802, about one and a half blocks ahead of
        // the vehicle at z 800.5.
        for (BlockPos q : BlockPos.betweenClosed(799, 100, 802, 801, 102, 802))
            w.setBlock(q, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        boolean cut = false;
        // The cutting flag only needs to appear on some tick, so it is ORed across 15 ticks
        // instead of being read once.
        for (int i = 0; i < 15; i++) {
            v.tick();
            cut |= (v.workSound() & DrillVehicle.SOUND_CUTTING) != 0;
        }
        check(cut, "real block contact emits cutting flag");
        p.stopRiding();
        v.tick();
        check(v.workSound() == 0, "dismount stops all sound flags");
        // Clears the input and removes the vehicle so later tests start from a neutral state.
        p.setLastClientInput(Input.EMPTY);
        v.discard();
    }
}
