/*
 * Runs the client with LambDynamicLights counted as loaded, by setting the standin.mods property
 * before the host starts, and checks the mod's light integration. Riding a vehicle with a light
 * module lets the client report its capability, after which the server switches the vehicle to
 * dynamic lighting and one headlight behaviour appears in the behaviour manager. The report must
 * be repeated to stay valid. The behaviour follows both the light module and the dynamic lights
 * option, each checked within a few ticks.
 */
package de.zenlatec.tunnelcraft.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.zenlatec.tunnelcraft.DrillVehicle;
import de.zenlatec.tunnelcraft.TunnelCraft;

import dev.lambdaurora.lambdynlights.LambDynLights;
import dev.lambdaurora.lambdynlights.api.behavior.DynamicLightBehaviorManager;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

import standin.ClientHost;

/** The client with LambDynamicLights counted as loaded. */
class DynamicLightsClientTest {
    @TempDir
    static Path gameDir;
    static ClientHost client;
    static ServerLevel level;
    /**
     * Read once from the mod's singleton: behaviors() lists the registered light sources, and
     * lightAt reads their light at a block.
     */
    static final DynamicLightBehaviorManager MANAGER = LambDynLights.INSTANCE.behaviorManager();

    @BeforeAll
    static void start() {
        System.setProperty("standin.mods", "lambdynlights");
        client = ClientHost.start(gameDir);
        level = client.host().server().overworld();
    }

    @BeforeEach
    void dynamicLightsOnAndNoVehicles() {
        // Turned back on before each test because the last checks switch it off.
        LambDynLights.INSTANCE.config.setDynamicLightsMode(LambDynLights.DynamicLightsMode.ON);
        client.serverPlayer().stopRiding();
        level.getAllEntities().stream().filter(DrillVehicle.class::isInstance).forEach(Entity::discard);
        client.tick(2);
    }

    /** A vehicle with a light module at x, 64, z facing +z, ridden by the player (right click). */
    private static DrillVehicle ridden(int x, int z) {
        for (int dx = -3; dx <= 3; dx++)
            for (int dz = -4; dz <= 4; dz++)
                level.setBlockAndUpdate(new BlockPos(x + dx, 63, z + dz), Blocks.STONE.defaultBlockState());
        DrillVehicle vehicle = TunnelCraft.VEHICLE.get().create(level, EntitySpawnReason.COMMAND);
        vehicle.setPos(x + 0.5, 64, z + 0.5);
        vehicle.storage.setItem(DrillVehicle.LIGHT_SLOT, new ItemStack(TunnelCraft.LIGHT_MODULE.get()));
        level.addFreshEntity(vehicle);
        // Places the player 3 blocks behind the vehicle at z + 0.5, on the floor that runs from z
        // − 4 to z + 4.
        client.serverPlayer().snapTo(x + 0.5, 64, z - 2.5, 0, 0);
        client.look(0, 10);
        client.pressMouse(GLFW.GLFW_MOUSE_BUTTON_RIGHT, 0);
        client.releaseMouse(GLFW.GLFW_MOUSE_BUTTON_RIGHT, 0);
        client.tick(3);
        // Compares with the server player's vehicle, so boarding must have gone through the
        // server.
        assertSame(vehicle, client.serverPlayer().getVehicle());
        return vehicle;
    }

    @Test
    void theInitializerIsHandedInAndHeadlightsFollowALitVehicle() {
        // The first initializer the mod hands back is this mod's compat class.
        assertInstanceOf(LambLightsCompat.class, LambDynLights.initialize().getFirst());
        DrillVehicle vehicle = ridden(0, 0);
        // The client reported its capability, so the server chose dynamic lighting.
        assertTrue(vehicle.dynamicLighting());
        assertEquals(1, MANAGER.behaviors().size());
        // Light reaches z 5, ahead of the vehicle at z 0.5, while a block 8 behind and 2 higher
        // stays at 0, so the lamps shine forward.
        assertTrue(MANAGER.lightAt(new BlockPos(0, 64, 5)) > 0);
        assertEquals(0, MANAGER.lightAt(new BlockPos(0, 66, -8)));
    }

    @Test
    void theReportKeepsAliveAndHeadlightsGoWithTheModuleOrTheOption() {
        DrillVehicle vehicle = ridden(200, 0);
        // Reports older than 60 ticks lapse; the client repeats its report.
        client.tick(100);
        assertTrue(vehicle.dynamicLighting());
        // Removing the module clears the behaviour within 3 ticks, and putting it back restores
        // one.
        vehicle.storage.setItem(DrillVehicle.LIGHT_SLOT, ItemStack.EMPTY);
        client.tick(3);
        assertEquals(List.of(), MANAGER.behaviors());
        vehicle.storage.setItem(DrillVehicle.LIGHT_SLOT, new ItemStack(TunnelCraft.LIGHT_MODULE.get()));
        client.tick(3);
        assertEquals(1, MANAGER.behaviors().size());
        // Dynamic lights switched off: the client says so at once and the lamps fall back to block light.
        LambDynLights.INSTANCE.config.setDynamicLightsMode(LambDynLights.DynamicLightsMode.OFF);
        // Three ticks is far less than the 60-tick lapse, so the change comes from the client's
        // report rather than from expiry.
        client.tick(3);
        assertEquals(List.of(), MANAGER.behaviors());
        assertFalse(vehicle.dynamicLighting());
    }
}
