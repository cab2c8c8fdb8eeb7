/*
 * Starts one client with its integrated server for the whole class, in a temporary game directory
 * seeded with a client config and a server config. Real key, mouse and tick input then drives it
 * to check config loading, key bindings, menus, tooltips, the riding camera, the dashboard, sound
 * loops and vehicle rendering. The static client and level are shared, so each test first closes
 * any screen, dismounts and removes every drill vehicle. Helpers lay a floor, spawn a vehicle and
 * board it by right-click, and others read tooltips, fills, sounds, models and vertex colours back
 * from the last frame or the sound manager.
 */
package de.zenlatec.tunnelcraft.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;

import de.zenlatec.tunnelcraft.DrillVehicle;
import de.zenlatec.tunnelcraft.TunnelCraft;
import de.zenlatec.tunnelcraft.VehicleMenu;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import net.minecraft.client.CameraType;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

import standin.ClientHost;

class ClientTest {
    /**
     * Static because JUnit must fill it before the static start method runs, so one directory
     * serves as the game directory for the whole class.
     */
    @TempDir
    static Path gameDir;
    static ClientHost client;
    static ServerLevel level;

    @BeforeAll
    static void start() throws IOException {
        // The player's own client config: engine at 100 (double gain), the drill volume left out.
        Files.createDirectories(gameDir.resolve("config"));
        // Written before the host starts so the client reads it on load; drillVolume is absent,
        // and the first test checks the client completed it with its default 50.
        Files.writeString(gameDir.resolve("config/tunnelcraft-client.toml"), "[audio]\nengineVolume = 100\n");
        // The server's config: engine 3 drives 50 percent faster.
        Files.createDirectories(gameDir.resolve("serverconfig"));
        // Written under serverconfig before the host starts, so engine3 gets driveMultiplier 1.5,
        // which the Engine Mk III tooltip later shows as +50 percent.
        Files.writeString(gameDir.resolve("serverconfig/tunnelcraft-server.toml"), "[engine3]\ndriveMultiplier = 1.5\n");
        client = ClientHost.start(gameDir);
        // Vehicles are spawned and blocks placed directly in this server-side overworld, and
        // assertions on DrillVehicle fields read those server entities.
        level = client.host().server().overworld();
    }

    /** Each test starts on foot, in game, with no vehicle left in the world. */
    @BeforeEach
    void onFootWithNoVehicles() {
        // Escape closes a screen left open by the previous test, so later key presses reach the
        // game rather than a menu.
        if (client.minecraft().gui.screen() != null) client.tapKey(GLFW.GLFW_KEY_ESCAPE);
        client.serverPlayer().stopRiding();
        // Leftover vehicles would still be rendered and counted, adding models and head colours to
        // the frame-based checks.
        level.getAllEntities().stream().filter(DrillVehicle.class::isInstance).forEach(Entity::discard);
        // Two ticks let the client catch up with the dismount and the removals before the test
        // body runs.
        client.tick(2);
    }

    /** A vehicle facing +z on a stone floor at x, 64, z. */
    private static DrillVehicle vehicle(int x, int z) {
        // The floor at y 63 covers x − 3 to x + 3 and z − 4 to z + 12. That holds the boarding
        // spot at z − 2.5 used by board, and ground ahead for driving or for a second vehicle at z
        // + 6.
        for (int dx = -3; dx <= 3; dx++)
            for (int dz = -4; dz <= 12; dz++)
                level.setBlockAndUpdate(new BlockPos(x + dx, 63, z + dz), Blocks.STONE.defaultBlockState());
        DrillVehicle vehicle = TunnelCraft.VEHICLE.get().create(level, EntitySpawnReason.COMMAND);
        // Adding 0.5 centres the vehicle on the block, e.g. vehicle(1000, 0) stands at 1000.5, 64,
        // 0.5.
        vehicle.setPos(x + 0.5, 64, z + 0.5);
        level.addFreshEntity(vehicle);
        return vehicle;
    }

