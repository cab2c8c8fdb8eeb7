/*
 * Boots the game with the tunnelcraft.selfTest property set and with standin.mods taken from
 * optionalMods, which the FallingTree subclass overrides. It captures standard output during the
 * boot and expects the success line and a halted host.
 */
package de.zenlatec.tunnelcraft;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Host;
import standin.Launcher;

class SelfTestStartTest {
    /** The optional mods that count as loaded in this run. */
    String optionalMods() {
        return "";
    }

    @Test
    void theSelfTestStartRunsTheWholeSuiteAndHalts(@TempDir Path gameDir) {
        System.setProperty("tunnelcraft.selfTest", "true");
        System.setProperty("standin.mods", optionalMods());
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Output is captured only during the boot; the finally block restores the console even if
        // the boot throws.
        System.setOut(new PrintStream(printed, true));
        Host host;
        try {
            host = Launcher.boot(gameDir);
        } finally {
            System.setOut(console);
        }
        String lines = printed.toString();
        // On failure, the message is the last printed line, which reduce keeps by always taking
        // the later element.
        assertTrue(lines.contains("TUNNELCRAFT SELFTEST SUCCESS"), lines.lines().reduce((a, b) -> b).orElse(""));
        assertFalse(host.isRunning());
    }
}
