/*
 * Drives the mod's three client screens through a ClientHost that runs server and client together:
 * it feeds mouse and key events and reads back what the last rendered frame drew. The static
 * fields are set once in start and are shared by all tests, so each test builds its own stone
 * floor at its own x and closes its screen with Escape before ending. The helpers work as a chain:
 * standAt places the player, widget finds a button by its caption, click presses that button's
 * centre, and drawnAt locates an item relative to the open container screen. The config test opens
 * its screen directly instead of through the world.
 */
package de.zenlatec.tunnelcraft.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.zenlatec.tunnelcraft.DrillVehicle;
import de.zenlatec.tunnelcraft.ModuleItem;
import de.zenlatec.tunnelcraft.TunnelCraft;
import de.zenlatec.tunnelcraft.VehicleMenu;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.client.settings.KeyModifier;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

import standin.ClientHost;

/** The mod's screens as the player reaches them in the client, driven by mouse and keys. */
class ScreensTest {
    /**
     * JUnit creates this directory once for the class; it is the client's game directory, and the
     * config test later reads the files saved under it.
     */
    @TempDir
    static Path gameDir;
    static ClientHost client;
    static ServerLevel level;
    static ServerPlayer player;

    @BeforeAll
    static void start() {
        client = ClientHost.start(gameDir);
        level = client.host().server().overworld();
        player = client.serverPlayer();
    }

    /** A stone floor around x, 63, z with the player standing at its middle. */
    private static void standAt(int x, int z) {
        // Builds a 7 by 9 floor (dx -3..3, dz -4..4) at y 63, so the player at y 64 stands on it;
        // the 0.5 offsets put the player at the block's centre.
        for (int dx = -3; dx <= 3; dx++)
            for (int dz = -4; dz <= 4; dz++)
                level.setBlockAndUpdate(new BlockPos(x + dx, 63, z + dz), Blocks.STONE.defaultBlockState());
        player.snapTo(x + 0.5, 64, z + 0.5, 0, 0);
        // One tick lets the client see the new position before the caller acts.
        client.tick(1);
    }

    private static AbstractWidget widget(String message, int nth) {
        // Matches the caption exactly, and nth counts matches in child order, so widget("Reset",
        // 1) is the second Reset button; none found throws an AssertionError that names the
        // caption.
        return client.minecraft().gui.screen().children().stream().filter(AbstractWidget.class::isInstance)
                .map(AbstractWidget.class::cast).filter(w -> w.getMessage().getString().equals(message))
                .skip(nth).findFirst().orElseThrow(() -> new AssertionError("No widget " + message));
    }

    private static void click(AbstractWidget widget) {
        // Halving in double keeps the point centred on odd sizes, for example x 10 and width 21
        // give 20.5. Button 0 is the left button, and the tick lets the server handle the click.
        client.click(widget.getX() + widget.getWidth() / 2.0, widget.getY() + widget.getHeight() / 2.0, 0);
        client.tick(1);
    }

    /** Where the item is drawn relative to the container screen's corner, or null if it is not drawn. */
    private static int[] drawnAt(AbstractContainerScreen<?> screen, Item item) {
        // Takes the first item draw of the last frame and subtracts the screen's left and top, so
        // the numbers stay the same wherever the screen is centred; null means the item was not
        // drawn at all, for example when it is scrolled out of view.
        return client.frame().draws(GuiGraphicsExtractor.Item.class).stream().filter(d -> d.stack().is(item))
                .map(d -> new int[]{(int) d.x() - screen.getLeftPos(), (int) d.y() - screen.getTopPos()}).findFirst().orElse(null);
    }

