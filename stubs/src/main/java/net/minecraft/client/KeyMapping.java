// Stand-in for Minecraft's KeyMapping: a named, rebindable key (with NeoForge's modifier) counting its clicks.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.client.settings.KeyModifier;

public class KeyMapping {
    private static final Map<String, KeyMapping> ALL = new LinkedHashMap<>();
    /** Mappings by their current key; rebuilt by resetMapping after a rebinding. */
    private static final Map<InputConstants.Key, List<KeyMapping>> MAP = new HashMap<>();

    private final String name;
    private final InputConstants.Key defaultKey;
    private final Category category;
    private InputConstants.Key key;
    private KeyModifier keyModifier = KeyModifier.NONE;
    private boolean isDown;
    private int clickCount;

    public KeyMapping(String name, int keyCode, Category category) {
        this(name, InputConstants.Type.KEYSYM, keyCode, category);
    }

    public KeyMapping(String name, InputConstants.Type type, int keyCode, Category category) {
        this.name = name;
        this.defaultKey = type.getOrCreate(keyCode);
        this.key = defaultKey;
        this.category = category;
        ALL.put(name, this);
        MAP.computeIfAbsent(key, k -> new ArrayList<>()).add(this);
    }

    /** A press of this key: each mapping on it whose modifier is held counts one click. */
    public static void click(InputConstants.Key key) {
        for (KeyMapping mapping : MAP.getOrDefault(key, List.of()))
            if (mapping.keyModifier.isActive()) mapping.clickCount++;
    }

    /** The key went down or up: mappings on it are down while it is held with their modifier. */
    public static void set(InputConstants.Key key, boolean down) {
        for (KeyMapping mapping : MAP.getOrDefault(key, List.of()))
            mapping.setDown(down && mapping.keyModifier.isActive());
    }

    public static void releaseAll() {
        // This only clears the down state. Minecraft's release also zeroes the pending clicks, so
        // clicks counted before a screen opens are still consumed here.
        for (KeyMapping mapping : ALL.values()) mapping.setDown(false);
    }

    /** Rebuilds the key lookup from every mapping's current key. */
    public static void resetMapping() {
        MAP.clear();
        for (KeyMapping mapping : ALL.values())
            MAP.computeIfAbsent(mapping.key, k -> new ArrayList<>()).add(mapping);
    }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public boolean isDown() {
        return isDown;
    }

    public void setDown(boolean down) {
        isDown = down;
    }

    public String getName() {
        return name;
    }

    public Category getCategory() {
        return category;
    }

    public InputConstants.Key getKey() {
        return key;
    }

    public InputConstants.Key getDefaultKey() {
        return defaultKey;
    }

    public void setKey(InputConstants.Key key) {
        this.key = key;
    }

    public KeyModifier getKeyModifier() {
        return keyModifier;
    }

    public void setKeyModifierAndCode(KeyModifier modifier, InputConstants.Key key) {
        this.keyModifier = modifier;
        this.key = key;
    }

    public void setToDefault() {
        setKeyModifierAndCode(KeyModifier.NONE, defaultKey);
    }

    public boolean isDefault() {
        return key.equals(defaultKey) && keyModifier == KeyModifier.NONE;
    }

    public boolean isUnbound() {
        return key.equals(InputConstants.UNKNOWN);
    }

    /** Bound to the same key with the same modifier, so one press triggers both. */
    public boolean same(KeyMapping other) {
        return key.equals(other.key) && keyModifier == other.keyModifier;
    }

    /** Whether a key event is this mapping's key (with its modifier held). */
    public boolean matches(KeyEvent event) {
        return !isUnbound() && InputConstants.getKey(event).equals(key) && keyModifier.isActive();
    }

    /** The key as shown on a binding button: "B", "Ctrl + K", "Button 5". */
    public Component getTranslatedKeyMessage() {
        Component plain = key.getDisplayName();
        return switch (keyModifier) {
            case NONE -> plain;
            case CONTROL -> Component.literal("Ctrl + ").append(plain);
            case SHIFT -> Component.literal("Shift + ").append(plain);
            case ALT -> Component.literal("Alt + ").append(plain);
        };
    }

    /** The key as written to options.txt. */
    public String saveString() {
        return key.getName();
    }

    /** A group of mappings in the controls screen. */
    public record Category(Identifier id) {
        public static final Category MOVEMENT = new Category(Identifier.withDefaultNamespace("movement"));
        public static final Category GAMEPLAY = new Category(Identifier.withDefaultNamespace("gameplay"));
        public static final Category INVENTORY = new Category(Identifier.withDefaultNamespace("inventory"));
        public static final Category MISC = new Category(Identifier.withDefaultNamespace("misc"));
    }
}
