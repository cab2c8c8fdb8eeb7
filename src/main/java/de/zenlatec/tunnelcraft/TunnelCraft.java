/*
 * Mod entry point that declares the deferred registers and their entries: two sounds, the vehicle
 * light block, the drill vehicle entity, its items and two menus. The constructor attaches these
 * registers to the mod event bus so the entries are created during registration. It also registers
 * the server config, fills the tools creative tab and wires two client-to-server payloads. When a
 * system property is set, it adds a self-test run at server start. The static holders resolve
 * lazily, so get must not be called on them before registration has finished.
 */
package de.zenlatec.tunnelcraft;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ToolMaterial;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

@Mod(TunnelCraft.ID)
public final class TunnelCraft {
    public static final String ID = "tunnelcraft";
    public static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(Registries.SOUND_EVENT, ID);
    /**
     * Each sound id reuses its registry name through id, so the event location is
     * tunnelcraft:vehicle_engine or tunnelcraft:vehicle_drill.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> ENGINE_SOUND =
            SOUNDS.register("vehicle_engine", () -> SoundEvent.createVariableRangeEvent(id("vehicle_engine")));
    public static final DeferredHolder<SoundEvent, SoundEvent> DRILL_SOUND =
            SOUNDS.register("vehicle_drill", () -> SoundEvent.createVariableRangeEvent(id("vehicle_drill")));
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(ID);
    /**
     * The light block has no collision, occlusion, loot or terrain particles and is replaceable,
     * and the light it emits equals its LEVEL property, so brightness is set by the placed state.
     */
    public static final DeferredBlock<VehicleLightBlock> VEHICLE_LIGHT =
            BLOCKS.registerBlock("vehicle_light", VehicleLightBlock::new,
                    p -> p.noCollision().noOcclusion().replaceable()
                            .lightLevel(s -> s.getValue(VehicleLightBlock.LEVEL))
                            .noLootTable()
                            .noTerrainParticles());
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(ID);
    public static final DeferredRegister.Entities ENTITIES = DeferredRegister.createEntities(ID);
    public static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(Registries.MENU, ID);
    /**
     * The entity is 1.7 wide and 1.8 tall, tracked by clients within 10 chunks, and sends updates
     * every 2 ticks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<DrillVehicle>> VEHICLE =
            ENTITIES.registerEntityType("drill_vehicle", DrillVehicle::new, MobCategory.MISC,
                    b -> b.sized(1.7f, 1.8f).clientTrackingRange(10).updateInterval(2));
    public static final DeferredItem<VehicleItem> VEHICLE_ITEM =
            ITEMS.registerItem("drill_vehicle", VehicleItem::new, p -> p.stacksTo(1));
    public static final DeferredItem<DrillItem> IRON =
            ITEMS.registerItem("iron_drill", p -> new DrillItem(p, "iron", ToolMaterial.IRON));
    public static final DeferredItem<DrillItem> DIAMOND =
            ITEMS.registerItem("diamond_drill", p -> new DrillItem(p, "diamond", ToolMaterial.DIAMOND));
    public static final DeferredItem<DrillItem> NETHERITE =
            ITEMS.registerItem("netherite_drill",
                    p -> new DrillItem(p.fireResistant(), "netherite", ToolMaterial.NETHERITE));
    /**
     * Large drills pass the same material name as their regular counterparts, such as iron, and
     * differ only by the trailing true argument.
     */
    public static final DeferredItem<DrillItem> LARGE_IRON =
            ITEMS.registerItem("large_iron_drill",
                    p -> new DrillItem(p, "iron", ToolMaterial.IRON, true));
    public static final DeferredItem<DrillItem> LARGE_DIAMOND =
            ITEMS.registerItem("large_diamond_drill",
                    p -> new DrillItem(p, "diamond", ToolMaterial.DIAMOND, true));
    public static final DeferredItem<DrillItem> LARGE_NETHERITE =
            ITEMS.registerItem("large_netherite_drill",
                    p -> new DrillItem(p.fireResistant(), "netherite", ToolMaterial.NETHERITE, true));
    public static final DeferredItem<Item> BRIQUETTE =
            ITEMS.registerSimpleItem("drill_briquette", p -> p.stacksTo(64));
    public static final DeferredItem<ModuleItem> FLUID_MODULE =
            ITEMS.registerItem("fluid_module", p -> new ModuleItem(p.stacksTo(1), false));
    public static final DeferredItem<ModuleItem> LIGHT_MODULE =
            ITEMS.registerItem("light_module", p -> new ModuleItem(p.stacksTo(1), false));
    /**
     * The swim module is fire resistant, like the two netherite drills.
     */
    public static final DeferredItem<ModuleItem> SWIM_MODULE =
            ITEMS.registerItem("swim_module", p -> new ModuleItem(p.stacksTo(1).fireResistant(), false));
    public static final DeferredItem<ModuleItem> VOID_MODULE =
            ITEMS.registerItem("void_module", p -> new ModuleItem(p.stacksTo(1), true));
    public static final DeferredItem<EngineItem> ENGINE_1 =
            ITEMS.registerItem("engine_1", p -> new EngineItem(p.stacksTo(1), 1));
    public static final DeferredItem<EngineItem> ENGINE_2 =
            ITEMS.registerItem("engine_2", p -> new EngineItem(p.stacksTo(1), 2));
    public static final DeferredItem<EngineItem> ENGINE_3 =
            ITEMS.registerItem("engine_3", p -> new EngineItem(p.stacksTo(1), 3));
    /**
     * StorageItem maps tiers 1, 2 and 3 to 1, 2 and 4 slot units.
     */
    public static final DeferredItem<StorageItem> STORAGE =
            ITEMS.registerItem("storage_upgrade", p -> new StorageItem(p.stacksTo(1), 1));
    public static final DeferredItem<StorageItem> STORAGE_2 =
            ITEMS.registerItem("storage_upgrade_2", p -> new StorageItem(p.stacksTo(1), 2));
    public static final DeferredItem<StorageItem> STORAGE_3 =
            ITEMS.registerItem("storage_upgrade_3", p -> new StorageItem(p.stacksTo(1), 3));
    /**
     * MenuType uses the two-argument constructor of each menu class to build the client-side copy
     * when the server opens it.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<VehicleMenu>> MENU =
            MENUS.register("vehicle", () -> new MenuType<>(VehicleMenu::new, FeatureFlags.DEFAULT_FLAGS));
    public static final DeferredHolder<MenuType<?>, MenuType<VoidFilterMenu>> FILTER_MENU =
            MENUS.register("void_filter", () -> new MenuType<>(VoidFilterMenu::new, FeatureFlags.DEFAULT_FLAGS));

    public TunnelCraft(IEventBus bus, ModContainer container) {
        SOUNDS.register(bus);
        // Each deferred register must be attached here, during construction, or its entries are
        // never created.
        BLOCKS.register(bus); ITEMS.register(bus); ENTITIES.register(bus); MENUS.register(bus);
        // Boolean.getBoolean reads a JVM system property, so the self-test runs only when the game
        // is started with -Dtunnelcraft.selfTest=true. Its listener goes on the game event bus,
        // where server start events are posted.
        if (Boolean.getBoolean("tunnelcraft.selfTest"))
            NeoForge.EVENT_BUS.addListener((ServerStartedEvent e) -> DevSelfTest.run(e.getServer()));
        // As a server config, the values are loaded per world on the server.
        container.registerConfig(ModConfig.Type.SERVER, TunnelConfig.SPEC);
        bus.addListener((BuildCreativeModeTabContentsEvent e) -> {
            // The items are added in this order to the tools and utilities tab only.
            if (e.getTabKey() == CreativeModeTabs.TOOLS_AND_UTILITIES) {
                e.accept(VEHICLE_ITEM); e.accept(IRON); e.accept(DIAMOND); e.accept(NETHERITE);
                e.accept(LARGE_IRON); e.accept(LARGE_DIAMOND); e.accept(LARGE_NETHERITE);
                e.accept(STORAGE); e.accept(STORAGE_2); e.accept(STORAGE_3); e.accept(BRIQUETTE);
                e.accept(FLUID_MODULE); e.accept(SWIM_MODULE); e.accept(LIGHT_MODULE); e.accept(VOID_MODULE);
                e.accept(ENGINE_1); e.accept(ENGINE_2); e.accept(ENGINE_3);
            }
        });
        // The light payload registrar is marked optional, so a missing handler on the other side
        // does not block the connection; reports from senders that are not server players are
        // ignored.
        bus.addListener((RegisterPayloadHandlersEvent e) -> e.registrar("1").optional()
                .playToServer(DynamicLightPayload.TYPE, DynamicLightPayload.CODEC,
                        (p, c) -> {
                            if (c.player() instanceof ServerPlayer sp)
                                DynamicLightSupport.report(sp, p.enabled());
                        }));
        // The control payload is required and reaches the vehicle only when the sending player is
        // riding a DrillVehicle; otherwise it is dropped.
        bus.addListener((RegisterPayloadHandlersEvent e) -> e.registrar("1")
                .playToServer(ControlPayload.TYPE, ControlPayload.CODEC,
                        (p, c) -> { if (c.player().getVehicle() instanceof DrillVehicle v) v.action(c.player(), p.action()); }));
    }

    /**
     * Builds ids in this mod's namespace; id("vehicle_engine") gives tunnelcraft:vehicle_engine.
     */
    public static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath(ID, path);
    }
}
