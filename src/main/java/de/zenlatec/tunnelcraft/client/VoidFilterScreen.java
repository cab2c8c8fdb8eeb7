/*
 * Shows a searchable, paged list of blocks and sends the clicked block's numeric registry id to
 * the server as a menu button action; other buttons send the toggle-all and clear codes. init
 * builds every widget, and refresh recomputes the matches from the search text and redraws the
 * visible rows. refresh keeps a copy of the menu's selection and void-all flag, and containerTick
 * calls refresh whenever the menu no longer equals that copy. refresh reads widgets that init
 * creates, so init must run first.
 */
package de.zenlatec.tunnelcraft.client;

import de.zenlatec.tunnelcraft.VoidFilterMenu;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.lwjgl.glfw.GLFW;

public final class VoidFilterScreen extends AbstractContainerScreen<VoidFilterMenu> {
    private EditBox search;
    private final List<Button> rows = new ArrayList<>();
    private List<Block> matches = List.of();
    private Set<String> lastSelection = Set.of();
    private boolean lastAll;
    /**
     * The panel starts at 620x440; init shrinks it to leave an 8px margin on each side of a small
     * window.
     */
    private int page, panelWidth = 620, panelHeight = 440, perPage;
    private Button previous, next, all, clear;

    public VoidFilterScreen(VoidFilterMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title, 620, 440);
    }
    @Override public int getImageWidth() { return panelWidth; }
    public int getImageHeight() { return panelHeight; }

    @Override
    protected void init() {
        // init recreates every widget (for example on a resize), so the old search text is read
        // here and put back into the new box below.
        String query = search == null ? "" : search.getValue();
        // Example: a 500px-wide window gives panelWidth 484.
        panelWidth = Math.min(620, width - 16);
        panelHeight = Math.min(440, height - 16);
        super.init();
        leftPos = (width - panelWidth) / 2;
        topPos = (height - panelHeight) / 2;
        // Old row buttons are dropped because this loop adds them again on every init.
        rows.clear();
        search = addRenderableWidget(new EditBox(font, leftPos + 10, topPos + 25, panelWidth - 20, 20, Component.translatable("filter.tunnelcraft.search")));
        search.setMaxLength(128);
        search.setValue(query);
        search.setHint(Component.translatable("filter.tunnelcraft.search_hint"));
        // button id -2 toggles "void all"
        all = addRenderableWidget(Button.builder(Component.empty(), ignored -> send(VoidFilterMenu.TOGGLE_ALL))
                .bounds(leftPos + 10, topPos + 49, 164, 20).build());
        all.setTooltip(Tooltip.create(Component.translatable("filter.tunnelcraft.all_hint")));

        // Example: 620x440 gives 2 columns, (440-148)/22 = 13 rows, rowWidth (600-8)/2 = 296, so
        // 26 rows per page.
        int columns = panelWidth >= 500 ? 2 : 1;
        int rowCount = Math.max(1, (panelHeight - 148) / 22);
        int rowWidth = (panelWidth - 20 - (columns - 1) * 8) / columns;
        perPage = rowCount * columns;
        for (int i = 0; i < perPage; i++) {
            int row = i;
            rows.add(addRenderableWidget(Button.builder(Component.empty(), ignored -> {
                // Each button keeps its slot number and maps it to a match through the page
                // current at click time; empty slots send nothing.
                int index = page * perPage + row;
                if (index < matches.size()) send(BuiltInRegistries.BLOCK.getId(matches.get(index)));
            }).bounds(leftPos + 10 + i % columns * (rowWidth + 8), topPos + 91 + i / columns * 22, rowWidth, 20).build()));
        }
        // These may move page out of range; refresh clamps it back.
        previous = addRenderableWidget(Button.builder(Component.literal("<"), ignored -> { page--; refresh(); }).bounds(leftPos + 10, topPos + panelHeight - 50, 30, 20).build());
        next = addRenderableWidget(Button.builder(Component.literal(">"), ignored -> { page++; refresh(); }).bounds(leftPos + panelWidth - 40, topPos + panelHeight - 50, 30, 20).build());
        // The two bottom buttons share the width, with an 8px gap between them.
        int half = (panelWidth - 28) / 2;
        // button id -1 clears the selection
        clear = addRenderableWidget(Button.builder(Component.translatable("filter.tunnelcraft.clear"), ignored -> send(-1))
                .bounds(leftPos + 10, topPos + panelHeight - 26, half, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("gui.tunnelcraft.done"), ignored -> onClose())
                .bounds(leftPos + 18 + half, topPos + panelHeight - 26, half, 20).build());
        // Set after setValue(query), so restoring the text does not reset the page; typing later
        // returns to page 0.
        search.setResponder(value -> { page = 0; refresh(); });
        refresh();
    }

    @Override public boolean keyPressed(KeyEvent event) {
        // Tab still moves focus
        if (search != null && search.isFocused() && !event.isEscape() && event.key() != GLFW.GLFW_KEY_TAB) {
            search.keyPressed(event);
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public boolean mouseScrolled(double x, double y, double dx, double dy) {
        // Only wheel movement over the row area turns pages; scrolling down (dy < 0) moves
        // forward.
        if (x >= leftPos + 10 && x < leftPos + panelWidth - 10 && y >= topPos + 91 && y < topPos + panelHeight - 50 && dy != 0) {
            page += dy < 0 ? 1 : -1;
            refresh();
            return true;
        }
        return super.mouseScrolled(x, y, dx, dy);
    }

    /**
     * Does nothing when there is no game mode to send through.
     */
    private void send(int action) { if (minecraft.gameMode != null) minecraft.gameMode.handleInventoryButtonClick(menu.containerId, action); }

    private void refresh() {
        // The copy is what containerTick compares against to spot server-side changes.
        lastSelection = Set.copyOf(menu.selected());
        lastAll = menu.voidAll();
        String query = search.getValue().toLowerCase(Locale.ROOT).trim();
        // Blocks with no item form are left out unless already selected, so selected entries can
        // still be removed. The search text must appear in the id or the lower-cased name, and an
        // empty query matches every block. Sorting by name and then id keeps blocks with the same
        // name in a fixed order.
        matches = BuiltInRegistries.BLOCK.stream().filter(block -> block != Blocks.AIR)
                .filter(block -> block.asItem() != Items.AIR || lastSelection.contains(id(block)))
                .filter(block -> id(block).contains(query) || block.getName().getString().toLowerCase(Locale.ROOT).contains(query))
                .sorted(Comparator.<Block, String>comparing(block -> block.getName().getString()).thenComparing(VoidFilterScreen::id)).toList();
        // Example: 27 matches with 26 per page allows pages 0 to 1. With no matches, (-1)/26
        // truncates to 0.
        page = Math.clamp(page, 0, Math.max(0, (matches.size() - 1) / perPage));

        all.setMessage(Component.translatable(lastAll ? "filter.tunnelcraft.all_on" : "filter.tunnelcraft.all_off"));
        clear.active = !lastAll && !lastSelection.isEmpty();
        for (int i = 0; i < perPage; i++) {
            Button button = rows.get(i);
            int index = page * perPage + i;
            button.visible = index < matches.size();
            if (!button.visible) continue;
            Block block = matches.get(index);
            boolean selected = lastSelection.contains(id(block));
            // 34px of the width is left for the checkbox prefix and the button padding.
            button.setMessage(Component.literal((selected ? "[X] " : "[ ] ") + font.plainSubstrByWidth(block.getName().getString(), button.getWidth() - 34)));
            button.setTooltip(Tooltip.create(Component.empty().append(block.getName()).append("\n").append(Component.translatable(
                    selected ? "filter.tunnelcraft.voided" : "filter.tunnelcraft.collected", id(block)))));
            // While void-all is on, single blocks cannot be toggled.
            button.active = !lastAll;
        }
        previous.active = page > 0;
        // Enabled only if matches remain past the end of this page.
        next.active = (page + 1) * perPage < matches.size();
    }

    private static String id(Block block) { return BuiltInRegistries.BLOCK.getKey(block).toString(); }

    @Override
    public void containerTick() {
        super.containerTick();
        // Polls each tick, because the selection can change without this screen's buttons.
        if (!menu.selected().equals(lastSelection) || menu.voidAll() != lastAll) refresh();
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        super.extractBackground(graphics, mouseX, mouseY, delta);
        graphics.fill(leftPos, topPos, leftPos + panelWidth, topPos + panelHeight, 0xFF242B30);
        graphics.fill(leftPos + 2, topPos + 2, leftPos + panelWidth - 2, topPos + 19, 0xFFBB8729);
        graphics.fill(leftPos + 7, topPos + 88, leftPos + panelWidth - 7, topPos + panelHeight - 54, 0xFF171D21);
    }

    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        graphics.text(font, title, 10, 6, 0xFFFFFFFF, false);
        // Reads the live selection, not the snapshot, so the count is current even before refresh
        // runs.
        graphics.text(font, Component.translatable("filter.tunnelcraft.count", menu.selected().size()), 182, 55, 0xFFEEEEEE, false);
        graphics.text(font, Component.translatable(lastAll ? "filter.tunnelcraft.rule_all" : "filter.tunnelcraft.rule"), 10, 76, lastAll ? 0xFFFFB04F : 0xFFCCCCCC, false);
        // The page count rounds up: 27 matches at 26 per page shows 2 pages.
        MutableComponent label = matches.isEmpty() ? Component.translatable("filter.tunnelcraft.empty")
                : Component.translatable("filter.tunnelcraft.page", page + 1, Math.max(1, (matches.size() + perPage - 1) / perPage));
        graphics.text(font, label, (panelWidth - font.width(label)) / 2, panelHeight - 44, 0xFFEEEEEE, false);
    }
}
