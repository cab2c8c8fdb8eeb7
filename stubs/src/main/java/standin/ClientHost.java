// Stand-in client start: boots the game as a client and joins a local player to an integrated server, as single player does; tests drive its input and ticks.
package standin;

import com.mojang.blaze3d.platform.InputConstants;

import dev.lambdaurora.lambdynlights.LambDynLights;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.language.ClientLanguage;
import net.minecraft.locale.Language;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

import org.lwjgl.glfw.GLFW;

public final class ClientHost {
    private final Host host;
    private final Minecraft minecraft;
    private final ServerPlayer serverPlayer;
    private boolean mouseDown;
    private int mouseButton;

    private ClientHost(Host host, Minecraft minecraft, ServerPlayer serverPlayer) {
        this.host = host;
        this.minecraft = minecraft;
        this.serverPlayer = serverPlayer;
    }

    /**
     * Loads the mods for the client (the dist = CLIENT @Mod classes too), makes the Minecraft
     * client (options from options.txt, language from them) and posts RegisterKeyMappingsEvent,
     * EntityRenderersEvent.RegisterRenderers and RegisterMenuScreensEvent; then starts the
     * integrated server (configs, ServerStartedEvent) and joins player "Dev" at 0.5, 0, 0.5.
     */
    public static ClientHost start(Path gameDir) {
        ModLoader mods = ModLoader.load(Dist.CLIENT, gameDir);
        Minecraft minecraft = new Minecraft(gameDir.toFile());
        mods.postToModBuses(new RegisterKeyMappingsEvent(minecraft.options));
        minecraft.options.load();
        minecraft.getEntityRenderDispatcher().addRenderers(mods.postToModBuses(new EntityRenderersEvent.RegisterRenderers()));
        mods.postToModBuses(new RegisterMenuScreensEvent());
        LambDynLights.initialize();
        String code = minecraft.options.languageCode;
        Language.inject(ClientLanguage.loadFrom(minecraft.getResourceManager(),
                code.equals(Language.DEFAULT) ? List.of(code) : List.of(Language.DEFAULT, code), false));
        minecraft.resizeGui();
        Host host = Launcher.startServer(mods);
        ServerPlayer player = host.join("Dev", 0.5, 0, 0.5);
        NetworkRegistry.setLocalServerPlayer(() -> player);
        new ClientPacketListener(minecraft, player);
        player.inventoryMenu.sendAllDataToRemote();
        return new ClientHost(host, minecraft, player);
    }

    public Host host() {
        return host;
    }

    public Minecraft minecraft() {
        return minecraft;
    }

    public ServerPlayer serverPlayer() {
        return serverPlayer;
    }

    public LocalPlayer player() {
        return minecraft.player;
    }

    /**
     * Runs n game ticks at once: the server ticks, then the client (LambDynamicLights' behaviours
     * after the mods' tick handlers), then a frame is drawn.
     */
    public ClientHost tick(int n) {
        for (int i = 0; i < n && isRunning(); i++) {
            host.tick(1);
            minecraft.tick();
            LambDynLights.tick();
            minecraft.renderFrame(1);
        }
        return this;
    }

    /** Draws a frame now and returns what it drew. */
    public GuiGraphicsExtractor frame() {
        return minecraft.renderFrame(1);
    }

    public boolean isRunning() {
        return minecraft.isRunning() && host.isRunning();
    }

    /** Ticks at 20 per second of real time until the client stops or the server halts, then stops both. */
    public void runUntilStopped() {
        while (isRunning()) {
            long end = System.nanoTime() + MinecraftServer.TICK_MILLIS * 1_000_000L;
            tick(1);
            long wait = end - System.nanoTime();
            if (wait > 0) java.util.concurrent.locks.LockSupport.parkNanos(wait);
        }
        stop();
    }

    /** Leaves the server and halts it. */
    public void stop() {
        minecraft.stop();
        if (minecraft.getConnection() != null) minecraft.getConnection().disconnect();
        host.stop();
    }

