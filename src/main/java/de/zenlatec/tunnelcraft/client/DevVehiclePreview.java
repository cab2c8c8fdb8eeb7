/*
 * Runs a one-shot client self-test and screenshot sequence, active only when the JVM system
 * property tunnelcraft.visualTest is true. tick must be called once per client tick, and a static
 * counter drives a fixed schedule. At tick 160 it runs other classes' self-tests and checks the
 * vehicle screen's layout, slot highlights and click hit-testing. When the optional mods are
 * loaded, it also checks their integration, and then it shows the screen. Later ticks grab
 * screenshots and open the config screen and a HUD preview; from tick 350 the work passes to
 * DevLanguageScreenshots with a counter starting at 0. Any failed check throws
 * IllegalStateException.
 */
package de.zenlatec.tunnelcraft.client;

import de.zenlatec.tunnelcraft.DrillVehicle;
import de.zenlatec.tunnelcraft.VehicleMenu;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityEquipment;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.neoforged.fml.ModList;

import org.anti_ad.mc.common.math2d.Line;
import org.anti_ad.mc.common.math2d.Rectangle;
import org.joml.Vector2i;

final class DevVehiclePreview {
    /**
     * Counts the ticks seen while the property is set. It is never reset, so each
     * equality-scheduled step below fires exactly once per client run.
     */
    private static int ticks;

