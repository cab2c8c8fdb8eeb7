/*
 * Draws and drives the vehicle's container screen, whose panel is 300 to 400 px wide depending on
 * window width. The menu lays slots out at fixed positions; displayX and displayY map each slot to
 * where it is drawn, and hovering, highlighting, slot drawing and overlay helpers all go through
 * that mapping. Cargo rows scroll by mouse wheel or by dragging a thumb, and each row change ends
 * hover on the slot under the cursor. A button toggles drop collection on the server, and a
 * preview of the vehicle is built from the light and drill head slots.
 */
package de.zenlatec.tunnelcraft.client;

import de.zenlatec.tunnelcraft.DrillItem;
import de.zenlatec.tunnelcraft.TunnelCraft;
import de.zenlatec.tunnelcraft.VehicleMenu;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.ItemSlotMouseAction;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.anti_ad.mc.ipn.api.IPNButton;
import org.anti_ad.mc.ipn.api.IPNGuiHint;
import org.anti_ad.mc.ipn.api.IPNGuiHints;
import org.joml.Quaternionf;
import org.joml.Vector3f;

@IPNGuiHints({
        @IPNGuiHint(button = IPNButton.SORT, horizontalOffset = 208),
        @IPNGuiHint(button = IPNButton.SORT_COLUMNS, horizontalOffset = 208),
        @IPNGuiHint(button = IPNButton.SORT_ROWS, horizontalOffset = 208),
        @IPNGuiHint(button = IPNButton.MOVE_TO_PLAYER, horizontalOffset = 208),
        @IPNGuiHint(button = IPNButton.MOVE_TO_CONTAINER, horizontalOffset = 208),
        @IPNGuiHint(button = IPNButton.SORT_PLAYER, horizontalOffset = 208),
        @IPNGuiHint(button = IPNButton.SORT_COLUMNS_PLAYER, horizontalOffset = 208),
        @IPNGuiHint(button = IPNButton.SORT_ROWS_PLAYER, horizontalOffset = 208)
})
public class VehicleScreen extends AbstractContainerScreen<VehicleMenu> {
    // Bar coordinates are relative to the panel's top-left corner; the bar is 90 px tall and 10 px
    // wide.
    private static final int BAR_X = 175, BAR_Y = 38, BAR_HEIGHT = 90, BAR_WIDTH = 10;
    // Local copy of every registered slot mouse action, so that the screen can itself end hover
    // when the slot under the cursor changes.
    private final List<ItemSlotMouseAction> hoverActions = new ArrayList<>();
    // True while a left-button drag that began on the scroll bar is still going.
    private boolean scrolling;
    private Button collection;
    // Drawn width of the panel, set in init; the image width passed to the superclass stays 400.
    private int panelWidth = 400;

    public VehicleScreen(VehicleMenu menu, Inventory inv, Component title) {
        // The image is 400 by 238 px.
        super(menu, inv, title, 400, 238);
        inventoryLabelY = 145;
    }

