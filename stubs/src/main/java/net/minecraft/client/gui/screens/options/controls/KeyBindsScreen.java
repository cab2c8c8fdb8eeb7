// Stand-in for Minecraft's KeyBindsScreen: lists every key mapping by category; click a row's button, then press the new key.
package net.minecraft.client.gui.screens.options.controls;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Options;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.settings.KeyModifier;

public class KeyBindsScreen extends Screen {
    private static final int ROW = 22;
    private final Screen lastScreen;
    private final Options options;
    private final List<KeyMapping> rows = new ArrayList<>();
    private final List<Button> buttons = new ArrayList<>();
    /** The mapping waiting for its new key, or null. */
    private KeyMapping selected;
    private int scroll;

    public KeyBindsScreen(Screen lastScreen, Options options) {
        super(Component.translatable("controls.keybinds.title"));
        this.lastScreen = lastScreen;
        this.options = options;
    }

    @Override
    protected void init() {
        rows.clear();
        buttons.clear();
        List<KeyMapping.Category> order = new ArrayList<>();
        for (KeyMapping mapping : options.keyMappings)
            if (!order.contains(mapping.getCategory())) order.add(mapping.getCategory());
        for (KeyMapping.Category category : order)
            for (KeyMapping mapping : options.keyMappings) if (mapping.getCategory().equals(category)) rows.add(mapping);
        for (KeyMapping mapping : rows) {
            // Each row gets only this key button; Minecraft's screen also gives each row a reset
            // button and marks keys bound more than once, which this stub does not.
            buttons.add(addRenderableWidget(Button.builder(Component.empty(), button -> selected = mapping)
                    .bounds(width / 2 + 10, 0, 100, 20).build()));
        }
        // The only bottom button is Done; Minecraft's screen also has a Reset Keys button beside
        // it.
        addRenderableWidget(Button.builder(Component.translatable("gui.done"), button -> onClose())
                .bounds(width / 2 - 100, height - 26, 200, 20).build());
        layout();
    }

    private int visibleRows() {
        return Math.max(1, (height - 64) / ROW);
    }

    /** Places the row buttons for the scroll position; rows scrolled out are hidden. */
    private void layout() {
        scroll = Math.clamp(scroll, 0, Math.max(0, rows.size() - visibleRows()));
        for (int i = 0; i < rows.size(); i++) {
            Button button = buttons.get(i);
            int row = i - scroll;
            button.visible = row >= 0 && row < visibleRows();
            button.setY(32 + row * ROW);
            KeyMapping mapping = rows.get(i);
            button.setMessage(mapping == selected ? Component.literal("> ").append(mapping.getTranslatedKeyMessage()).append(" <")
                    : mapping.getTranslatedKeyMessage());
        }
    }

    private void bind(InputConstants.Key key) {
        selected.setKeyModifierAndCode(KeyModifier.NONE, key);
        selected = null;
        KeyMapping.resetMapping();
        layout();
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (selected == null) return super.keyPressed(event);
        bind(event.isEscape() ? InputConstants.UNKNOWN : InputConstants.getKey(event));
        return true;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (selected == null) {
            boolean taken = super.mouseClicked(event, doubleClick);
            layout();
            return taken;
        }
        bind(InputConstants.Type.MOUSE.getOrCreate(event.button()));
        return true;
    }

    @Override
    public boolean mouseScrolled(double x, double y, double scrollX, double scrollY) {
        scroll += scrollY > 0 ? -1 : scrollY < 0 ? 1 : 0;
        layout();
        return true;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.centeredText(font, title, width / 2, 12, 0xFFFFFFFF);
        for (int i = 0; i < rows.size(); i++) {
            int row = i - scroll;
            if (row < 0 || row >= visibleRows()) continue;
            // Rows are sorted by category, but no category headings are drawn, unlike Minecraft,
            // which shows a heading above each category.
            graphics.text(font, Component.translatable(rows.get(i).getName()), width / 2 - 150, 38 + row * ROW, 0xFFFFFFFF);
        }
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void onClose() {
        minecraft.gui.setScreen(lastScreen);
    }

    @Override
    public void removed() {
        options.save();
    }
}
