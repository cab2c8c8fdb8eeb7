/*
 * Client screen where the player rebinds each entry of TunnelClient.KEYS and sets the engine and
 * drill volume percentages kept in ClientSettings. init builds the widgets and then calls
 * refreshKeys, which redraws each binding label, its conflict tooltip and whether its reset button
 * is enabled. Clicking a binding button stores that mapping in selected; the next key press,
 * modifier release or mouse click is sent to bind, which writes the mapping, clears the capture
 * and rebuilds the key lookup. removed saves both the mod config and the game options. selfTest
 * drives a screen obtained from the registered factory and restores the first binding and both
 * volumes afterwards.
 */
package de.zenlatec.tunnelcraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.io.IOException;
import java.nio.file.Files;

import net.minecraft.ChatFormatting;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.options.controls.KeyBindsScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.client.settings.KeyModifier;
import net.neoforged.neoforge.common.ModConfigSpec;
import org.lwjgl.glfw.GLFW;

public final class TunnelConfigScreen extends Screen {
    private final Screen parent;
    /**
     * Both arrays have four slots, while init fills them per KEYS entry and refreshKeys indexes
     * KEYS by the array length, so KEYS must have exactly four entries.
     */
    private final Button[] bindings = new Button[4];
    private final Button[] resets = new Button[4];
    /**
     * Mapping that is waiting for its new input, or null when no capture is running; the input
     * handlers below check it to decide between capturing and normal handling.
     */
    private KeyMapping selected;
    /**
     * Modifier key pressed during the current capture, or UNKNOWN when none is pending.
     */
    private InputConstants.Key modifier = InputConstants.UNKNOWN;
    private VolumeSlider engine;
    private VolumeSlider drill;
    /**
     * Panel geometry is computed in init and reused by extractRenderState, so labels line up with
     * the widgets.
     */
    private int left;
    private int top;
    private int panelWidth;

    public TunnelConfigScreen(Screen parent) {
        super(text("title"));
        this.parent = parent;
    }

    private static Component text(String key) {
        return Component.translatable("config.tunnelcraft." + key);
    }

    @Override
    protected void init() {
        // Clearing the capture state here means a rebuilt screen never starts with a half-finished
        // capture.
        selected = null;
        modifier = InputConstants.UNKNOWN;
        // For example, width 320 gives panelWidth 296 and left 12, and width 640 gives 380 and
        // 130; 232 spans the content down to the footer buttons, which end at top+230, and top
        // never goes below 4.
        panelWidth = Math.min(380, width - 24);
        left = (width - panelWidth) / 2;
        top = Math.max(4, (height - 232) / 2);
        // Rows sit at top+40, +62, +84 and +106, so the last row ends at top+126, above the audio
        // heading at top+132.
        int y = top + 40;
        for (int index = 0; index < TunnelClient.KEYS.length; index++, y += 22) {
            final int row = index;
            final KeyMapping key = TunnelClient.KEYS[row];
            // The 96-px binding button ends 54 px before the right edge and the 50-px reset button
            // starts 50 px before it, which leaves a 4-px gap.
            bindings[row] = addRenderableWidget(Button.builder(Component.empty(), button -> {
                selected = key;
                modifier = InputConstants.UNKNOWN;
                refreshKeys();
            }).bounds(left + panelWidth - 150, y, 96, 20).build());
            resets[row] = addRenderableWidget(Button.builder(Component.translatable("gui.tunnelcraft.reset"), button -> {
                key.setToDefault();
                key.setKey(key.getDefaultKey());
                // Rebuilds the static key-to-mapping table so the restored key is effective
                // immediately, then refreshKeys updates the label and disables this reset button.
                KeyMapping.resetMapping();
                refreshKeys();
            }).bounds(left + panelWidth - 50, y, 50, 20).build());
        }

        engine = addRenderableWidget(new VolumeSlider(left, top + 146, panelWidth, "engine", ClientSettings.ENGINE_VOLUME));
        drill = addRenderableWidget(new VolumeSlider(left, top + 170, panelWidth, "drill", ClientSettings.DRILL_VOLUME));

        // Three buttons plus two 4-px gaps fill the panel, e.g. panelWidth 296 gives a third of
        // 96, and 3*96+8 = 296.
        int third = (panelWidth - 8) / 3;
        addRenderableWidget(Button.builder(text("movement"), button -> minecraft.gui.setScreen(
                new KeyBindsScreen(this, minecraft.options))).bounds(left, top + 210, third, 20)
                .tooltip(Tooltip.create(text("movement_hint"))).build());
        addRenderableWidget(Button.builder(text("reset_audio"), button -> {
            // setPercent goes through the slider's setValue, so the stored config value changes
            // just as it would from dragging.
            engine.setPercent(50);
            drill.setPercent(50);
        }).bounds(left + third + 4, top + 210, third, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("gui.tunnelcraft.done"), button -> onClose())
                .bounds(left + 2 * (third + 4), top + 210, third, 20).build());
        refreshKeys();
    }