    /** The player stands 3 blocks behind the vehicle, looks at it and right-clicks it. */
    private static void board(DrillVehicle vehicle) {
        // With yaw 0 the player faces +z, so at vehicle.getZ() − 3 the vehicle is straight ahead.
        // The look and right-click that follow go through the client's own input, as a player's
        // would.
        client.serverPlayer().snapTo(vehicle.getX(), 64, vehicle.getZ() - 3, 0, 0);
        client.look(0, 10);
        client.pressMouse(GLFW.GLFW_MOUSE_BUTTON_RIGHT, 0);
        client.releaseMouse(GLFW.GLFW_MOUSE_BUTTON_RIGHT, 0);
        client.tick(2);
        // Checks the client-side player, so the mount must have been synced back to the client,
        // not only applied on the server.
        assertInstanceOf(DrillVehicle.class, client.player().getVehicle());
    }

    @Test
    void clientLoadingRegistersConfigScreenFactoryKeysRendererAndMenuScreens() {
        // The CLIENT config is read from the game directory and completed with the defaults.
        assertEquals(100, ClientSettings.ENGINE_VOLUME.get());
        // Reads back the file the client config wrote, where the missing drill volume now appears
        // with its default.
        try (var written = CommentedFileConfig.of(gameDir.resolve("config/tunnelcraft-client.toml"))) {
            written.load();
            assertEquals(50, written.<Integer>get("audio.drillVolume"));
        }
        ModContainer mod = ModList.get().getModContainerById(TunnelCraft.ID).orElseThrow();
        // The factory is found as a custom extension on the mod container and must build the
        // config screen; null is passed as the parent screen.
        assertInstanceOf(TunnelConfigScreen.class,
                mod.getCustomExtension(IConfigScreenFactory.class).orElseThrow().createScreen(mod, null));
        // Only mappings in the mod's controls category are kept, and the expected list fixes both
        // their names and their order in options.keyMappings.
        List<KeyMapping> keys = Arrays.stream(client.minecraft().options.keyMappings)
                .filter(k -> k.getCategory().id().equals(TunnelCraft.id("controls"))).toList();
        assertEquals(List.of("key.tunnelcraft.drill", "key.tunnelcraft.up", "key.tunnelcraft.down", "key.tunnelcraft.inventory"),
                keys.stream().map(KeyMapping::getName).toList());
        // The default keys B, R, F and G are the ones the riding tests tap for drill, up, down and
        // inventory.
        assertEquals(List.of(GLFW.GLFW_KEY_B, GLFW.GLFW_KEY_R, GLFW.GLFW_KEY_F, GLFW.GLFW_KEY_G),
                keys.stream().map(k -> k.getDefaultKey().getValue()).toList());
        // A client-level entity created with LOAD serves only to look up which renderer the
        // dispatcher assigns to the vehicle type.
        assertInstanceOf(VehicleRenderer.class, client.minecraft().getEntityRenderDispatcher()
                .getRenderer(TunnelCraft.VEHICLE.get().create(client.minecraft().level, EntitySpawnReason.LOAD)));
        Inventory inventory = client.player().getInventory();
        // Each menu is created directly from its type with its own window id, and MenuScreens must
        // map it to the matching screen class.
        assertInstanceOf(VehicleScreen.class, MenuScreens.create(
                TunnelCraft.MENU.get().create(1, inventory), inventory, Component.literal("TunnelCraft")));
        assertInstanceOf(VoidFilterScreen.class, MenuScreens.create(
                TunnelCraft.FILTER_MENU.get().create(2, inventory), inventory, Component.literal("Filter")));
    }

