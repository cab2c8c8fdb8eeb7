// Stand-in for Minecraft's AbstractContainerScreen: a screen showing a menu's slots and the hovered item's tooltip, sending slot clicks to the server.
package net.minecraft.client.gui.screens.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.ItemSlotMouseAction;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
    protected final T menu;
    protected int imageWidth;
    protected int imageHeight;
    protected int leftPos;
    protected int topPos;
    protected int inventoryLabelY;
    /** The slot under the mouse in the last frame, or null. */
    protected Slot hoveredSlot;
    /** True while a mouse drag spreads the carried stack over several slots. */
    protected boolean isQuickCrafting;
    private final List<Slot> quickCraftSlots = new ArrayList<>();
    private int quickCraftButton;

    public AbstractContainerScreen(T menu, Inventory inventory, Component title, int imageWidth, int imageHeight) {
        super(title);
        this.menu = menu;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
    }

    public T getMenu() {
        return menu;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public int getLeftPos() {
        return leftPos;
    }

    public int getTopPos() {
        return topPos;
    }

    /** Centres the image; the host registers no slot mouse actions of its own. */
    @Override
    protected void init() {
        leftPos = (width - imageWidth) / 2;
        topPos = (height - imageHeight) / 2;
    }

    /**
     * Empty here, so an added action is never consulted; Minecraft keeps it and uses it when
     * matching slots are scrolled over or left.
     */
    protected void addItemSlotMouseAction(ItemSlotMouseAction action) {
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        extractContents(graphics, mouseX, mouseY, partialTick);
        ItemStack carried = menu.getCarried();
        if (!carried.isEmpty()) {
            graphics.item(carried, mouseX - 8, mouseY - 8);
            graphics.itemDecorations(font, carried, mouseX - 8, mouseY - 8);
        } else if (hoveredSlot != null && hoveredSlot.hasItem()) {
            // The flag is always NORMAL; Minecraft uses ADVANCED when advanced tooltips are
            // switched on.
            graphics.tooltip(font, hoveredSlot.getItem().getTooltipLines(Item.TooltipContext.of(minecraft.level),
                    minecraft.player, TooltipFlag.NORMAL), mouseX, mouseY);
        }
    }

    /** Widgets, then (relative to the image) labels and slots; finds the hovered slot. */
    public void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        graphics.pose().pushMatrix();
        graphics.pose().translate(leftPos, topPos);
        extractLabels(graphics, mouseX, mouseY);
        hoveredSlot = getHoveredSlot(mouseX, mouseY);
        extractSlots(graphics, mouseX, mouseY);
        graphics.pose().popMatrix();
    }

    /** The screen's own labels; the mod's screens draw theirs. */
    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
    }

    protected void extractSlots(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        for (Slot slot : menu.slots) if (slot.isActive()) extractSlot(graphics, slot, mouseX, mouseY);
    }

    /** The slot's stack and its count at the slot's position (relative to the image). */
    protected void extractSlot(GuiGraphicsExtractor graphics, Slot slot, int mouseX, int mouseY) {
        ItemStack stack = slot.getItem();
        graphics.item(stack, slot.x, slot.y);
        graphics.itemDecorations(font, stack, slot.x, slot.y);
    }

    /** Whether the mouse (in screen coordinates) is over the box at x, y relative to the image. */
    protected boolean isHovering(int x, int y, int width, int height, double mouseX, double mouseY) {
        double relX = mouseX - leftPos, relY = mouseY - topPos;
        return relX >= x && relX < x + width && relY >= y && relY < y + height;
    }

    private Slot getHoveredSlot(double mouseX, double mouseY) {
        for (Slot slot : menu.slots)
            if (slot.isActive() && isHovering(slot.x, slot.y, 16, 16, mouseX, mouseY)) return slot;
        return null;
    }

    protected boolean hasClickedOutside(double mouseX, double mouseY, int left, int top) {
        return mouseX < left || mouseY < top || mouseX >= left + imageWidth || mouseY >= top + imageHeight;
    }

    /**
     * Widgets first. On a slot: shift-click moves the stack, a click with a carried stack and the
     * button held starts spreading it over the slots dragged across, other clicks pick up or place.
     */
    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (super.mouseClicked(event, doubleClick)) return true;
        Slot slot = getHoveredSlot(event.x(), event.y());
        // Nothing is sent for a click outside the image; Minecraft sends it with slot -999, which
        // drops the carried stack.
        if (slot == null) return !hasClickedOutside(event.x(), event.y(), leftPos, topPos);
        if (event.button() != 0 && event.button() != 1) return true;
        if (event.hasShiftDown()) {
            slotClicked(slot, slot.index, event.button(), ContainerInput.QUICK_MOVE);
        } else if (!menu.getCarried().isEmpty()) {
            isQuickCrafting = true;
            quickCraftButton = event.button();
            quickCraftSlots.clear();
            quickCraftSlots.add(slot);
        } else {
            slotClicked(slot, slot.index, event.button(), ContainerInput.PICKUP);
        }
        return true;
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        if (isQuickCrafting) {
            Slot slot = getHoveredSlot(event.x(), event.y());
            if (slot != null && !quickCraftSlots.contains(slot) && slot.mayPlace(menu.getCarried())) quickCraftSlots.add(slot);
            return true;
        }
        return super.mouseDragged(event, dragX, dragY);
    }

    /**
     * Ends a spread: on one slot it is a plain click; over several, the left button places the
     * carried count divided by the number of slots on each (at least one) and the right button one.
     */
    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        if (!isQuickCrafting || event.button() != quickCraftButton) return super.mouseReleased(event);
        isQuickCrafting = false;
        List<Slot> targets = List.copyOf(quickCraftSlots);
        quickCraftSlots.clear();
        if (targets.size() == 1) {
            slotClicked(targets.getFirst(), targets.getFirst().index, quickCraftButton, ContainerInput.PICKUP);
            return true;
        }
        // Sent as repeated one-item right clicks, not Minecraft's quick-craft clicks. For example,
        // 10 carried over 3 slots places 3 on each and leaves 1 carried.
        int each = quickCraftButton == 1 ? 1 : Math.max(1, menu.getCarried().getCount() / targets.size());
        for (Slot slot : targets)
            for (int i = 0; i < each && !menu.getCarried().isEmpty(); i++)
                slotClicked(slot, slot.index, 1, ContainerInput.PICKUP);
        return true;
    }

    /** Sends the click to the server's copy of the menu. */
    protected void slotClicked(Slot slot, int slotId, int button, ContainerInput input) {
        minecraft.gameMode.handleContainerInput(menu.containerId, slotId, button, input, minecraft.player);
    }

    /** The inventory key closes the screen, like Escape. */
    @Override
    public boolean keyPressed(KeyEvent event) {
        if (super.keyPressed(event)) return true;
        if (minecraft.options.keyInventory.matches(event)) {
            onClose();
            return true;
        }
        return false;
    }

    @Override
    public void tick() {
        if (minecraft.player != null && minecraft.player.isAlive() && !minecraft.player.isRemoved()) containerTick();
        else if (minecraft.player != null) minecraft.player.closeContainer();
    }

    public void containerTick() {
    }

    @Override
    public void onClose() {
        if (minecraft.player != null) minecraft.player.closeContainer();
        super.onClose();
    }

    @Override
    public void removed() {
        if (minecraft.player != null) menu.removed(minecraft.player);
    }
}
