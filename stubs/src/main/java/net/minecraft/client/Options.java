// Stand-in for Minecraft's Options: the client's key mappings and settings, kept in <gameDir>/options.txt.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.neoforged.neoforge.client.settings.KeyModifier;

import org.lwjgl.glfw.GLFW;

public class Options {
    public final KeyMapping keyUp = new KeyMapping("key.forward", GLFW.GLFW_KEY_W, KeyMapping.Category.MOVEMENT);
    public final KeyMapping keyLeft = new KeyMapping("key.left", GLFW.GLFW_KEY_A, KeyMapping.Category.MOVEMENT);
    public final KeyMapping keyDown = new KeyMapping("key.back", GLFW.GLFW_KEY_S, KeyMapping.Category.MOVEMENT);
    public final KeyMapping keyRight = new KeyMapping("key.right", GLFW.GLFW_KEY_D, KeyMapping.Category.MOVEMENT);
    public final KeyMapping keyJump = new KeyMapping("key.jump", GLFW.GLFW_KEY_SPACE, KeyMapping.Category.MOVEMENT);
    public final KeyMapping keyShift = new KeyMapping("key.sneak", GLFW.GLFW_KEY_LEFT_SHIFT, KeyMapping.Category.MOVEMENT);
    public final KeyMapping keySprint = new KeyMapping("key.sprint", GLFW.GLFW_KEY_LEFT_CONTROL, KeyMapping.Category.MOVEMENT);
    public final KeyMapping keyInventory = new KeyMapping("key.inventory", GLFW.GLFW_KEY_E, KeyMapping.Category.INVENTORY);
    public final KeyMapping keyUse = new KeyMapping("key.use", InputConstants.Type.MOUSE, GLFW.GLFW_MOUSE_BUTTON_RIGHT, KeyMapping.Category.GAMEPLAY);
    public final KeyMapping keyTogglePerspective = new KeyMapping("key.togglePerspective", GLFW.GLFW_KEY_F5, KeyMapping.Category.MISC);
    /** Every mapping, vanilla first; RegisterKeyMappingsEvent appends the mods' mappings. */
    public KeyMapping[] keyMappings = {keyUse, keyUp, keyLeft, keyDown, keyRight, keyJump, keyShift, keySprint,
            keyInventory, keyTogglePerspective};
    /** 0 picks the largest scale that still leaves 320x240 GUI pixels. */
    private final OptionInstance<Integer> guiScale = new OptionInstance<>(0);
    public String languageCode = "en_us";
    public boolean hideGui;
    private CameraType cameraType = CameraType.FIRST_PERSON;
    private final File optionsFile;
    /** Lines for options this host does not know, written back unchanged. */
    private final Map<String, String> unknown = new LinkedHashMap<>();

    public Options(Minecraft minecraft, File gameDirectory) {
        // The minecraft argument is ignored and nothing is read here, unlike Minecraft, whose
        // constructor loads options.txt itself; callers must call load.
        optionsFile = new File(gameDirectory, "options.txt");
    }

    public OptionInstance<Integer> guiScale() {
        return guiScale;
    }

    public CameraType getCameraType() {
        return cameraType;
    }

    public void setCameraType(CameraType cameraType) {
        this.cameraType = cameraType;
    }

    /** Reads options.txt ("name:value" lines); a key line may end in ":CONTROL" etc. for its modifier. */
    public void load() {
        if (!optionsFile.exists()) return;
        List<String> lines;
        try {
            lines = Files.readAllLines(optionsFile.toPath(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // A failed read throws here, unlike Minecraft, which logs the failure and keeps the
            // settings it already has.
            throw new UncheckedIOException(e);
        }
        for (String line : lines) {
            int colon = line.indexOf(':');
            if (colon < 0) continue;
            String name = line.substring(0, colon), value = line.substring(colon + 1);
            if (!read(name, value)) unknown.put(name, value);
        }
        KeyMapping.resetMapping();
    }

    private boolean read(String name, String value) {
        switch (name) {
            case "guiScale" -> {
                try {
                    guiScale.set(Integer.parseInt(value));
                } catch (NumberFormatException e) {
                    return false;
                }
                return true;
            }
            case "lang" -> {
                languageCode = value;
                return true;
            }
            default -> {
                for (KeyMapping mapping : keyMappings) {
                    if (!name.equals("key_" + mapping.getName())) continue;
                    String[] parts = value.split(":");
                    KeyModifier modifier = KeyModifier.NONE;
                    if (parts.length > 1)
                        for (KeyModifier m : KeyModifier.values()) if (m.name().equals(parts[1])) modifier = m;
                    mapping.setKeyModifierAndCode(modifier, InputConstants.getKey(parts[0]));
                    return true;
                }
                return false;
            }
        }
    }

    public void save() {
        StringBuilder text = new StringBuilder();
        text.append("lang:").append(languageCode).append('\n');
        text.append("guiScale:").append(guiScale.get()).append('\n');
        for (KeyMapping mapping : keyMappings) {
            text.append("key_").append(mapping.getName()).append(':').append(mapping.saveString());
            if (mapping.getKeyModifier() != KeyModifier.NONE) text.append(':').append(mapping.getKeyModifier().name());
            text.append('\n');
        }
        for (Map.Entry<String, String> entry : unknown.entrySet()) {
            boolean known = false;
            for (KeyMapping mapping : keyMappings) known |= entry.getKey().equals("key_" + mapping.getName());
            if (!known) text.append(entry.getKey()).append(':').append(entry.getValue()).append('\n');
        }
        try {
            Files.createDirectories(optionsFile.toPath().toAbsolutePath().getParent());
            Files.writeString(optionsFile.toPath(), text, StandardCharsets.UTF_8);
        } catch (IOException e) {
            // A failed write throws here, unlike Minecraft, which logs the failure and carries on.
            throw new UncheckedIOException(e);
        }
    }
}