    // ---- input, as the window would deliver it ----

    /**
     * A key goes down: with a screen open the screen takes it; in game F1 hides the HUD and the
     * key mappings on it are clicked and held.
     */
    public void pressKey(int key, int modifiers) {
        InputConstants.Key input = InputConstants.Type.KEYSYM.getOrCreate(key);
        InputConstants.setDown(input, true);
        Screen screen = minecraft.gui.screen();
        if (screen != null) {
            screen.keyPressed(new KeyEvent(key, 0, modifiers));
        } else if (key == GLFW.GLFW_KEY_F1) {
            minecraft.options.hideGui = !minecraft.options.hideGui;
        } else {
            KeyMapping.click(input);
            KeyMapping.set(input, true);
        }
    }

    public void releaseKey(int key, int modifiers) {
        InputConstants.Key input = InputConstants.Type.KEYSYM.getOrCreate(key);
        InputConstants.setDown(input, false);
        KeyMapping.set(input, false);
        Screen screen = minecraft.gui.screen();
        if (screen != null) screen.keyReleased(new KeyEvent(key, 0, modifiers));
    }

    /** Presses and releases a key (no modifier keys). */
    public void tapKey(int key) {
        pressKey(key, 0);
        releaseKey(key, 0);
    }

    /** Types text into the open screen, a character at a time. */
    public void typeText(String text) {
        Screen screen = minecraft.gui.screen();
        if (screen != null) text.codePoints().forEach(c -> screen.charTyped(new CharacterEvent(c, 0)));
    }

    /** The mouse moves to a GUI position; with a button held the open screen gets a drag. */
    public void moveMouse(double x, double y) {
        double dx = x - minecraft.getMouseX(), dy = y - minecraft.getMouseY();
        minecraft.setMousePos(x, y);
        Screen screen = minecraft.gui.screen();
        if (mouseDown && screen != null)
            screen.mouseDragged(new MouseButtonEvent(x, y, new MouseButtonInfo(mouseButton, 0)), dx, dy);
    }

    /** A mouse button goes down at the mouse position: the screen takes it, or in game the mappings on it. */
    public void pressMouse(int button, int modifiers) {
        mouseDown = true;
        mouseButton = button;
        InputConstants.Key input = InputConstants.Type.MOUSE.getOrCreate(button);
        InputConstants.setDown(input, true);
        Screen screen = minecraft.gui.screen();
        if (screen != null) {
            screen.mouseClicked(new MouseButtonEvent(minecraft.getMouseX(), minecraft.getMouseY(),
                    new MouseButtonInfo(button, modifiers)), false);
        } else {
            KeyMapping.click(input);
            KeyMapping.set(input, true);
        }
    }

    public void releaseMouse(int button, int modifiers) {
        mouseDown = false;
        InputConstants.Key input = InputConstants.Type.MOUSE.getOrCreate(button);
        InputConstants.setDown(input, false);
        KeyMapping.set(input, false);
        Screen screen = minecraft.gui.screen();
        if (screen != null)
            screen.mouseReleased(new MouseButtonEvent(minecraft.getMouseX(), minecraft.getMouseY(),
                    new MouseButtonInfo(button, modifiers)));
    }

    /** Moves the mouse to x, y and clicks the button there (left is 0). */
    public void click(double x, double y, int button) {
        moveMouse(x, y);
        pressMouse(button, 0);
        releaseMouse(button, 0);
    }

    /** Turns the wheel over the open screen at the mouse; positive is away from the user. */
    public void scroll(double amount) {
        Screen screen = minecraft.gui.screen();
        if (screen != null) screen.mouseScrolled(minecraft.getMouseX(), minecraft.getMouseY(), 0, amount);
    }

    /** The player turns to look along this yaw and pitch (sent to the server, which may limit it). */
    public void look(float yRot, float xRot) {
        minecraft.getConnection().sendRotation(yRot, xRot);
    }
}
