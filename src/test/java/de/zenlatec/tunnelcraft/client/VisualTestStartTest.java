/*
 * Starts the whole client in its visual-test mode with two extra mods through the Launcher,
 * captures everything it prints, and checks that each expected "TUNNELCRAFT ... PASS" line
 * appears, that no save failure is printed, and that every expected screenshot is an 854 by 480
 * image.
 */
package de.zenlatec.tunnelcraft.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Launcher;

/** The visual-test start with LambDynamicLights and Inventory Profiles Next loaded, as the README gives it. */
class VisualTestStartTest {
    @Test
    void theVisualTestStartRunsEveryClientCheckWritesTheScreenshotsAndStops(@TempDir Path gameDir) throws Throwable {
        System.setProperty("tunnelcraft.visualTest", "true");
        System.setProperty("standin.mods", "inventoryprofilesnext,lambdynlights");
        System.setProperty("standin.gameDir", gameDir.toString());
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush is on, so lines printed just before the client stops are already in the buffer
        // when it is read.
        System.setOut(new PrintStream(printed, true));
        try {
            // Returns once the client has stopped.
            Launcher.main(new String[]{"client"});
        } finally {
            // Restores the console even when the launch throws, so later output is not lost in the
            // buffer.
            System.setOut(console);
        }
        String lines = printed.toString();
        for (String pass : List.of("VOID GUI PASS: en_us 320x240", "VOID GUI PASS: fr_fr 1280x720", "LANGUAGE PASS: de_de", "AUDIO PASS",
                "CONFIG PASS", "HUD PASS", "LDL PASS", "SLOT HIT PASS", "HIGHLIGHT PASS: width 640", "LAYOUT PASS: width 640",
                "IPN MIXIN PASS", "IPN SWIPE MAPPING PASS", "IPN SCROLL PASS"))
            assertTrue(lines.contains("TUNNELCRAFT " + pass), pass);
        // The whole output is the message, so the save error can be read in context.
        assertFalse(lines.contains("Couldn't save"), lines);
        List<String> shots = new ArrayList<>(List.of("vehicle-menu", "vehicle-rear", "tunnelcraft-config", "vehicle-hud",
                "large-drill-iron", "large-drill-diamond", "large-drill-netherite"));
        // Three languages times three screens adds 9 names to the 7 above, for 16 screenshots.
        for (String language : List.of("en_us", "de_de", "fr_fr"))
            for (String screen : List.of("vehicle", "config", "filter")) shots.add("language-" + language + "-" + screen);
        for (String shot : shots) {
            // A PNG of the window's size.
            BufferedImage image = ImageIO.read(gameDir.resolve("screenshots/" + shot + ".png").toFile());
            // Comparing the width and height as one list shows both numbers when either is wrong.
            assertEquals(List.of(854, 480), List.of(image.getWidth(), image.getHeight()), shot);
        }
    }
}