    @Test
    void theVehicleScreenDrawsItsSlotsScrollsTheCargoAndTogglesCollection() {
        standAt(3000, 0);
        DrillVehicle vehicle = TunnelCraft.VEHICLE.get().create(level, EntitySpawnReason.COMMAND);
        // Three blocks along z from the player at z 0.5, so the vehicle is reached by the sneak
        // click below.
        vehicle.setPos(3000.5, 64, 3.5);
        level.addFreshEntity(vehicle);
        vehicle.storage.setItem(0, new ItemStack(TunnelCraft.DIAMOND.get()));
        vehicle.storage.setItem(DrillVehicle.LIGHT_SLOT, new ItemStack(TunnelCraft.LIGHT_MODULE.get()));
        vehicle.storage.setItem(DrillVehicle.EQUIPMENT, new ItemStack(Items.COBBLESTONE));
        // Cargo row 5 of the 6: below the five rows shown at first.
        vehicle.storage.setItem(DrillVehicle.EQUIPMENT + 45, new ItemStack(Items.DIRT));
        // Sneaking and right-clicking the vehicle: the server opens its menu, the client the screen.
        client.look(0, 10);
        // Shift goes down a tick before the click and is released only after two more ticks, so
        // the use arrives while the player is sneaking.
        client.pressKey(GLFW.GLFW_KEY_LEFT_SHIFT, 0);
        client.tick(1);
        client.pressMouse(GLFW.GLFW_MOUSE_BUTTON_RIGHT, 0);
        client.releaseMouse(GLFW.GLFW_MOUSE_BUTTON_RIGHT, 0);
        client.tick(2);
        client.releaseKey(GLFW.GLFW_KEY_LEFT_SHIFT, 0);
        // Checks that the server's menu is bound to the vehicle's own storage object, not to a
        // copy.
        assertSame(vehicle.storage, assertInstanceOf(VehicleMenu.class, player.containerMenu).machine);
        VehicleScreen screen = assertInstanceOf(VehicleScreen.class, client.minecraft().gui.screen());
        int left = screen.getLeftPos(), top = screen.getTopPos();
        // Expected positions of the first cargo slot, the light slot and the equipment slot; the
        // dirt sits in a row that is not drawn yet.
        assertArrayEquals(new int[]{200, 96}, drawnAt(screen, TunnelCraft.DIAMOND.get()));
        assertArrayEquals(new int[]{200, 54}, drawnAt(screen, TunnelCraft.LIGHT_MODULE.get()));
        assertArrayEquals(new int[]{8, 39}, drawnAt(screen, Items.COBBLESTONE));
        assertNull(drawnAt(screen, Items.DIRT));

        // A click where the hidden row would be takes nothing.
        client.click(left + 12, top + 133, 0);
        client.tick(1);
        assertTrue(player.containerMenu.getCarried().isEmpty());
        // The wheel over the cargo scrolls one row: the dirt shows and can be taken.
        client.moveMouse(left + 20, top + 60);
        client.scroll(-1);
        // After one row of scrolling, row 5 is drawn as the fourth visible row: 39 + 4 * 18 = 111.
        assertArrayEquals(new int[]{8, 111}, drawnAt(screen, Items.DIRT));
        assertNull(drawnAt(screen, Items.COBBLESTONE));
        // y 115 lies inside the dirt's slot at 111. The first click picks the dirt up; the second
        // puts it back, so nothing is carried when the screen closes.
        client.click(left + 12, top + 115, 0);
        client.tick(1);
        assertTrue(player.containerMenu.getCarried().is(Items.DIRT));
        client.click(left + 12, top + 115, 0);
        client.tick(1);
        // A click at the top of the bar scrolls back up.
        client.click(left + 180, top + 40, 0);
        assertArrayEquals(new int[]{8, 39}, drawnAt(screen, Items.COBBLESTONE));

        // Collection starts on, and the button's caption shows the current state.
        assertTrue(vehicle.collectsDrops());
        click(widget("Collect: On", 0));
        client.tick(1);
        assertFalse(vehicle.collectsDrops());
        assertTrue(client.frame().texts().contains("Collect: Off"));
        client.tapKey(GLFW.GLFW_KEY_ESCAPE);
        // Two ticks let the close reach the server before the next test uses the client.
        client.tick(2);
    }

    @Test
    void theVoidFilterScreenSearchesTurnsPagesAndEditsTheHeldModule() {
        standAt(3100, 0);
        // The module is opened by using it from the main hand; the same stack is checked after
        // each edit.
        ItemStack module = new ItemStack(TunnelCraft.VOID_MODULE.get());
        player.setItemInHand(InteractionHand.MAIN_HAND, module);
        client.tick(1);
        client.look(0, -60);
        client.pressMouse(GLFW.GLFW_MOUSE_BUTTON_RIGHT, 0);
        client.releaseMouse(GLFW.GLFW_MOUSE_BUTTON_RIGHT, 0);
        client.tick(2);
        VoidFilterScreen screen = assertInstanceOf(VoidFilterScreen.class, client.minecraft().gui.screen());
        // Clicks into the search field to focus it before typing.
        client.click(screen.getLeftPos() + 20, screen.getTopPos() + 30, 0);
        client.typeText("stone");
        // "Page 1 of " is 10 characters long, so substring(10) leaves only the page count.
        String pages = client.frame().texts().stream().filter(t -> t.startsWith("Page 1 of ")).findFirst().orElseThrow().substring(10);
        assertTrue(Integer.parseInt(pages) > 1);
        // The ">" button turns to the next page; the wheel up over the list (scroll 1) turns back
        // a page.
        click(widget(">", 0));
        assertTrue(client.frame().texts().contains("Page 2 of " + pages));
        client.moveMouse(screen.getLeftPos() + 20, screen.getTopPos() + 100);
        client.scroll(1);
        assertTrue(client.frame().texts().contains("Page 1 of " + pages));

        client.click(screen.getLeftPos() + 20, screen.getTopPos() + 30, 0);
        // Five backspaces erase "stone" before the new search; since only cobblestone matches, a
        // single page remains.
        for (int i = 0; i < 5; i++) client.tapKey(GLFW.GLFW_KEY_BACKSPACE);
        client.typeText("cobblestone");
        assertTrue(client.frame().texts().contains("Page 1 of 1"));
        // Clicking an entry toggles it from "[ ] " to "[X] " and stores the block's registry id on
        // the held stack.
        click(widget("[ ] Cobblestone", 0));
        assertEquals(Set.of("minecraft:cobblestone"), ModuleItem.filters(player.getMainHandItem()));
        assertTrue(client.frame().texts().containsAll(List.of("[X] Cobblestone", "Selected: 1")));
        // Clear list leaves the filter set empty.
        click(widget("Clear list", 0));
        assertEquals(Set.of(), ModuleItem.filters(player.getMainHandItem()));
        click(widget("Void all: Off", 0));
        assertTrue(ModuleItem.voidAll(player.getMainHandItem()));
        assertTrue(client.frame().texts().containsAll(List.of("Void all: On", "All mined blocks are voided")));
        // Closed, the module in the client's hand holds the edit too.
        client.tapKey(GLFW.GLFW_KEY_ESCAPE);
        client.tick(2);
        assertTrue(ModuleItem.voidAll(client.player().getMainHandItem()));
    }

