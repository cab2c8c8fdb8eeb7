// Stand-in for Minecraft's GameRenderer: draws (records) a frame — the world's entities from the camera, then the HUD and the open screen.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.common.NeoForge;

public class GameRenderer {
    /** How far a third person camera stays from the eyes. */
    private static final double THIRD_PERSON_DISTANCE = 4;
    private final Minecraft minecraft;
    private final RenderTarget mainRenderTarget = new RenderTarget();

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public RenderTarget mainRenderTarget() {
        return mainRenderTarget;
    }

    /** The camera at the player's eyes, or 4 blocks behind / in front of them in third person. */
    public CameraRenderState camera(float partialTick) {
        // partialTick goes unused here. Minecraft interpolates the camera between ticks and pulls
        // a third-person camera in when blocks are in the way.
        CameraRenderState camera = new CameraRenderState();
        var player = minecraft.player;
        Vec3 eyes = player.getEyePosition();
        camera.yRot = player.getYRot();
        camera.xRot = player.getXRot();
        CameraType type = minecraft.options.getCameraType();
        if (type == CameraType.THIRD_PERSON_BACK) {
            camera.pos = eyes.subtract(camera.forward().scale(THIRD_PERSON_DISTANCE));
        } else if (type == CameraType.THIRD_PERSON_FRONT) {
            camera.pos = eyes.add(camera.forward().scale(THIRD_PERSON_DISTANCE));
            camera.yRot += 180;
            camera.xRot = -camera.xRot;
        } else {
            camera.pos = eyes;
        }
        return camera;
    }

    /**
     * One frame: in a world, the entities in view are submitted and the HUD drawn, then
     * RenderGuiEvent.Post is posted; an open screen is drawn over that (background, then
     * contents). The GUI is kept in the main render target and returned; the entity render
     * dispatcher keeps the world's submissions.
     */
    public GuiGraphicsExtractor render(float partialTick) {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(minecraft.getGuiWidth(), minecraft.getGuiHeight());
        int mouseX = (int) minecraft.getMouseX(), mouseY = (int) minecraft.getMouseY();
        if (minecraft.level != null && minecraft.player != null) {
            minecraft.getEntityRenderDispatcher().renderFrame(minecraft.level.entitiesForRendering(),
                    camera(partialTick), partialTick);
            minecraft.gui.extractHud(graphics, partialTick);
            NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(graphics, partialTick));
        }
        Screen screen = minecraft.gui.screen();
        if (screen != null) {
            screen.extractBackground(graphics, mouseX, mouseY, partialTick);
            screen.extractRenderState(graphics, mouseX, mouseY, partialTick);
        }
        mainRenderTarget.setFrame(minecraft.getWindowWidth(), minecraft.getWindowHeight(), minecraft.getGuiScale(), graphics);
        return graphics;
    }
}
