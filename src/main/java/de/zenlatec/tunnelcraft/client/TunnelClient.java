/*
 * Client entry point that registers the client config and its screen, the key bindings, the
 * vehicle renderer and two menu screens, and then drives per-tick client work. Each client tick
 * runs the preview, sound and dynamic-light updates, switches the camera when the player mounts or
 * leaves a drill vehicle, and turns key presses into control packets.
 */
package de.zenlatec.tunnelcraft.client;

import de.zenlatec.tunnelcraft.ControlPayload;
import de.zenlatec.tunnelcraft.DrillVehicle;
import de.zenlatec.tunnelcraft.TunnelCraft;

import net.minecraft.client.CameraType;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.neoforged.neoforge.common.NeoForge;

import org.lwjgl.glfw.GLFW;

@Mod(value = "tunnelcraft", dist = Dist.CLIENT)
public final class TunnelClient {
    private boolean wasRidingDrill;

    private void updateVehicleCamera(Minecraft client) {
        boolean riding = client.level != null && client.player != null && client.player.isAlive()
                && client.player.getVehicle() instanceof DrillVehicle;
        // Acts only when the riding state changes, so a camera the player picks while riding is
        // left alone. Mounting switches to the third-person back view; dismounting, dying or
        // losing the level switches back to first person.
        if (riding == wasRidingDrill) return;
        client.options.setCameraType(riding ? CameraType.THIRD_PERSON_BACK : CameraType.FIRST_PERSON);
        wasRidingDrill = riding;
    }
    private static final KeyMapping.Category CATEGORY =
            new KeyMapping.Category(TunnelCraft.id("controls"));

    /**
     * Each key's array position is the control code sent in ControlPayload, so reordering the keys
     * changes what the server receives: 0 is drill, 1 up, 2 down and 3 inventory.
     */
    static final KeyMapping[] KEYS = {
            new KeyMapping("key.tunnelcraft.drill", GLFW.GLFW_KEY_B, CATEGORY),
            new KeyMapping("key.tunnelcraft.up", GLFW.GLFW_KEY_R, CATEGORY),
            new KeyMapping("key.tunnelcraft.down", GLFW.GLFW_KEY_F, CATEGORY),
            new KeyMapping("key.tunnelcraft.inventory", GLFW.GLFW_KEY_G, CATEGORY)
    };

    public TunnelClient(IEventBus modBus, ModContainer container) {
        container.registerConfig(ModConfig.Type.CLIENT, ClientSettings.SPEC);
        container.registerExtensionPoint(IConfigScreenFactory.class,
                (IConfigScreenFactory) (mod, parent) -> new TunnelConfigScreen(parent));
        modBus.addListener((RegisterKeyMappingsEvent event) -> {
            event.registerCategory(CATEGORY);
            for (KeyMapping key : KEYS) event.register(key);
        });
        modBus.addListener((EntityRenderersEvent.RegisterRenderers event) ->
                event.registerEntityRenderer(TunnelCraft.VEHICLE.get(), VehicleRenderer::new));
        modBus.addListener((RegisterMenuScreensEvent event) ->
                event.register(TunnelCraft.MENU.get(), VehicleScreen::new));
        modBus.addListener((RegisterMenuScreensEvent event) ->
                event.register(TunnelCraft.FILTER_MENU.get(), VoidFilterScreen::new));
        NeoForge.EVENT_BUS.addListener((RenderGuiEvent.Post event) -> VehicleHud.render(event.getGuiGraphics()));
        NeoForge.EVENT_BUS.addListener((ClientTickEvent.Post event) -> {
            Minecraft client = Minecraft.getInstance();
            DevVehiclePreview.tick(client);
            VehicleSound.update(client);
            // This also runs the LambDynamicLights bridge's tick through the update hook, once
            // that bridge has initialized.
            DynamicLightClient.tick(client);
            updateVehicleCamera(client);
            for (int index = 0; index < KEYS.length; index++) {
                // Every queued click is drained each tick; presses made while a screen is open or
                // while not riding a drill vehicle are thrown away, not held for later.
                while (KEYS[index].consumeClick()) {
                    if (client.gui.screen() == null && client.player != null
                            && client.player.getVehicle() instanceof DrillVehicle) {
                        ClientPacketDistributor.sendToServer(new ControlPayload(index));
                    }
                }
            }
        });
    }
}
