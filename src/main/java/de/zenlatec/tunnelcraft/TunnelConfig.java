/*
 * Builds the mod's server config spec once, in a static initializer. It has a vehicle section for
 * cargo, fuel and speed, then one section per drill type and one per engine tier, each wrapped in
 * push and pop so its keys nest under that name. The drill and engine value handles are grouped
 * into records and held in immutable maps keyed by drill name and by engine tier. Callers read
 * values through these handles, and StorageItem checks SPEC.isLoaded before doing so.
 */
package de.zenlatec.tunnelcraft;

import java.util.List;
import java.util.Map;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class TunnelConfig {
    public static final ModConfigSpec SPEC;
    public static final Map<String, DrillSettings> DRILLS;
    public static final Map<Integer, EngineSettings> ENGINES;
    public static final ModConfigSpec.IntValue BASE_SLOTS, UPGRADE_SLOTS, MAX_UPGRADES,
            DRIVE_FUEL, BRIQUETTE_FUEL;
    public static final ModConfigSpec.DoubleValue SPEED, IDLE_SPEED_MULTIPLIER;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> EXTRA_FUELS;

    static {
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();
        // Every push must be matched by a pop before the next section begins, or later keys would
        // nest under the wrong path.
        b.push("vehicle");
        BASE_SLOTS = b.comment("Base cargo slots (multiples of 9 recommended). Restart server after changes.")
                .defineInRange("baseSlots", 54, 9, 162);
        UPGRADE_SLOTS = b.defineInRange("slotsPerUpgrade", 27, 9, 54);
        MAX_UPGRADES = b.defineInRange("maxStorageUpgrades", 4, 0, 4);
        DRIVE_FUEL = b.comment("Burn ticks consumed per moving server tick.")
                .defineInRange("driveFuel", 1, 0, 100);
        BRIQUETTE_FUEL = b.comment("Vehicle burn ticks per drill briquette; default 4800 = three regular coal items.")
                .defineInRange("briquetteBurnTicks", 4800, 1, 10000000);
        SPEED = b.defineInRange("speed", 0.12, 0.02, 0.35);
        IDLE_SPEED_MULTIPLIER = b.comment("Travel speed multiplier only while drill is switched off.")
                .defineInRange("idleSpeedMultiplier", 1.5, 0.1, 3.0);
        EXTRA_FUELS = b.comment("Additional or overridden fuels: namespace:item=burnTicks; furnace fuels work automatically.")
                .defineListAllowEmpty("extraFuels", List.of(), () -> "minecraft:stick=100",
                        v -> v instanceof String s && s.matches("[a-z0-9_.-]+:[a-z0-9_./-]+=[1-9][0-9]*"));
        b.pop();
        // Sections are defined in argument evaluation order, but Map.of gives no iteration order,
        // so lookups should go by drill name.
        DRILLS = Map.of("iron", drill(b, "iron", 2500, 8, 8, 1),
                "diamond", drill(b, "diamond", 15610, 4, 6, 2),
                "netherite", drill(b, "netherite", 20310, 3, 5, 3),
                "large_iron", drill(b, "large_iron", 7500, 8, 8, 1),
                "large_diamond", drill(b, "large_diamond", 46830, 4, 6, 2),
                "large_netherite", drill(b, "large_netherite", 60930, 3, 5, 3));
        ENGINES = Map.of(1, engine(b, 1, 1.10, 1.15, 1.10),
                2, engine(b, 2, 1.20, 1.20, 1.20),
                3, engine(b, 3, 1.30, 1.25, 1.35));
        SPEC = b.build();
    }

    /**
     * The arguments become defaults inside fixed bounds, such as miningLevel 0 to 3;
     * speedMultiplier defaults to 1.20 for every drill whatever the arguments are.
     */
    private static DrillSettings drill(ModConfigSpec.Builder b, String name, int durability, int time, int fuel, int level) {
        b.push(name);
        DrillSettings result = new DrillSettings(
                b.defineInRange("durability", durability, 1, 10_000_000),
                b.comment("Legacy key: since 0.2.0, shared ticks per complete bore face, before Efficiency.")
                        .defineInRange("ticksPerBlock", time, 1, 1200),
                b.defineInRange("fuelPerBlock", fuel, 0, 10_000),
                b.comment("0 stone, 1 iron, 2 diamond, 3 netherite").defineInRange("miningLevel", level, 0, 3),
                b.comment("Boring speed multiplier; 1.2 means 20 percent faster. Fractional ticks are balanced across completed faces.")
                        .defineInRange("speedMultiplier", 1.20, 0.1, 10.0));
        b.pop();
        return result;
    }

    private static EngineSettings engine(
            ModConfigSpec.Builder b, int tier, double drive, double bore, double fuel
    ) {
        // Sections are named engine1 to engine3, and every multiplier is bounded to 1.0 to 3.0, so
        // none can be set below one.
        b.push("engine" + tier);
        EngineSettings result = new EngineSettings(
                b.defineInRange("driveMultiplier", drive, 1.0, 3.0),
                b.defineInRange("boreMultiplier", bore, 1.0, 3.0),
                b.defineInRange("fuelMultiplier", fuel, 1.0, 3.0));
        b.pop();
        return result;
    }

    public record DrillSettings(
            ModConfigSpec.IntValue durability,
            ModConfigSpec.IntValue ticksPerBlock,
            ModConfigSpec.IntValue fuelPerBlock,
            ModConfigSpec.IntValue miningLevel,
            ModConfigSpec.DoubleValue speedMultiplier
    ) {}

    public record EngineSettings(
            ModConfigSpec.DoubleValue drive,
            ModConfigSpec.DoubleValue bore,
            ModConfigSpec.DoubleValue fuel
    ) {}

    private TunnelConfig() {}
}