    @Override
    protected void init() {
        // Cleared before super.init so that actions registered again during init are not listed
        // twice.
        hoverActions.clear();
        // Keeps 4 px spare on each side while staying within 300 to 400 px; a 350 px window gives
        // 342.
        panelWidth = Math.min(400, Math.max(300, width - 8));
        super.init();
        // Centres on the drawn width rather than the image width, so a 350 px window gives leftPos
        // (350 - 342) / 2 = 4.
        leftPos = (width - panelWidth) / 2;
        // The button fills the right column, from x 200 to 8 px short of the panel's right edge.
        // The click goes to the server as an inventory button click with the menu's container id.
        collection = addRenderableWidget(Button.builder(collectionLabel(), b -> { if (minecraft.gameMode != null) minecraft.gameMode.handleInventoryButtonClick(menu.containerId, VehicleMenu.TOGGLE_COLLECTION); }).bounds(leftPos + 200, topPos + 3, panelWidth - 208, 18).build());
        collection.setTooltip(Tooltip.create(Component.translatable("gui.tunnelcraft.collection_hint")));
    }
    // Reads the menu's current flag each time it is called, so the text follows the server state
    // when containerTick refreshes it.
    private Component collectionLabel() { return Component.translatable(menu.collectsDrops() ? "gui.tunnelcraft.collect_on" : "gui.tunnelcraft.collect_off"); }
    @Override protected void addItemSlotMouseAction(ItemSlotMouseAction action) { super.addItemSlotMouseAction(action); hoverActions.add(action); }
    // Slots are laid out by the menu for the default width; the screen moves equipment and module slots to their on-screen positions.
    private int displayX(Slot slot) { return switch (slot.index) { case 0, VehicleMenu.LIGHT_MENU_SLOT -> 200; case 1, 2 -> panelWidth - 28; case 3,4,5,VehicleMenu.EXTRA_MODULE_SLOT -> 206 + (slot.index == VehicleMenu.EXTRA_MODULE_SLOT ? 3 : slot.index - 3) * (panelWidth - 242) / 3; default -> slot.x; }; }
    // Player inventory slots move up by 33 px, and cargo slots use the menu's own scrolled y minus
    // 27. The four module slots share one row at y 206; at width 400 they fall at x 206, 258, 311
    // and 364.
    private int displayY(Slot slot) { return switch (slot.index) { case 0 -> 96; case 1 -> 136; case 2 -> 78; case 3,4,5,VehicleMenu.EXTRA_MODULE_SLOT -> 206; case VehicleMenu.LIGHT_MENU_SLOT -> 54; default -> menu.isCargo(slot) ? menu.displayY(slot) - 27 : slot.y - 33; }; }
    // Slot-sized checks find the slot whose layout position matches and test the cursor against
    // its displayed position, so a hidden slot is never hovered. Checks of any other size keep the
    // layout coordinates.
    @Override protected boolean isHovering(int x, int y, int w, int h, double mx, double my) { if (w == 16 && h == 16) for (Slot s : menu.slots) if (s.x == x && s.y == y) return menu.isVisibleSlot(s) && super.isHovering(displayX(s), displayY(s), w, h, mx, my); return super.isHovering(x,y,w,h,mx,my); }
    // Widgets are drawn first, then everything else in panel coordinates. The hovered slot is
    // found again from displayed positions and is the first visible slot hit. If it changed from
    // an item-holding slot, each matching hover action gets onStopHovering.
    @Override public void extractContents(GuiGraphicsExtractor g, int mx, int my, float dt) { for (Renderable r : renderables) r.extractRenderState(g, mx, my, dt); g.pose().pushMatrix(); g.pose().translate(leftPos, topPos); extractLabels(g, mx, my); Slot old = hoveredSlot; hoveredSlot = null; for (Slot s : menu.slots) if (menu.isVisibleSlot(s) && isHovering(s.x, s.y, 16, 16, mx, my)) { hoveredSlot = s; break; } highlight(g, "container/slot_highlight_back"); extractSlots(g, mx, my); highlight(g, "container/slot_highlight_front"); if (old != null && old != hoveredSlot && old.hasItem()) for (ItemSlotMouseAction a : hoverActions) if (a.matches(old)) a.onStopHovering(old); g.pose().popMatrix(); }
    // A 24 px sprite drawn 4 px up and left of the slot covers the 16 px slot plus a 4 px border.
    // Coordinates are panel-relative because of the translation in extractContents.
    private void highlight(GuiGraphicsExtractor g, String name) { if (hoveredSlot != null && hoveredSlot.isHighlightable()) g.blitSprite(RenderPipelines.GUI_TEXTURED, Identifier.withDefaultNamespace(name), displayX(hoveredSlot) - 4, displayY(hoveredSlot) - 4, 24, 24); }
    // The superclass draws at slot.x and slot.y, so shifting the pose by display minus layout
    // lands the slot at its displayed position.
    @Override protected void extractSlot(GuiGraphicsExtractor g, Slot slot, int mx, int my) { if (!menu.isVisibleSlot(slot)) return; g.pose().pushMatrix(); g.pose().translate(displayX(slot) - slot.x, displayY(slot) - slot.y); super.extractSlot(g, slot, mx, my); g.pose().popMatrix(); }
    // Maps slot ids to their displayed positions for overlays; hidden slots are left out.
    public <T> Map<Integer, T> overlaySlotLocations(Map<Integer, T> original, BiFunction<Integer, Integer, T> point) { LinkedHashMap<Integer,T> mapped = new LinkedHashMap<>(); for (int id : original.keySet()) if (id >= 0 && id < menu.slots.size()) { Slot slot = menu.slots.get(id); if (menu.isVisibleSlot(slot)) mapped.put(id, point.apply(displayX(slot), displayY(slot))); } return mapped; }
    // Translates a slot's layout position to its displayed screen position, or null if the slot is hidden.
    public int[] swipeSlotLocation(int x, int y) { for (Slot s : menu.slots) if (leftPos + s.x == x && topPos + s.y == y) return menu.isVisibleSlot(s) ? new int[]{leftPos + displayX(s), topPos + displayY(s)} : null; return null; }
    // The thumb height is the visible share of the rows, clamped to 12..90 px. With three times as
    // many cargo rows as visible rows it is 90 / 3 = 30 px.
    private int thumbHeight() { return Math.max(12, Math.min(BAR_HEIGHT, BAR_HEIGHT * VehicleMenu.VISIBLE_ROWS / menu.cargoRows())); }
    // The thumb moves through the bar height minus its own height. A 30 px thumb at row 2 of 4
    // sits 60 * 2 / 4 = 30 px down. It stays at the top when there is nothing to scroll.
    private int thumbY() { return topPos + BAR_Y + (menu.maxScrollRow() == 0 ? 0 : (BAR_HEIGHT - thumbHeight()) * menu.scrollRow() / menu.maxScrollRow()); }
    // Half-open test against the bar rectangle in screen coordinates.
    private boolean insideBar(double x, double y) { return x >= leftPos + BAR_X && x < leftPos + BAR_X + BAR_WIDTH && y >= topPos + BAR_Y && y < topPos + BAR_Y + BAR_HEIGHT; }
    // When the row actually changes, the items under the cursor shift. Hover is ended on the old
    // slot and cleared, and the next frame finds it again.
    private void scroll(int row) { int old = menu.scrollRow(); menu.scrollToRow(row); if (old != menu.scrollRow()) { if (hoveredSlot != null && hoveredSlot.hasItem()) for (ItemSlotMouseAction a : hoverActions) if (a.matches(hoveredSlot)) a.onStopHovering(hoveredSlot); hoveredSlot = null; } }
    // Distance from the thumb's top to the point where it was grabbed, so that dragging does not
    // make the thumb jump.
    private double dragOffset;
    // Turns the thumb top's position in the movable range into a rounded row. With 60 movable px,
    // 4 as the maximum row and the top at 45 px, that is round(45 / 60 * 4) = 3. Nothing moves
    // when the thumb fills the bar.
    private void drag(double y) { int movable = BAR_HEIGHT - thumbHeight(); if (movable > 0) scroll((int) Math.round((y - topPos - BAR_Y - dragOffset) / movable * menu.maxScrollRow())); }
    // The wheel area runs from x 7 to the bar's right edge, so it covers the cargo grid as well as
    // the bar. Wheel up moves one row up. The event is consumed even while quick-crafting, when no
    // scroll happens.
    @Override public boolean mouseScrolled(double x, double y, double hs, double vs) { if (x >= leftPos + 7 && x < leftPos + BAR_X + BAR_WIDTH && y >= topPos + BAR_Y && y < topPos + BAR_Y + BAR_HEIGHT) { if (!isQuickCrafting && vs != 0) scroll(menu.scrollRow() + (vs > 0 ? -1 : 1)); return true; } return super.mouseScrolled(x,y,hs,vs); }
    // Grabbing the thumb keeps the grab offset. A click elsewhere on the bar centres the thumb on
    // the cursor and jumps there. A left click on the bar is always consumed.
    @Override public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) { if (event.button() == 0 && insideBar(event.x(), event.y())) { if (!isQuickCrafting && menu.maxScrollRow() > 0) { scrolling = true; dragOffset = event.y() >= thumbY() && event.y() < thumbY() + thumbHeight() ? event.y() - thumbY() : thumbHeight() / 2.0; drag(event.y()); } return true; } return super.mouseClicked(event, doubleClick); }
    @Override public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) { if (scrolling) { drag(event.y()); return true; } return super.mouseDragged(event, dx, dy); }
    // Only a left-button release ends a bar drag; other releases pass on.
    @Override public boolean mouseReleased(MouseButtonEvent event) { if (event.button() == 0 && scrolling) { scrolling = false; return true; } return super.mouseReleased(event); }
    // The label is refreshed every tick because the collection flag can change after the click.
    // Passing the current row back through scroll means that, if scrollToRow settles on a
    // different row, hover is reset just as for a user scroll.
    @Override public void containerTick() { super.containerTick(); collection.setMessage(collectionLabel()); if (!isQuickCrafting) scroll(menu.scrollRow()); }
    // The panel width differs from imageWidth, so outside clicks are tested against the drawn panel.
    protected boolean hasClickedOutside(double x, double y, int left, int top) { return x < leftPos || y < topPos || x >= leftPos + panelWidth || y >= topPos + imageHeight; }
    // Builds a fresh preview state on every call. The light comes from the light slot of the menu
    // and the drill from the machine's first item.
    protected VehicleRenderer.State createPreviewState() {
        VehicleRenderer.State state = new VehicleRenderer.State();
        state.hasLight = menu.slots.get(VehicleMenu.LIGHT_MENU_SLOT).getItem().is(TunnelCraft.LIGHT_MODULE.get());
        state.entityType = TunnelCraft.VEHICLE.get();
        // Fixed box size and a 235 degree yaw for the preview pose.
        state.boundingBoxWidth = 2F; state.boundingBoxHeight = 2.5F; state.yaw = 235F;
        ItemStack head = menu.machine.getItem(0);
        // Drill fields stay at their defaults when the head item is not a DrillItem.
        if (head.getItem() instanceof DrillItem drill) {
            state.hasDrill = true; state.foil = head.hasFoil(); state.largeDrill = drill.large;
            // Any tier string other than diamond or netherite, including an unknown one, draws as
            // tier 1.
            state.tier = switch (drill.tier) { case "diamond" -> 2; case "netherite" -> 3; default -> 1; };
        }
        return state;
    }
    @Override public void extractBackground(GuiGraphicsExtractor g, int mx, int my, float dt) {
        // A one-pixel gold border is filled across the full drawn panel width, with the dark body
        // inside it.
        super.extractBackground(g, mx, my, dt); g.fill(leftPos, topPos, leftPos + panelWidth, topPos + imageHeight, 0xFFB58A3A); g.fill(leftPos + 1, topPos + 1, leftPos + panelWidth - 1, topPos + imageHeight - 1, 0xFF22272B);
        // The left boxes hold the cargo and inventory; the right box holds the vehicle column.
        g.fill(leftPos + 5, topPos + 23, leftPos + 188, topPos + 133, 0xFF333A3F); g.fill(leftPos + 5, topPos + 140, leftPos + 188, topPos + 232, 0xFF333A3F); g.fill(leftPos + 193, topPos + 23, leftPos + panelWidth - 5, topPos + 232, 0xFF181E23);
        // The scale is (panelWidth - 236) / 4.5, capped at 32. At width 400 that is 36.4, so the
        // cap of 32 applies; at width 300 it is about 14.2. The preview box runs from x 221 to 28
        // px short of the right edge.
        VehicleRenderer.State state = createPreviewState(); float scale = Math.min(32F, (panelWidth - 236) / 4.5F); g.entity(state, scale, new Vector3f(0, 1.25F, 0), new Quaternionf().rotateZ((float) Math.PI).rotateX(0.18F), new Quaternionf().rotateX(0.18F), leftPos + 221, topPos + 66, leftPos + panelWidth - 28, topPos + 188);
        // Frames are drawn only for visible slots and at displayed positions, with equipment slots
        // ringed in gold.
        for (Slot s : menu.slots) if (menu.isVisibleSlot(s)) { int x = leftPos + displayX(s), y = topPos + displayY(s); g.fill(x - 1, y - 1, x + 17, y + 17, menu.isEquipment(s) ? 0xFFB58A3A : 0xFF11161A); g.fill(x, y, x + 16, y + 16, 0xFF79838A); g.fill(x, y, x + 15, y + 15, 0xFF30383E); g.fill(x + 1, y + 1, x + 15, y + 15, 0xFF555E64); }
        // The thumb is greyed out when there is nothing to scroll.
        int x = leftPos + BAR_X, y = topPos + BAR_Y; g.fill(x, y, x + BAR_WIDTH, y + BAR_HEIGHT, 0xFF12181C); int thumb = thumbY(); g.fill(x + 1, thumb, x + BAR_WIDTH - 1, thumb + thumbHeight(), menu.maxScrollRow() > 0 ? 0xFFBB8729 : 0xFF59636A);
    }
    // Coordinates are panel-relative. Module labels switch to short keys below width 360. Each
    // label is scaled down to fit its slot spacing (at least 14 px), centred on the slot, and
    // never placed left of x 200. At width 300 the space is 58 / 3 - 4 = 15 px, so a 30 px label
    // is drawn at half size.
    protected void extractLabels(GuiGraphicsExtractor g, int mx, int my) { g.text(font, "TunnelCraft", 8, 7, VehicleHud.GOLD, false); g.text(font, Component.translatable("gui.tunnelcraft.cargo"), 8, 32-5, 0xFFEEEEEE, false); g.text(font, Component.translatable("gui.tunnelcraft.inventory"), 8, 145, 0xFFEEEEEE, false); g.text(font, Component.translatable("gui.tunnelcraft.vehicle"), 200, 32-5, 0xFFEEEEEE, false); g.text(font, Component.translatable("gui.tunnelcraft.light"), 200, 46-5, 0xFF8B959B, false); g.text(font, Component.translatable("gui.tunnelcraft.drill_head"), 200, 84, 0xFFEEEEEE, false); g.text(font, Component.translatable("gui.tunnelcraft.engine"), panelWidth - 72, 66, 0xFFEEEEEE, false); g.text(font, Component.translatable("gui.tunnelcraft.fuel"), panelWidth - 65, 124, 0xFFEEEEEE, false); String[] modules = panelWidth >= 360 ? new String[]{"cargo", "void", "swim", "fluid"} : new String[]{"cargo", "void_short", "swim_short", "fluid_short"}; int[] slots = {3, 4, 5, VehicleMenu.EXTRA_MODULE_SLOT}; int available = Math.max(14, (panelWidth - 242) / 3 - 4); for (int i = 0; i < slots.length; i++) { Slot s = menu.slots.get(slots[i]); MutableComponent label = Component.translatable("gui.tunnelcraft." + modules[i]); float scale = Math.min(1F, available / (float) font.width(label)); float lx = Math.max(200F, displayX(s) + 8 - font.width(label) * scale / 2F); g.pose().pushMatrix(); g.pose().translate(lx, 199-5); g.pose().scale(scale, scale); g.text(font, label, 0, 0, 0xFFEEEEEE, false); g.pose().popMatrix(); } }
}
