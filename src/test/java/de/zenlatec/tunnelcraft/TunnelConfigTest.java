/*
 * Loads the server config spec into a file that does not exist yet, so the spec writes it with its
 * sections, defaults and comments. The file is then read back with night-config and checked key by
 * key. Afterwards the spec's per-drill and per-engine entries are checked to return the same
 * defaults.
 */
package de.zenlatec.tunnelcraft;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TunnelConfigTest {
    @Test
    void sectionsAndDefaultsAreWrittenAndRead(@TempDir Path dir) {
        Path file = dir.resolve("tunnelcraft-server.toml");
        // The load creates the missing file in the temporary directory and fills it with default
        // values before it is reread below.
        TunnelConfig.SPEC.load(file);
        try (var written = CommentedFileConfig.of(file)) {
            written.load();
            assertEquals(54, written.<Integer>get("vehicle.baseSlots"));
            assertEquals(1.5, written.<Double>get("vehicle.idleSpeedMultiplier"));
            assertEquals(List.of(), written.get("vehicle.extraFuels"));
            assertEquals(46830, written.<Integer>get("large_diamond.durability"));
            assertEquals(1.35, written.<Double>get("engine3.fuelMultiplier"));
            assertTrue(written.getComment("vehicle.driveFuel").contains("Burn ticks"));
        }
        assertEquals(8, TunnelConfig.DRILLS.get("iron").ticksPerBlock().get());
        assertEquals(3, TunnelConfig.DRILLS.get("netherite").miningLevel().get());
        assertEquals(1.2, TunnelConfig.ENGINES.get(2).bore().get());
    }
}