    @Test
    void keysWhileRidingToggleTheDrillChangeTheSlopeAndOpenTheMenu() {
        // Each vehicle test uses its own x position, from 1000 upward in steps of at least 50, so
        // floors and vehicles from earlier tests never overlap.
        DrillVehicle vehicle = vehicle(1000, 0);
        board(vehicle);
        client.tapKey(GLFW.GLFW_KEY_B);
        // Four ticks give the press time to be handled before the server-side entity is checked.
        client.tick(4);
        assertTrue(vehicle.drilling());
        client.tapKey(GLFW.GLFW_KEY_R);
        client.tick(4);
        // R raises the slope from 0 to 1, and two F taps then take it through 0 to −1, so each tap
        // moves it by one.
        assertEquals(1, vehicle.slope());
        client.tapKey(GLFW.GLFW_KEY_F);
        client.tick(4);
        client.tapKey(GLFW.GLFW_KEY_F);
        client.tick(4);
        assertEquals(-1, vehicle.slope());
        client.tapKey(GLFW.GLFW_KEY_G);
        client.tick(2);
        // assertSame shows that the server player's open menu holds this vehicle's own storage
        // object, and the client shows the matching screen.
        assertSame(vehicle.storage, assertInstanceOf(VehicleMenu.class, client.serverPlayer().containerMenu).machine);
        assertInstanceOf(VehicleScreen.class, client.minecraft().gui.screen());
    }

    /** Moves the mouse over where the open screen draws the item; returns the drawn tooltip's lines. */
    private static List<String> tooltipOver(Item item) {
        // The last draw of the item: the screen's, drawn after the hotbar under it.
        GuiGraphicsExtractor.Item drawn = client.frame().draws(GuiGraphicsExtractor.Item.class).stream()
                .filter(d -> d.stack().is(item)).reduce((first, last) -> last).orElseThrow();
        // An item is drawn as a 16-pixel square, so +8 on each axis puts the mouse on its centre.
        client.moveMouse(drawn.x() + 8, drawn.y() + 8);
        // The tooltip's first line is the item name, followed by the lines the mod adds.
        return client.frame().draws(GuiGraphicsExtractor.TooltipDraw.class).getFirst().lines();
    }

