// Stand-in for Minecraft's Minecraft: the client — options, GUI, font, resources, sounds, the client level and local player, ticks and frames.
package net.minecraft.client;

import java.io.File;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

public class Minecraft {
    /** How far the player reaches entities and blocks. */
    private static final double ENTITY_REACH = 3;
    /**
     * Both reaches are fixed here. Minecraft reads them from the player's interaction-range
     * attributes, which creative mode raises.
     */
    private static final double BLOCK_REACH = 4.5;
    private static volatile Minecraft instance;

    public final File gameDirectory;
    public final Options options;
    public final Font font = new Font();
    public final Gui gui;
    public final GameRenderer gameRenderer;
    public ClientLevel level;
    public LocalPlayer player;
    public MultiPlayerGameMode gameMode;
    private ClientPacketListener connection;
    private final ResourceManager resourceManager = new ResourceManager("assets");
    private final SoundManager soundManager = new SoundManager();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    /** The window's size in pixels; the GUI works in pixels divided by the GUI scale. */
    private int windowWidth = 854;
    private int windowHeight = 480;
    private int guiScale = 1;
    private volatile boolean running = true;
    /** Where the mouse is, in GUI pixels. */
    private double mouseX;
    private double mouseY;

    public Minecraft(File gameDirectory) {
        instance = this;
        this.gameDirectory = gameDirectory;
        this.options = new Options(this, gameDirectory);
        this.gui = new Gui(this);
        this.gameRenderer = new GameRenderer(this);
        resizeGui();
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        return entityRenderDispatcher;
    }

    /** The connection to the server while in a world, else null. */
    public ClientPacketListener getConnection() {
        return connection;
    }

    /** Host: joins (a connection) or leaves (null) a server. */
    public void setConnection(ClientPacketListener connection) {
        this.connection = connection;
    }

    /** Asks the client to close; the host's loop ends after the current tick. */
    public void stop() {
        running = false;
    }

    public boolean isRunning() {
        return running;
    }

    public int getWindowWidth() {
        return windowWidth;
    }

    public int getWindowHeight() {
        return windowHeight;
    }

    /**
     * Works out the GUI scale (the chosen one, at most the largest that leaves 320x240 GUI
     * pixels; option 0 takes that largest) and lays the open screen out again.
     */
    public void resizeGui() {
        int largest = 1;
        while (windowWidth / (largest + 1) >= 320 && windowHeight / (largest + 1) >= 240) largest++;
        int chosen = options.guiScale().get();
        guiScale = chosen <= 0 ? largest : Math.min(chosen, largest);
        if (gui.screen() != null) gui.screen().resize(getGuiWidth(), getGuiHeight());
    }

    /** Host: the mouse moved to this GUI position. */
    public void setMousePos(double x, double y) {
        mouseX = x;
        mouseY = y;
    }

    public double getMouseX() {
        return mouseX;
    }

    public double getMouseY() {
        return mouseY;
    }

    public int getGuiScale() {
        return guiScale;
    }

    public int getGuiWidth() {
        return (windowWidth + guiScale - 1) / guiScale;
    }

    public int getGuiHeight() {
        return (windowHeight + guiScale - 1) / guiScale;
    }

    /**
     * One client tick: takes what the server sent, ticks the screen and the client level, handles
     * the key mappings, reports input to the server, ticks sounds, then posts ClientTickEvent.Post.
     */
    public void tick() {
        if (connection != null) connection.receive();
        gui.tick();
        if (level != null) level.tickEntities();
        handleKeybinds();
        if (connection != null) connection.sendInput();
        soundManager.tick();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    private void handleKeybinds() {
        while (options.keyTogglePerspective.consumeClick()) options.setCameraType(options.getCameraType().cycle());
        while (options.keyUse.consumeClick()) if (gui.screen() == null && gameMode != null) startUseItem();
    }

    /**
     * A right-click: on the entity looked at (if it does not take it) and then on the block looked
     * at, else the item in hand is used in the air.
     */
    private void startUseItem() {
        // Entities are tried even when a block is in front of them. Minecraft uses only whichever
        // of block or entity the ray meets first, and it tries the off hand after the main hand
        // passes.
        Entity target = pickEntity();
        if (target != null) {
            Vec3 at = player.getEyePosition().add(player.getLookAngle().scale(player.getEyePosition()
                    .distanceTo(target.position()))).subtract(target.position());
            if (gameMode.interact(player, target, InteractionHand.MAIN_HAND, at) != InteractionResult.PASS) return;
        }
        Vec3 eyes = player.getEyePosition();
        BlockHitResult block = level.clip(new ClipContext(eyes, eyes.add(player.getLookAngle().scale(BLOCK_REACH)),
                ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
        if (block.getType() == HitResult.Type.BLOCK
                && gameMode.useItemOn(player, InteractionHand.MAIN_HAND, block) != InteractionResult.PASS) return;
        gameMode.useItem(player, InteractionHand.MAIN_HAND);
    }

    /** The nearest entity the view ray meets within reach, not the player or what it rides; or null. */
    private Entity pickEntity() {
        Vec3 from = player.getEyePosition(), to = from.add(player.getLookAngle().scale(ENTITY_REACH));
        Entity nearest = null;
        double best = Double.MAX_VALUE;
        for (Entity entity : level.getAllEntities()) {
            if (entity == player || entity == player.getVehicle() || !entity.isPickable()) continue;
            // The box is used as it is. Minecraft first grows it by the entity's pick radius.
            double t = rayHit(entity.getBoundingBox(), from, to);
            if (t >= 0 && t < best) {
                best = t;
                nearest = entity;
            }
        }
        return nearest;
    }

    /** Where (0..1 along from-to) the segment enters the box, or -1 when it misses. */
    private static double rayHit(AABB box, Vec3 from, Vec3 to) {
        double[] start = {from.x, from.y, from.z}, step = {to.x - from.x, to.y - from.y, to.z - from.z};
        double[] min = {box.minX, box.minY, box.minZ}, max = {box.maxX, box.maxY, box.maxZ};
        double near = 0, far = 1;
        for (int i = 0; i < 3; i++) {
            if (step[i] == 0) {
                if (start[i] < min[i] || start[i] > max[i]) return -1;
                continue;
            }
            double a = (min[i] - start[i]) / step[i], b = (max[i] - start[i]) / step[i];
            near = Math.max(near, Math.min(a, b));
            far = Math.min(far, Math.max(a, b));
            if (near > far) return -1;
        }
        return near;
    }

    /** One frame: the world's entities are recorded by the entity render dispatcher, the GUI into the main render target. */
    public GuiGraphicsExtractor renderFrame(float partialTick) {
        return gameRenderer.render(partialTick);
    }
}