    static void tick(Minecraft mc) {
        // Boolean.getBoolean reads a system property, so the sequence is enabled with
        // -Dtunnelcraft.visualTest=true; without it the counter never advances.
        if (!Boolean.getBoolean("tunnelcraft.visualTest"))
            return;
        if (++ticks == 160) {
            DevLanguagePreview.selfTest(mc);
            VehicleSound.selfTest();
            TunnelConfigScreen.selfTest();
            VehicleHud.selfTest();
            if (ModList.get().isLoaded("lambdynlights")) {
                try {
                    // The compat class is loaded by name so it is only resolved when the mod with
                    // id lambdynlights is present; any reflection failure aborts the run.
                    Class.forName("de.zenlatec.tunnelcraft.client.LambLightsCompat").getMethod("selfTest").invoke(null);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            } else System.out.println("TUNNELCRAFT LDL ABSENT: client loaded without optional mod");
            // A throwaway inventory with no player backs a client-side menu, so the screen can be
            // laid out and probed without a real container.
            Inventory inventory = new Inventory(null, new EntityEquipment());
            VehicleMenu menu = new VehicleMenu(0, inventory);
            // This anonymous subclass forces the preview to show the drill and the light. From
            // tick 230 on, each preview state it creates also gets yaw 55, ahead of the
            // vehicle-rear.png capture at 245.
            VehicleScreen screen = new VehicleScreen(menu, inventory, Component.literal("TunnelCraft")) {
                @Override protected VehicleRenderer.State createPreviewState() {
                    VehicleRenderer.State state = super.createPreviewState();
                    state.hasDrill = true; state.hasLight = true; if (ticks >= 230) state.yaw = 55; return state;
                }
            };
            for (int testWidth : new int[]{320, 427, 640}) {
                screen.init(testWidth, 300);
                // Expected panel width is the screen width minus 8, clamped to 300..400. Worked:
                // 320 gives 312, 427 gives 400 (419 capped), 640 gives 400.
                int panel = Math.min(400, Math.max(300, testWidth - 8));
                int left = screen.getLeftPos(), top = screen.getTopPos();
                // Each button must lie horizontally inside the panel and within its top 23 pixels,
                // and its label must leave at least 4 pixels spare.
                for (GuiEventListener child : screen.children()) if (child instanceof Button button) {
                    if (button.getX() < left || button.getY() < top || button.getX() + button.getWidth() > left + panel || button.getY() + button.getHeight() > top + 23)
                        throw new IllegalStateException("Collection button overlaps content at width " + testWidth);
                    if (mc.font.width(button.getMessage()) > button.getWidth() - 4)
                        throw new IllegalStateException("Collection label clipped");
                }
                // Data index 4 drives collectsDrops. It must be on by default, and 0 must turn it
                // off; it is then set back to 1 so later checks start from the default.
                if (!menu.collectsDrops()) throw new IllegalStateException("Client collection default must be on");
                menu.setData(4, 0);
                if (menu.collectsDrops()) throw new IllegalStateException("Client collection update ignored");
                menu.setData(4, 1);
                // Requires the image width to be exactly 400 (400 - 208 = 192) and the panel to be
                // centred. For example, width 320 gives left (320 - 312) / 2 = 4.
                if (screen.getImageWidth() < panel || screen.getImageWidth() - 208 != 192 || left != (testWidth - panel) / 2)
                    throw new IllegalStateException("Inventory button anchor at width " + testWidth);
                // A point 20 pixels inside the panel's right edge and 144 down must count as
                // inside; one pixel past the right edge must count as outside.
                if (screen.hasClickedOutside(left + panel - 20, top + 144, left, top))
                    throw new IllegalStateException("Fuel slot treated as outside at width " + testWidth);
                if (!screen.hasClickedOutside(left + panel + 1, top + 144, left, top))
                    throw new IllegalStateException("Outside hit area at width " + testWidth);
                // Ids requested for highlighting, each with a (-1, -1) placeholder.
                // overlaySlotLocations returns panel-relative positions only for ids it places, so
                // an absent key means the slot is not shown.
                LinkedHashMap<Integer, Vector2i> requested = new LinkedHashMap<>();
                for (int id : new int[]{6, 8, 15, 51, 168, 195, 1, 204, 205, 999})
                    requested.put(id, new Vector2i(-1, -1));
                menu.scrollToRow(0); Map<Integer, Vector2i> marks = screen.overlaySlotLocations(requested, Vector2i::new);
                // At row 0 the cargo grid starts with slot 6 at (8, 39) with an 18-pixel pitch, so
                // slot 8 sits at 8 + 2 × 18 = 44. Slots 51 and 999 must be absent. Slot 204 must
                // report x < 0 and must not be cargo, yet it still gets a mark at (panel - 36,
                // 206).
                if (
                        !marks.get(6).equals(new Vector2i(8, 39))
                                || !marks.get(8).equals(new Vector2i(44, 39))
                                || !marks.get(168).equals(new Vector2i(8, 157))
                                || !marks.get(195).equals(new Vector2i(8, 215))
                                || !marks.get(1).equals(new Vector2i(panel - 28, 136))
                                || !marks.get(204).equals(new Vector2i(panel - 36, 206))
                                || !marks.get(205).equals(new Vector2i(200, 54))
                                || menu.isCargo(menu.slots.get(204)) || menu.slots.get(204).x >= 0 || marks.containsKey(51) || marks.containsKey(999)
                )
                    throw new IllegalStateException("Unscrolled IPN highlights " + testWidth);
                // Scrolling one row shifts the cargo ids by 9, so slot 15 takes slot 6's place.
                // Slot 51 is 36 ids (four rows) after 15, so it sits at y 39 + 4 × 18 = 111.
                menu.scrollToRow(1); marks = screen.overlaySlotLocations(requested, Vector2i::new);
                if (marks.containsKey(6) || marks.containsKey(8) || !marks.get(15).equals(new Vector2i(8, 39)) || !marks.get(51).equals(new Vector2i(8, 111)))
                    throw new IllegalStateException("Scrolled IPN highlights " + testWidth);
                try {
                    // getHoveredSlot is looked up on AbstractContainerScreen and made accessible
                    // so the test goes through the inherited click resolution instead of its own
                    // geometry.
                    Method hit = AbstractContainerScreen.class.getDeclaredMethod("getHoveredSlot", double.class, double.class);
                    hit.setAccessible(true);
                    // Data indices 1 and 3 are raised to 162 for the sweep over every scroll row
                    // and set back to 54 once it passes.
                    menu.setData(1, 162);
                    menu.setData(3, 162);
                    LinkedHashMap<Integer, Vector2i> all = new LinkedHashMap<>();
                    // Every slot id is requested, so each scroll row yields all the slots the
                    // overlay can place.
                    for (int id = 0; id < menu.slots.size(); id++) all.put(id, new Vector2i());
                    for (int row = 0; row <= menu.maxScrollRow(); row++) {
                        menu.scrollToRow(row); Map<Integer, Vector2i> visible = screen.overlaySlotLocations(all, Vector2i::new);
                        for (Map.Entry<Integer, Vector2i> entry : visible.entrySet()) {
                            Vector2i at = entry.getValue();
                            // Offsets 0, 8 and 15 probe the top-left, middle and bottom-right
                            // pixels of a 16-pixel slot. The hovered slot must be the very same
                            // object, compared by identity.
                            for (int offset : new int[]{0, 8, 15}) {
                                Object actual = hit.invoke(screen, (double) (left + at.x + offset), (double) (top + at.y + offset));
                                if (actual != menu.slots.get(entry.getKey()))
                                    throw new IllegalStateException("Wrong click slot " + entry.getKey() + " at scroll " + row);
                            }
                        }
                    }
                    menu.setData(1, 54);
                    menu.setData(3, 54);
                    System.out.println("TUNNELCRAFT SLOT HIT PASS: every visible slot, all 14 scroll positions, width " + testWidth);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
                menu.scrollToRow(0);
                System.out.println("TUNNELCRAFT HIGHLIGHT PASS: width " + testWidth);
                System.out.println("TUNNELCRAFT LAYOUT PASS: width " + testWidth);
            }
            // Runs only with the mod whose id is inventoryprofilesnext; its classes are reached by
            // name so this class still loads without it.
            if (ModList.get().isLoaded("inventoryprofilesnext")) {
                try {
                    Class<?> target = Class.forName("org.anti_ad.mc.ipnext.event.SlotHighlightHandler");
                    // A merged mixin method carries the tunnelcraft$slotLocations prefix in its
                    // name, so finding one shows the highlight mixin was applied.
                    boolean found = Arrays.stream(target.getDeclaredMethods())
                            .anyMatch(m -> m.getName().contains("tunnelcraft$slotLocations"));
                    if (!found) throw new IllegalStateException("IPN highlight mixin was not applied");
                    System.out.println("TUNNELCRAFT IPN MIXIN PASS");
                    Class<?> actions = Class.forName("org.anti_ad.mc.ipnext.inventory.GeneralInventoryActions");
                    Object instance = actions.getField("INSTANCE").get(null);
                    Class<?> itemType = Class.forName("org.anti_ad.mc.ipnext.item.ItemStack");
                    // Writes the gui's private screen field directly instead of calling setScreen,
                    // so the vehicle screen counts as active without its init or close running.
                    // The previous value is put back after the scroll checks.
                    Field active = mc.gui.getClass().getDeclaredField("screen"); active.setAccessible(true);
                    Object previous = active.get(mc.gui); active.set(mc.gui, screen);
                    Class<?> misc = Class.forName("org.anti_ad.mc.ipnext.event.MiscHandler");
                    Object miscInstance = misc.getField("INSTANCE").get(null);
                    // The swipe hook is found by its mixin name prefix and called with a line and
                    // a slot box. It answers whether the stroke selects that slot.
                    Method swipe = Arrays.stream(misc.getDeclaredMethods()).filter(m -> m.getName().contains("tunnelcraft$visibleSwipe")).findFirst().orElseThrow();
                    swipe.setAccessible(true);
                    menu.setData(1, 162);
                    menu.setData(3, 162);
                    for (int row = 0; row <= menu.maxScrollRow(); row++) {
                        menu.scrollToRow(row); int left = screen.getLeftPos(), top = screen.getTopPos();
                        // A horizontal stroke at y 47 from x 16 to 52 crosses the columns at x 8,
                        // 26 and 44 of the first visible cargo row. Exactly three consecutive ids
                        // must be hit, from first = 6 + row × 9; for example, row 2 gives 24, 25,
                        // 26.
                        Line line = new Line(left + 16, top + 47, left + 52, top + 47);
                        ArrayList<Integer> hits = new ArrayList<>();
                        for (Slot slot : menu.slots) {
                            // Every slot is tested in menu order with a 16x16 box at its screen
                            // position, including slots that are not visible.
                            Rectangle box = new Rectangle(left + slot.x, top + slot.y, 16, 16);
                            if ((Boolean) swipe.invoke(miscInstance, line, box)) hits.add(slot.index);
                        }
                        int first = 6 + row * 9;
                        if (!hits.equals(List.of(first, first + 1, first + 2)))
                            throw new IllegalStateException("Wrong swipe hits at row " + row + ": " + hits);
                    }
                    menu.setData(1, 54);
                    menu.setData(3, 54);
                    menu.scrollToRow(0);
                    // With the vehicle screen active, both transfer actions are called with a null
                    // stack and must return without throwing.
                    for (String method : new String[]{"scrollToPlayer", "scrollToChest"}) actions.getMethod(method, itemType).invoke(instance, new Object[]{null});
                    // The wheel is used at (10, 45), over the first cargo slot. One scroll of -1
                    // must advance exactly one row, and every further event must be consumed while
                    // the row clamps at maxScrollRow. Thirty upward scrolls must then land on row
                    // 0.
                    menu.scrollToRow(0); int x = screen.getLeftPos() + 10, y = screen.getTopPos() + 45;
                    if (!screen.mouseScrolled(x, y, 0, -1) || menu.scrollRow() != 1) throw new IllegalStateException("Wheel did not scroll vehicle cargo");
                    for (int i = 0; i < 30; i++) if (!screen.mouseScrolled(x, y, 0, -1)) throw new IllegalStateException("Wheel escaped at lower edge");
                    if (menu.scrollRow() != menu.maxScrollRow()) throw new IllegalStateException("Scroll lower edge");
                    for (int i = 0; i < 30; i++) screen.mouseScrolled(x, y, 0, 1);
                    if (menu.scrollRow() != 0) throw new IllegalStateException("Scroll upper edge");
                    // With an unrelated screen active, the same null calls must reach the
                    // unmodified code and fail with a NullPointerException cause. This shows the
                    // interception is limited to the vehicle screen.
                    active.set(mc.gui, new Screen(Component.literal("Other screen")) { });
                    for (String method : new String[]{"scrollToPlayer", "scrollToChest"}) {
                        boolean original = false;
                        try { actions.getMethod(method, itemType).invoke(instance, new Object[]{null}); }
                        catch (InvocationTargetException e) { original = e.getCause() instanceof NullPointerException; }
                        if (!original) throw new IllegalStateException("IPN scroll unexpectedly intercepted outside vehicle");
                    }
                    // Outside the vehicle screen the swipe hook must act as a plain line-box test:
                    // the stroke from (1, 1) to (8, 8) hits a box at the origin and misses one at
                    // (30, 30).
                    Line outsideLine = new Line(1, 1, 8, 8);
                    if (!(Boolean) swipe.invoke(miscInstance, outsideLine, new Rectangle(0, 0, 16, 16))
                            || (Boolean) swipe.invoke(miscInstance, outsideLine, new Rectangle(30, 30, 16, 16)))
                        throw new IllegalStateException("Other screen swipe changed");
                    System.out.println("TUNNELCRAFT IPN SWIPE MAPPING PASS: three visible slots crossed at all"
                            + "14 scroll positions; other screens unchanged");
                    active.set(mc.gui, previous);
                    System.out.println("TUNNELCRAFT IPN SCROLL PASS: both transfer directions blocked only in vehicle; wheel and limits work");
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
            // Shows the tested screen through a wrapper that delegates init and drawing to it and
            // skips its ticking. Closing the wrapper stops the client, so the preview ends the
            // run.
            mc.gui.setScreen(new Screen(Component.literal("Preview")) {
                @Override protected void init() { screen.init(width, height); }
                @Override public void extractBackground(GuiGraphicsExtractor g, int x, int y, float dt) { screen.extractBackground(g, x, y, dt); }
                @Override public void extractRenderState(GuiGraphicsExtractor g, int x, int y, float dt) { screen.extractRenderState(g, x, y, dt); }
                @Override public void tick() { }
                @Override public void onClose() { mc.stop(); }
            });
        }
        // Each capture reads the main render target at scale 1 into the game directory under the
        // given name; the callback prints the resulting message.
        if (ticks == 220) Screenshot.grab(
                mc.gameDirectory,
                "vehicle-menu.png",
                mc.gameRenderer.mainRenderTarget(),
                1,
                c -> System.out.println("TUNNELCRAFT VISUAL: " + c.getString())
        );
        if (ticks == 245) Screenshot.grab(
                mc.gameDirectory,
                "vehicle-rear.png",
                mc.gameRenderer.mainRenderTarget(),
                1,
                c -> System.out.println("TUNNELCRAFT REAR VISUAL: " + c.getString())
        );
        // Opens the config screen with a null parent ahead of the tunnelcraft-config.png capture
        // at 300.
        if (ticks == 270) mc.gui.setScreen(new TunnelConfigScreen(null));
        if (ticks == 300) Screenshot.grab(
                mc.gameDirectory,
                "tunnelcraft-config.png",
                mc.gameRenderer.mainRenderTarget(),
                1,
                c -> System.out.println("TUNNELCRAFT CONFIG VISUAL: " + c.getString())
        );
        // Draws four HUD samples in a two-by-two grid (x 8 and 194, y 32 and 126) over a solid
        // background, for the capture at 335.
        if (ticks == 310) mc.gui.setScreen(new Screen(Component.literal("HUD preview")) {
            @Override
            public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float dt) {
                g.fill(0, 0, width, height, 0xff30373a);
                g.text(font, "Fahrzeuganzeige - normal / Warnung / leer", 8, 10, -1, false);
                VehicleHud.draw(g, new DrillVehicle.Dashboard(18500, 20310, 32, 64, 800, 43, 162), 8, 32);
                VehicleHud.draw(g, new DrillVehicle.Dashboard(140, 2500, 2, 64, 80, 150, 162), 8, 126);
                VehicleHud.draw(g, new DrillVehicle.Dashboard(0, 0, 0, 0, 0, 0, 54), 194, 32);
                VehicleHud.draw(g, new DrillVehicle.Dashboard(2400, 2500, 0, 0, 420, 2, 54), 194, 126);
            }
        });
        if (ticks == 335) Screenshot.grab(
                mc.gameDirectory,
                "vehicle-hud.png",
                mc.gameRenderer.mainRenderTarget(),
                1,
                c -> System.out.println("TUNNELCRAFT HUD VISUAL: " + c.getString())
        );
        // From tick 350 on, every tick is handed over as a count starting at 0.
        if (ticks >= 350)
            DevLanguageScreenshots.tick(mc, ticks - 350);
    }
}
