/*
 * Plays looping engine and drill sounds for drill vehicles on the client. update keeps a pair of
 * loops per vehicle: it starts or restarts them while the vehicle reports a work sound, and stops
 * and drops them when the vehicle is removed or is in another level. Each loop's tick follows the
 * vehicle's position and fades its volume through an Envelope toward a level read from the
 * vehicle's sound bits, scaled by a client setting. selfTest checks the envelope's levels and
 * fades and that both audio files exist.
 */
package de.zenlatec.tunnelcraft.client;

import de.zenlatec.tunnelcraft.DrillVehicle;
import de.zenlatec.tunnelcraft.TunnelCraft;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;

/**
 * Each instance is either the engine loop or the drill loop of one vehicle, chosen by the drill
 * flag.
 */
final class VehicleSound extends AbstractTickableSoundInstance {
    private final DrillVehicle vehicle;
    private final boolean drill;
    private final Envelope envelope;

    VehicleSound(DrillVehicle vehicle, boolean drill) {
        super(drill ? TunnelCraft.DRILL_SOUND.get() : TunnelCraft.ENGINE_SOUND.get(), SoundSource.BLOCKS, SoundInstance.createUnseededRandom());
        this.vehicle = vehicle; this.drill = drill; this.envelope = new Envelope(drill);
        // Starts at volume zero so that the envelope fades it in.
        looping = true; delay = 0; volume = 0; pitch = 1;
        x = vehicle.getX(); y = vehicle.getY(); z = vehicle.getZ();
    }

    /**
     * Lets the manager start the loop while its volume is still zero.
     */
    @Override public boolean canStartSilent() { return true; }
    @Override public boolean canPlaySound() { return !vehicle.isSilent(); }
    @Override public void tick() {
        // Stops the loop once the vehicle is gone or the client's level is no longer the
        // vehicle's.
        if (vehicle.isRemoved() || Minecraft.getInstance().level != vehicle.level()) { stop(); return; }
        x = vehicle.getX(); y = vehicle.getY(); z = vehicle.getZ();
        // When ticking is frozen or the vehicle is silent, state 0 is used, so the volume fades to
        // zero instead of holding.
        int state = vehicle.level().tickRateManager().runsNormally() && !vehicle.isSilent() ? vehicle.workSound() : 0;
        volume = envelope.tick(state) * ClientSettings.soundGain(drill); pitch = drill ? 0.8F : 1F;
    }

    // Fades the loop volume towards its target level; bit 1 means engine running, bit 2 means drill spinning.
    static final class Envelope {
        final boolean drill;
        float volume;
        Envelope(boolean drill) { this.drill = drill; }
        float tick(int state) {
            boolean spinning = (state & DrillVehicle.SOUND_DRILL) != 0;
            // Only the drill or engine bit matters; other bits, such as cutting, leave the target
            // unchanged.
            float target = drill ? spinning ? .22F : 0 : (state & DrillVehicle.SOUND_ENGINE) != 0 ? .35F : 0;
            // Each tick rises at most 0.12 for the drill or 0.06 for the engine, and falls at most
            // 0.05. The engine reaches 0.35 after six ticks (0.30 plus a 0.05 step), and the drill
            // reaches 0.22 after two.
            volume += Math.clamp(target - volume, -.05F, drill ? .12F : .06F);
            return volume;
        }
    }

    /**
     * Throws IllegalStateException on the first failed check and prints a pass line otherwise.
     */
    static void selfTest() {
        Envelope engine = new Envelope(false), drill = new Envelope(true);
        for (int i = 0; i < 20; i++) { engine.tick(DrillVehicle.SOUND_ENGINE); drill.tick(DrillVehicle.SOUND_DRILL); }
        if (Math.abs(engine.volume - .35F) > 1.0e-5 || Math.abs(drill.volume - .22F) > 1.0e-5)
            throw new IllegalStateException("Engine / spinning drill levels");
        for (int i = 0; i < 40; i++) {
            int cutting = i % 2 == 0 ? DrillVehicle.SOUND_CUTTING : 0;
            drill.tick(DrillVehicle.SOUND_DRILL | cutting); engine.tick(DrillVehicle.SOUND_ENGINE | cutting);
            if (Math.abs(drill.volume - .22F) > 1.0e-5 || Math.abs(engine.volume - .35F) > 1.0e-5)
                throw new IllegalStateException("Block contact changed steady sound volume");
        }
        for (int i = 0; i < 20; i++) { engine.tick(0); drill.tick(0); }
        // An exact zero is expected: once the volume is within 0.05 of zero, the step equals minus
        // the volume.
        if (engine.volume != 0 || drill.volume != 0) throw new IllegalStateException("Sound failed to fade out");
        for (String file : new String[]{"vehicle_engine", "vehicle_drill"})
            if (Minecraft.getInstance().getResourceManager().getResource(TunnelCraft.id("sounds/" + file + ".ogg")).isEmpty())
                throw new IllegalStateException("Missing vehicle audio: " + file);
        System.out.println("TUNNELCRAFT AUDIO PASS: engine and drill levels unchanged by alternating block contact, fade to silence, both resources");
    }

    /**
     * Holds the engine and drill loops for each vehicle in that order.
     */
    private static final Map<DrillVehicle, VehicleSound[]> LOOPS = new HashMap<>();
    static void update(Minecraft mc) {
        SoundManager manager = mc.getSoundManager();
        // Entries for gone or off-level vehicles have both loops stopped before removal.
        LOOPS.entrySet().removeIf(entry -> {
            if (entry.getKey().isRemoved() || entry.getKey().level() != mc.level) {
                for (VehicleSound sound : entry.getValue()) manager.stop(sound);
                return true;
            }
            return false;
        });
        if (mc.level == null) return;
        for (Entity entity : mc.level.entitiesForRendering()) {
            // Loops are created or restarted only while the vehicle reports a work sound. Loops
            // already in the map keep ticking afterwards and fade out.
            if (entity instanceof DrillVehicle vehicle && vehicle.workSound() > 0) {
                VehicleSound[] sounds = LOOPS.computeIfAbsent(vehicle, v -> new VehicleSound[]{new VehicleSound(v, false), new VehicleSound(v, true)});
                for (VehicleSound sound : sounds) if (!manager.isActive(sound)) manager.play(sound);
            }
        }
    }
}