    /**
     * The row being captured shows a yellow prompt; any other bound key is compared with every
     * game key mapping via same(), and each clash turns the label red and lists the other mappings
     * in the tooltip.
     */
    private void refreshKeys() {
        for (int i = 0; i < bindings.length; i++) {
            KeyMapping key = TunnelClient.KEYS[i];
            MutableComponent display = key.getTranslatedKeyMessage().copy();
            Component tooltip = text("binding_hint");
            if (selected == key) {
                display = Component.literal("> ").append(text("press_key")).append(" <")
                        .withStyle(ChatFormatting.YELLOW);
            } else if (!key.isUnbound()) {
                MutableComponent conflicts = Component.empty();
                boolean conflict = false;
                for (KeyMapping other : minecraft.options.keyMappings) {
                    // Skips the mapping itself and any mapping that does not share this key.
                    if (other == key || !key.same(other)) {
                        continue;
                    }
                    // A comma goes before every name except the first, e.g. "A, B".
                    if (conflict) {
                        conflicts.append(", ");
                    }
                    conflicts.append(Component.translatable(other.getName()));
                    conflict = true;
                }
                if (conflict) {
                    display.withStyle(ChatFormatting.RED);
                    tooltip = Component.translatable("config.tunnelcraft.conflict", conflicts);
                }
            }
            bindings[i].setMessage(display);
            bindings[i].setTooltip(Tooltip.create(tooltip));
            // The reset button is enabled only while the binding differs from its default.
            resets[i].active = !key.isDefault();
        }
    }

    /**
     * Requires selected to be non-null, which every caller checks first; setDown(false) keeps the
     * key that ended the capture from counting as held, and resetMapping makes the new binding
     * effective.
     */
    private void bind(InputConstants.Key key, KeyModifier keyModifier) {
        selected.setKeyModifierAndCode(keyModifier, key);
        selected.setKey(key);
        selected.setDown(false);
        selected = null;
        modifier = InputConstants.UNKNOWN;
        KeyMapping.resetMapping();
        refreshKeys();
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (selected == null) {
            return super.keyPressed(event);
        }
        if (event.isEscape()) {
            selected = null;
            modifier = InputConstants.UNKNOWN;
            refreshKeys();
            return true;
        }
        InputConstants.Key key = InputConstants.getKey(event);
        if (KeyModifier.isKeyCodeModifier(key)) {
            modifier = key;
            return true;
        }
        bind(key, KeyModifier.getKeyModifier(modifier));
        return true;
    }

    @Override
    public boolean keyReleased(KeyEvent event) {
        if (selected != null && InputConstants.getKey(event).equals(modifier)) {
            bind(modifier, KeyModifier.NONE);
            return true;
        }
        return super.keyReleased(event);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (selected == null) {
            return super.mouseClicked(event, doubleClick);
        }
        bind(InputConstants.Type.MOUSE.getOrCreate(event.button()), KeyModifier.getKeyModifier(modifier));
        return true;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        g.centeredText(font, title, width / 2, top + 4, 0xFFFFCC66);
        g.text(font, text("keys"), left, top + 26, 0xFFFFFFFF);
        for (int i = 0; i < TunnelClient.KEYS.length; i++) {
            String name = Component.translatable(TunnelClient.KEYS[i].getName()).getString();
            name = font.plainSubstrByWidth(name, panelWidth - 158);
            g.text(font, name, left, top + 46 + i * 22, 0xFFFFFFFF);
        }
        g.text(font, text("audio"), left, top + 132, 0xFFFFFFFF);
        g.centeredText(font, text("baseline"), width / 2, top + 196, 0xFFAAAAAA);
        super.extractRenderState(g, mouseX, mouseY, partialTick);
    }

    @Override
    public void onClose() {
        minecraft.gui.setScreen(parent);
    }

    @Override
    public void removed() {
        ClientSettings.SPEC.save();
        minecraft.options.save();
    }

    /**
     * Maps the stored integer percent 0–100 to the slider's 0.0–1.0 value and writes back on every
     * change; label is the translation key suffix, e.g. a setting of 75 starts at 0.75 and shows
     * 75.
     */
    static final class VolumeSlider extends AbstractSliderButton {
        final String label;
        final ModConfigSpec.IntValue setting;

        VolumeSlider(int x, int y, int width, String label, ModConfigSpec.IntValue setting) {
            super(x, y, width, 20, Component.empty(), setting.get() / 100.0);
            this.label = label;
            this.setting = setting;
            updateMessage();
        }

        void setPercent(int percent) {
            setValue(percent / 100.0);
        }

        @Override
        protected void updateMessage() {
            setMessage(Component.translatable("config.tunnelcraft." + label, Math.round(value * 100)));
        }

        @Override
        protected void applyValue() {
            // Rounding maps a slider value of 0.333 to 33.
            setting.set((int) Math.round(value * 100));
        }
    }