    @Test
    void hoveringItemsInTheVehicleScreenShowsTheirNameAndTheModsTooltipLines() {
        // The other vehicle sits 6 blocks ahead of the first on the same floor and is later packed
        // into an item, so the vehicle item's tooltip can be checked too.
        DrillVehicle other = vehicle(1050, 6), vehicle = vehicle(1050, 0);
        vehicle.storage.setItem(0, new ItemStack(TunnelCraft.LARGE_IRON.get()));
        vehicle.storage.setItem(2, new ItemStack(TunnelCraft.ENGINE_3.get()));
        vehicle.storage.setItem(3, new ItemStack(TunnelCraft.STORAGE_2.get()));
        // A void module in hand, set to void cobblestone in its filter screen.
        ServerPlayer player = client.serverPlayer();
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(TunnelCraft.VOID_MODULE.get()));
        // One tick lets the client see the module in hand before the use click.
        client.tick(1);
        // The view is turned away from the vehicle so the right-click uses the module instead of
        // interacting with the vehicle, which the filter screen opening confirms.
        client.look(0, -60);
        client.pressMouse(GLFW.GLFW_MOUSE_BUTTON_RIGHT, 0);
        client.releaseMouse(GLFW.GLFW_MOUSE_BUTTON_RIGHT, 0);
        client.tick(2);
        VoidFilterScreen filter = assertInstanceOf(VoidFilterScreen.class, client.minecraft().gui.screen());
        // Clicks inside the filter screen before typing, and the typed name narrows the list to
        // the entry labelled [ ] Cobblestone.
        client.click(filter.getLeftPos() + 20, filter.getTopPos() + 30, 0);
        client.typeText("cobblestone");
        AbstractWidget entry = filter.children().stream().filter(AbstractWidget.class::isInstance).map(AbstractWidget.class::cast)
                .filter(w -> w.getMessage().getString().equals("[ ] Cobblestone")).findFirst().orElseThrow();
        // Clicking the entry adds cobblestone to the module's list, which the tooltip below
        // reports as one voided block.
        client.click(entry.getX() + 2, entry.getY() + 2, 0);
        client.tapKey(GLFW.GLFW_KEY_ESCAPE);
        // Sneak-hitting the other vehicle packs it into the player's inventory.
        player.setShiftKeyDown(true);
        // The attack is handed straight to the server connection while the shift state is set, so
        // the sneak check applies without any client input.
        player.connection.handleAttack(other);
        player.setShiftKeyDown(false);
        // board snaps the player behind the remaining vehicle, while the packed one is now an item
        // in the inventory and appears in the vehicle screen.
        board(vehicle);
        client.tapKey(GLFW.GLFW_KEY_G);
        client.tick(2);
        assertInstanceOf(VehicleScreen.class, client.minecraft().gui.screen());
        assertEquals(List.of("Large Iron Drill", "Bores a 5 × 4 face"), tooltipOver(TunnelCraft.LARGE_IRON.get()));
        // The engine lines follow its multipliers: driveMultiplier 1.5 from the server config
        // written in start gives +50 percent, and a fuel multiplier of 1.35 gives +35 percent.
        assertEquals(List.of("Engine Mk III", "Goes into a vehicle upgrade slot", "Driving speed: +50 percent",
                "Drilling speed: +25 percent", "Fuel use: +35 percent"), tooltipOver(TunnelCraft.ENGINE_3.get()));
        // 54 extra slots on top of the 54 base slots give 108 in total.
        assertEquals(List.of("Storage Upgrade II", "+54 cargo slots (108 in total)", "Only one storage upgrade per vehicle",
                "Removable only while its extra slots are empty"), tooltipOver(TunnelCraft.STORAGE_2.get()));
        assertEquals(List.of("Void Filter Module", "Goes into a vehicle module slot", "Use to choose which blocks are voided",
                "Clear the list in the filter window", "Voided blocks: 1", "  minecraft:cobblestone"), tooltipOver(TunnelCraft.VOID_MODULE.get()));
        assertEquals(List.of("Drill Vehicle", "Packed: keeps cargo, drill and fuel"), tooltipOver(TunnelCraft.VEHICLE_ITEM.get()));
    }

    @Test
    void pressesOnFootOrInAScreenAreDrainedNotSent() {
        DrillVehicle vehicle = vehicle(1100, 0);
        // On foot: the press is dropped, and does not fire once the player has boarded.
        client.tapKey(GLFW.GLFW_KEY_B);
        client.tick(1);
        board(vehicle);
        client.tick(4);
        assertFalse(vehicle.drilling());
        // A press that meets a screen opening in the same tick is dropped too.
        client.tapKey(GLFW.GLFW_KEY_B);
        // The filter screen is opened from the server through handleUseItem, in the same tick as
        // the B press, rather than by a client click.
        client.serverPlayer().setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(TunnelCraft.VOID_MODULE.get()));
        client.serverPlayer().connection.handleUseItem(InteractionHand.MAIN_HAND);
        // Only one tick passes, so the press and the opening screen meet within it.
        client.tick(1);
        assertInstanceOf(VoidFilterScreen.class, client.minecraft().gui.screen());
        client.tapKey(GLFW.GLFW_KEY_ESCAPE);
        // Four ticks after closing show that the press did not fire once the screen was gone.
        client.tick(4);
        assertNull(client.minecraft().gui.screen());
        assertFalse(vehicle.drilling());
    }

    @Test
    void mountingSwitchesToThirdPersonAndLeavingReturnsToFirstPerson() {
        // The camera type is not reset before each test, so this also checks that the view left
        // behind is first person.
        assertEquals(CameraType.FIRST_PERSON, client.minecraft().options.getCameraType());
        board(vehicle(1200, 0));
        assertEquals(CameraType.THIRD_PERSON_BACK, client.minecraft().options.getCameraType());
        // Sneaking gets the player off.
        client.pressKey(GLFW.GLFW_KEY_LEFT_SHIFT, 0);
        client.tick(2);
        client.releaseKey(GLFW.GLFW_KEY_LEFT_SHIFT, 0);
        client.tick(1);
        assertNull(client.player().getVehicle());
        assertEquals(CameraType.FIRST_PERSON, client.minecraft().options.getCameraType());
    }

    @Test
    void aViewPickedWhileRidingIsKeptAndLeavingAlwaysGivesFirstPerson() {
        // Mounted from the front view.
        client.tapKey(GLFW.GLFW_KEY_F5);
        // Two F5 taps cycle from first person to the back view to the front view.
        client.tapKey(GLFW.GLFW_KEY_F5);
        client.tick(1);
        assertEquals(CameraType.THIRD_PERSON_FRONT, client.minecraft().options.getCameraType());
        board(vehicle(1300, 0));
        // Boarding picks the back view even though the front view was chosen on foot.
        assertEquals(CameraType.THIRD_PERSON_BACK, client.minecraft().options.getCameraType());
        // One F5 tap from the back view gives the front view, and the five ticks show the mod does
        // not override a view picked while riding.
        client.tapKey(GLFW.GLFW_KEY_F5);
        client.tick(5);
        assertEquals(CameraType.THIRD_PERSON_FRONT, client.minecraft().options.getCameraType());
        // Leaving through a server-side stopRiding instead of sneaking still gives first person.
        client.serverPlayer().stopRiding();
        client.tick(2);
        assertEquals(CameraType.FIRST_PERSON, client.minecraft().options.getCameraType());
    }

    @Test
    void ridingDrawsTheDashboardFromTheSyncedFigures() {
        DrillVehicle vehicle = vehicle(1400, 0);
        ItemStack drill = new ItemStack(TunnelCraft.DIAMOND.get());
        // A quarter of the durability is used; e.g. with max damage 1000 the damage is 250, and
        // (1000 − 250) × 100 / 1000 = 75, so the dashboard shows 75 %, with integer division
        // truncating.
        int damage = drill.getMaxDamage() / 4;
        drill.setDamageValue(damage);
        vehicle.storage.setItem(0, drill);
        // Ten briquettes in the fuel slot appear as 10 pcs.
        vehicle.storage.setItem(1, new ItemStack(TunnelCraft.BRIQUETTE.get(), 10));
        vehicle.storage.setItem(DrillVehicle.EQUIPMENT, new ItemStack(Items.COBBLESTONE, 64));
        // Two occupied cargo slots, holding 64 cobblestone and 3 dirt, show as 2 / 54, so the
        // figure counts slots against the 54 base slots, not items.
        vehicle.storage.setItem(DrillVehicle.EQUIPMENT + 1, new ItemStack(Items.DIRT, 3));
        board(vehicle);
        client.tick(5);
        int percent = (drill.getMaxDamage() - damage) * 100 / drill.getMaxDamage();
        List<String> texts = client.frame().texts();
        assertTrue(texts.containsAll(List.of("TunnelCraft", "Drill", percent + " %", "Fuel", "10 pcs.", "Cargo", "2 / 54")), texts.toString());
    }

    private static boolean dashboardShown() {
        // The dashboard is detected by its background fill of exactly this colour, so a change to
        // that colour must be mirrored here.
        return client.frame().draws(GuiGraphicsExtractor.Fill.class).stream().anyMatch(f -> f.color() == 0xC0181E23);
    }

    @Test
    void dashboardLabelsForMissingDrillAndFuelAndWhenItIsHidden() {
        DrillVehicle vehicle = vehicle(1500, 0);
        assertFalse(dashboardShown());
        board(vehicle);
        client.tick(5);
        List<String> texts = client.frame().texts();
        // No drill shows Missing and no fuel shows Empty.
        assertTrue(texts.containsAll(List.of("Missing", "Empty")), texts.toString());
        // One briquette taken into the burner: no pieces left, but charge remains.
        vehicle.storage.setItem(1, new ItemStack(TunnelCraft.BRIQUETTE.get(), 1));
        // Driving forward for two ticks makes the burner take the single briquette.
        client.pressKey(GLFW.GLFW_KEY_W, 0);
        client.tick(2);
        client.releaseKey(GLFW.GLFW_KEY_W, 0);
        client.tick(5);
        texts = client.frame().texts();
        assertTrue(texts.contains("Remaining"), texts.toString());
        // F1 hides the HUD; an open screen covers it.
        client.tapKey(GLFW.GLFW_KEY_F1);
        assertFalse(dashboardShown());
        client.tapKey(GLFW.GLFW_KEY_F1);
        assertTrue(dashboardShown());
        client.tapKey(GLFW.GLFW_KEY_G);
        client.tick(2);
        assertInstanceOf(VehicleScreen.class, client.minecraft().gui.screen());
        assertFalse(dashboardShown());
    }

    /**
     * Collects the playing sounds that are vehicle loops, in the order the sound manager lists
     * them.
     */
    private static List<VehicleSound> loops() {
        return client.minecraft().getSoundManager().getPlaying().stream()
                .filter(VehicleSound.class::isInstance).map(VehicleSound.class::cast).toList();
    }

    @Test
    void aWorkingVehiclePlaysEngineAndDrillLoopsAtTheConfiguredVolumeAndFadesOut() {
        DrillVehicle vehicle = vehicle(1600, 0);
        vehicle.storage.setItem(0, new ItemStack(TunnelCraft.DIAMOND.get()));
        vehicle.storage.setItem(1, new ItemStack(TunnelCraft.BRIQUETTE.get(), 10));
        board(vehicle);
        // B starts drilling and holding W drives, so both loops play during the ten ticks.
        client.tapKey(GLFW.GLFW_KEY_B);
        client.pressKey(GLFW.GLFW_KEY_W, 0);
        client.tick(10);
        List<VehicleSound> loops = loops();
        // The engine loop comes first and the drill loop second, and the volume checks below index
        // them in that order.
        assertEquals(List.of(TunnelCraft.ENGINE_SOUND.get(), TunnelCraft.DRILL_SOUND.get()),
                loops.stream().map(VehicleSound::getSound).toList());
        // Engine 0.35 at volume 100 (gain 2), drill 0.22 at the default 50 (gain 1).
        assertEquals(0.7F, loops.get(0).getVolume(), 1e-4);
        assertEquals(0.22F, loops.get(1).getVolume(), 1e-4);
        client.releaseKey(GLFW.GLFW_KEY_W, 0);
        client.tapKey(GLFW.GLFW_KEY_B);
        client.tick(3);
        // Three ticks after stopping, the engine volume lies between 0 and 0.7, so it fades rather
        // than cutting off.
        assertTrue(loops.get(0).getVolume() > 0 && loops.get(0).getVolume() < 0.7F);
        client.tick(12);
        // After twelve more ticks the same sound instances are still playing, now at volume 0.
        assertEquals(loops, loops());
        assertEquals(0F, loops.get(0).getVolume());
        assertEquals(0F, loops.get(1).getVolume());
    }

    @Test
    void loopsStartOnlyForWorkAndStopWhenTheVehicleIsGone() {
        DrillVehicle vehicle = vehicle(1700, 0);
        vehicle.storage.setItem(0, new ItemStack(TunnelCraft.DIAMOND.get()));
        board(vehicle);
        // Riding with a drill but not drilling plays no loop.
        client.tick(5);
        assertEquals(List.of(), loops());
        // Drilling without any fuel still starts both loops.
        client.tapKey(GLFW.GLFW_KEY_B);
        client.tick(2);
        List<VehicleSound> loops = loops();
        assertEquals(2, loops.size());
        // Discarding the server-side vehicle stops both loops and removes them from the sound
        // manager.
        vehicle.discard();
        client.tick(2);
        assertEquals(List.of(), loops());
        assertTrue(loops.stream().allMatch(VehicleSound::isStopped));
    }

    private static List<SubmitNodeCollector.ModelNode> models(String texture) {
        // Returns the model nodes of the last rendered frame whose texture id matches.
        return client.minecraft().getEntityRenderDispatcher().lastFrame().models().stream()
                .filter(m -> m.texture().toString().equals(texture)).toList();
    }

    private static List<Integer> headColours() {
        // Returns the distinct vertex colours over all geometry of the last frame. With one
        // vehicle in view these are only the drill head's, as the empty result without a drill
        // shows.
        return client.minecraft().getEntityRenderDispatcher().lastFrame().geometries().stream()
                .flatMap(g -> g.vertices().stream()).map(SubmitNodeCollector.Vertex::color).distinct().toList();
    }

    @Test
    void aVehicleInViewIsRenderedWithHullTracksTierDrillHeadAndLamps() {
        DrillVehicle vehicle = vehicle(1800, 0);
        vehicle.storage.setItem(0, new ItemStack(TunnelCraft.DIAMOND.get()));
        vehicle.storage.setItem(DrillVehicle.LIGHT_SLOT, new ItemStack(TunnelCraft.LIGHT_MODULE.get()));
        // The player stands 6 blocks behind the vehicle at 1800.5, 64, 0.5 and faces +z, so the
        // vehicle is in view without being ridden.
        client.serverPlayer().snapTo(1800.5, 64, -5.5, 0, 0);
        client.tick(2);
        SubmitNodeCollector.ModelNode hull = models("tunnelcraft:textures/entity/drill_vehicle.png").getFirst();
        // Parts ending in -1 and 1 come in pairs, and the lamp parts are present because of the
        // light module.
        for (String part : List.of("/body", "/track-1", "/track1", "/roof", "/lamp-1", "/lamp1", "/rearLamp-1", "/rearLamp1"))
            assertTrue(hull.hasPart(part), part);
        SubmitNodeCollector.ModelNode lenses = models("minecraft:textures/block/sea_lantern.png").getFirst();
        // 15728880 is the packed light with block and sky light both at 15, so the lamp lenses
        // draw at full brightness.
        assertEquals(15728880, lenses.light());
        // A diamond drill gives exactly one head colour.
        assertEquals(List.of(0xFF46BFEA), headColours());
    }

    @Test
    void withoutLightNoLampsAndWithoutDrillNoHeadAndTheTierPicksTheHeadColour() {
        DrillVehicle vehicle = vehicle(1900, 0);
        vehicle.storage.setItem(0, new ItemStack(TunnelCraft.NETHERITE.get()));
        client.serverPlayer().snapTo(1900.5, 64, -5.5, 0, 0);
        client.tick(2);
        SubmitNodeCollector.ModelNode hull = models("tunnelcraft:textures/entity/drill_vehicle.png").getFirst();
        assertTrue(hull.hasPart("/body"));
        // Without a light module, neither front nor rear lamps are built and no lens model is
        // drawn.
        assertFalse(hull.hasPart("/lamp1") || hull.hasPart("/rearLamp1"));
        assertEquals(List.of(), models("minecraft:textures/block/sea_lantern.png"));
        assertEquals(List.of(0xFF514656), headColours());
        // Swapping the drill tier changes the head colour within two ticks, and an empty slot
        // removes the head entirely.
        vehicle.storage.setItem(0, new ItemStack(TunnelCraft.IRON.get()));
        client.tick(2);
        assertEquals(List.of(0xFFD9E1E8), headColours());
        vehicle.storage.setItem(0, ItemStack.EMPTY);
        client.tick(2);
        assertEquals(List.of(), headColours());
    }

    @Test
    void withoutLambDynamicLightsTheClientReportsNoCapabilitySoLampsStayBlockLights() {
        DrillVehicle vehicle = vehicle(2000, 0);
        vehicle.storage.setItem(DrillVehicle.LIGHT_SLOT, new ItemStack(TunnelCraft.LIGHT_MODULE.get()));
        board(vehicle);
        client.tick(4);
        assertTrue(vehicle.hasLight());
        // The vehicle has its light module, but without that mod loaded no client capability was
        // reported, so the server keeps block lights.
        assertFalse(vehicle.dynamicLighting());
    }
}