    @Test
    void theConfigScreenRebindsKeysSetsVolumesResetsAndSavesOnClosing() throws IOException {
        ModContainer mod = ModList.get().getModContainerById(TunnelCraft.ID).orElseThrow();
        // Uses the factory the mod registers for its config screen, with no parent screen, so no
        // world interaction is needed.
        client.minecraft().gui.setScreen(mod.getCustomExtension(IConfigScreenFactory.class).orElseThrow().createScreen(mod, null));
        // "B" is the caption of the first binding's button, which shows its current key; clicking
        // it waits for a new key.
        click(widget("B", 0));
        assertTrue(client.frame().texts().contains("> Press a key <"));
        // Control goes down first and K is sent with the Control modifier flag, so the binding
        // records CONTROL + K and shows it as "Ctrl + K".
        client.pressKey(GLFW.GLFW_KEY_LEFT_CONTROL, 0);
        client.pressKey(GLFW.GLFW_KEY_K, GLFW.GLFW_MOD_CONTROL);
        client.releaseKey(GLFW.GLFW_KEY_K, GLFW.GLFW_MOD_CONTROL);
        client.releaseKey(GLFW.GLFW_KEY_LEFT_CONTROL, 0);
        assertEquals(KeyModifier.CONTROL, TunnelClient.KEYS[0].getKeyModifier());
        assertEquals(GLFW.GLFW_KEY_K, TunnelClient.KEYS[0].getKey().getValue());
        assertTrue(client.frame().texts().contains("Ctrl + K"));
        // The up key on E, the inventory key: the conflict shows in its tooltip; its reset undoes it.
        click(widget("R", 0));
        client.tapKey(GLFW.GLFW_KEY_E);
        AbstractWidget up = widget("E", 0);
        // Hovering just inside the button shows its tooltip, and the first tooltip drawn is
        // checked.
        client.moveMouse(up.getX() + 2, up.getY() + 2);
        String conflict = "Also bound to: " + Component.translatable("key.inventory").getString();
        assertTrue(client.frame().draws(GuiGraphicsExtractor.TooltipDraw.class).getFirst().lines().contains(conflict));
        // Index 1 is the second Reset button, the one beside the up key.
        click(widget("Reset", 1));
        assertEquals(GLFW.GLFW_KEY_R, TunnelClient.KEYS[1].getKey().getValue());

        // The sliders: a click at three quarters of the track and one at its start; then reset.
        AbstractWidget engine = widget("Engine volume: 50 percent", 0), drill = widget("Drill volume: 50 percent", 0);
        // The track runs from x + 4 to x + width - 4, so this point is three quarters along it and
        // gives 75; x + 4 gives 0.
        client.click(engine.getX() + 4 + 0.75 * (engine.getWidth() - 8), engine.getY() + 5, 0);
        client.click(drill.getX() + 4, drill.getY() + 5, 0);
        assertEquals(75, ClientSettings.ENGINE_VOLUME.get());
        assertEquals(0, ClientSettings.DRILL_VOLUME.get());
        click(widget("Reset volumes", 0));
        assertEquals(50, ClientSettings.ENGINE_VOLUME.get());
        assertEquals(50, ClientSettings.DRILL_VOLUME.get());
        // Sets 75 again after the reset so the value saved on closing is 75.
        client.click(engine.getX() + 4 + 0.75 * (engine.getWidth() - 8), engine.getY() + 5, 0);
        assertTrue(client.frame().texts().contains("Engine volume: 75 percent"));

        // Escape closes the screen, and closing saves the settings; both files are read from the
        // temporary game directory.
        client.tapKey(GLFW.GLFW_KEY_ESCAPE);
        assertNull(client.minecraft().gui.screen());
        assertTrue(Files.readString(gameDir.resolve("config/tunnelcraft-client.toml")).contains("engineVolume = 75"));
        assertTrue(Files.readString(gameDir.resolve("options.txt")).contains("key_key.tunnelcraft.drill:key.keyboard.k:CONTROL"));
    }
}