    /**
     * Snapshots the first binding and both volumes, runs checks that throw IllegalStateException
     * at the first failure, and restores and saves the snapshot in finally, even after a failure.
     */
    static void selfTest() {
        Minecraft mc = Minecraft.getInstance();
        KeyMapping key = TunnelClient.KEYS[0];
        InputConstants.Key original = key.getKey();
        KeyModifier originalModifier = key.getKeyModifier();
        int engineBefore = ClientSettings.ENGINE_VOLUME.get();
        int drillBefore = ClientSettings.DRILL_VOLUME.get();
        try {
            ModContainer container = ModList.get().getModContainerById("tunnelcraft").orElseThrow();
            IConfigScreenFactory factory = container
                    .getCustomExtension(IConfigScreenFactory.class).orElseThrow();
            // Passes a null parent; the cast fails if the registered factory builds another screen
            // type.
            TunnelConfigScreen screen = (TunnelConfigScreen) factory.createScreen(container, null);

            // Each size rebuilds the layout, and any widget reaching past an edge fails the check;
            // 320×240 is where panelWidth is 296.
            for (int[] size : new int[][] {{320, 240}, {427, 300}, {640, 360}}) {
                screen.init(size[0], size[1]);
                for (GuiEventListener child : screen.children()) {
                    if (child instanceof AbstractWidget widget && (widget.getX() < 0 || widget.getY() < 0
                            || widget.getRight() > size[0] || widget.getBottom() > size[1])) {
                        throw new IllegalStateException("Config layout outside screen");
                    }
                }
            }

            for (int value : new int[] {0, 50, 100}) {
                screen.engine.setPercent(value);
                screen.drill.setPercent(100 - value);
                // The expected gain is percent/50, so 50 maps to 1.0 and 100 to 2.0, with engine
                // read as soundGain(false) and drill as soundGain(true).
                if (Math.abs(ClientSettings.soundGain(false) - value / 50.0F) > 1.0E-6
                        || Math.abs(ClientSettings.soundGain(true) - (100 - value) / 50.0F) > 1.0E-6) {
                    throw new IllegalStateException("Independent volume scaling");
                }
            }
            // Setting selected directly stands for clicking the binding button.
            screen.selected = key;
            screen.keyPressed(new KeyEvent(GLFW.GLFW_KEY_E, 0, 0));
            if (key.getKey().getValue() != GLFW.GLFW_KEY_E || screen.selected != null) {
                throw new IllegalStateException("E closed config instead of binding");
            }
            screen.selected = key;
            screen.keyPressed(new KeyEvent(GLFW.GLFW_KEY_ESCAPE, 0, 0));
            if (!key.getKey().equals(InputConstants.Type.KEYSYM.getOrCreate(GLFW.GLFW_KEY_E))) {
                throw new IllegalStateException("Escape changed binding");
            }
            screen.selected = key;
            // The Ctrl press is only stored as the modifier; the following K event carries the
            // Control modifier flag and triggers bind with CONTROL.
            screen.keyPressed(new KeyEvent(GLFW.GLFW_KEY_LEFT_CONTROL, 0, 0));
            screen.keyPressed(new KeyEvent(GLFW.GLFW_KEY_K, 0, GLFW.GLFW_MOD_CONTROL));
            if (key.getKeyModifier() != KeyModifier.CONTROL
                    || key.getKey().getValue() != GLFW.GLFW_KEY_K) {
                throw new IllegalStateException("Modifier binding");
            }
            screen.selected = key;
            screen.mouseClicked(new MouseButtonEvent(10, 10, new MouseButtonInfo(GLFW.GLFW_MOUSE_BUTTON_5, 0)), false);
            if (!key.getKey().equals(InputConstants.Type.MOUSE.getOrCreate(GLFW.GLFW_MOUSE_BUTTON_5))) {
                throw new IllegalStateException("Mouse binding");
            }
            screen.engine.setPercent(17);
            screen.drill.setPercent(83);
            // removed writes both files; the checks then look for the exact TOML lines and for the
            // options entry key_<name>:<saveString>.
            screen.removed();
            try {
                String config = Files.readString(mc.gameDirectory.toPath().resolve(
                        "config/tunnelcraft-client.toml"));
                String options = Files.readString(mc.gameDirectory.toPath().resolve("options.txt"));
                if (!config.contains("engineVolume = 17") || !config.contains("drillVolume = 83")
                        || !options.contains("key_" + key.getName() + ":" + key.saveString())) {
                    throw new IllegalStateException("Settings not saved to disk");
                }
            } catch (IOException exception) {
                throw new IllegalStateException(exception);
            }
            System.out.println("TUNNELCRAFT CONFIG SAVE PASS: independent volumes and assigned mouse key saved on leaving");
            System.out.println("TUNNELCRAFT CONFIG PASS: registered factory, small/large layouts, independent 0/50/100 volumes, E, escape, modifier and mouse binding");
        } finally {
            // Restores and re-saves both files, so the test values do not stay on disk.
            key.setKeyModifierAndCode(originalModifier, original);
            key.setKey(original);
            KeyMapping.resetMapping();
            ClientSettings.ENGINE_VOLUME.set(engineBefore);
            ClientSettings.DRILL_VOLUME.set(drillBefore);
            ClientSettings.SPEC.save();
            mc.options.save();
        }
    }
}
