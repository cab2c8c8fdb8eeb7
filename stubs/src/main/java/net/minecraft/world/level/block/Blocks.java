// Stand-in for Minecraft's Blocks: the vanilla blocks the host knows, each registered in BuiltInRegistries.BLOCK with its drop rule.
package net.minecraft.world.level.block;

import java.util.function.Function;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.BlockBehaviour.Properties;
import net.minecraft.world.level.material.Fluids;

/**
 * Registers a small set of vanilla blocks in BuiltInRegistries.BLOCK under the default namespace,
 * giving each one a fixed Block.Loot rule, whereas Minecraft reads block drops from data loot
 * tables. The stone helper also requires the correct tool, soil does not, and falling builds a
 * FallingBlock that drops itself. Hardness values follow vanilla.
 */
public final class Blocks {
    public static final Block AIR = register("air", AirBlock::new,
            Properties.of().noCollision().replaceable().air().noLootTable(), Block.Loot.SELF);

    // Stone and its kin: need a pickaxe.
    public static final Block STONE = stone("stone", 1.5F, Block.Loot.other("minecraft:cobblestone"));
    public static final Block GRANITE = stone("granite", 1.5F, Block.Loot.SELF);
    public static final Block DIORITE = stone("diorite", 1.5F, Block.Loot.SELF);
    public static final Block ANDESITE = stone("andesite", 1.5F, Block.Loot.SELF);
    public static final Block DEEPSLATE = stone("deepslate", 3, Block.Loot.other("minecraft:cobbled_deepslate"));
    public static final Block TUFF = stone("tuff", 1.5F, Block.Loot.SELF);
    public static final Block CALCITE = stone("calcite", 0.75F, Block.Loot.SELF);
    public static final Block DRIPSTONE_BLOCK = stone("dripstone_block", 1.5F, Block.Loot.SELF);
    public static final Block SMOOTH_BASALT = stone("smooth_basalt", 1.25F, Block.Loot.SELF);
    public static final Block COBBLESTONE = stone("cobblestone", 2, Block.Loot.SELF);
    public static final Block COBBLED_DEEPSLATE = stone("cobbled_deepslate", 3.5F, Block.Loot.SELF);
    public static final Block STONE_BRICKS = stone("stone_bricks", 1.5F, Block.Loot.SELF);
    public static final Block SANDSTONE = stone("sandstone", 0.8F, Block.Loot.SELF);
    public static final Block RED_SANDSTONE = stone("red_sandstone", 0.8F, Block.Loot.SELF);
    public static final Block TERRACOTTA = stone("terracotta", 1.25F, Block.Loot.SELF);
    public static final Block NETHERRACK = stone("netherrack", 0.4F, Block.Loot.SELF);
    public static final Block BASALT = stone("basalt", 1.25F, Block.Loot.SELF);
    public static final Block BLACKSTONE = stone("blackstone", 1.5F, Block.Loot.SELF);
    public static final Block MAGMA_BLOCK = stone("magma_block", 0.5F, Block.Loot.SELF);
    public static final Block CRIMSON_NYLIUM = stone("crimson_nylium", 0.4F, Block.Loot.other("minecraft:netherrack"));
    public static final Block WARPED_NYLIUM = stone("warped_nylium", 0.4F, Block.Loot.other("minecraft:netherrack"));
    public static final Block END_STONE = stone("end_stone", 3, Block.Loot.SELF);
    public static final Block OBSIDIAN = stone("obsidian", 50, Block.Loot.SELF);
    public static final Block ANCIENT_DEBRIS = stone("ancient_debris", 30, Block.Loot.SELF);
    /**
     * Bedrock has no noLootTable here and keeps Loot.SELF, so breaking it yields a bedrock item;
     * Minecraft's bedrock has no loot table and drops nothing.
     */
    public static final Block BEDROCK = register("bedrock", Block::new,
            Properties.of().strength(-1), Block.Loot.SELF);

    // Ores: drop their material, with experience; Silk Touch keeps the ore.
    public static final Block COAL_ORE = stone("coal_ore", 3, Block.Loot.ore("minecraft:coal", 1, 1, 0, 2));
    public static final Block DEEPSLATE_COAL_ORE = stone("deepslate_coal_ore", 4.5F, Block.Loot.ore("minecraft:coal", 1, 1, 0, 2));
    public static final Block IRON_ORE = stone("iron_ore", 3, Block.Loot.ore("minecraft:raw_iron", 1, 1, 0, 0));
    public static final Block DEEPSLATE_IRON_ORE = stone("deepslate_iron_ore", 4.5F, Block.Loot.ore("minecraft:raw_iron", 1, 1, 0, 0));
    public static final Block COPPER_ORE = stone("copper_ore", 3, Block.Loot.ore("minecraft:raw_copper", 2, 5, 0, 0));
    public static final Block DEEPSLATE_COPPER_ORE = stone("deepslate_copper_ore", 4.5F, Block.Loot.ore("minecraft:raw_copper", 2, 5, 0, 0));
    public static final Block GOLD_ORE = stone("gold_ore", 3, Block.Loot.ore("minecraft:raw_gold", 1, 1, 0, 0));
    public static final Block DEEPSLATE_GOLD_ORE = stone("deepslate_gold_ore", 4.5F, Block.Loot.ore("minecraft:raw_gold", 1, 1, 0, 0));
    /**
     * Fortune multiplies the count here, as it does for the other ores; Minecraft's redstone ore
     * instead adds between zero and the Fortune level to the count.
     */
    public static final Block REDSTONE_ORE = stone("redstone_ore", 3, Block.Loot.ore("minecraft:redstone", 4, 5, 1, 5));
    public static final Block DEEPSLATE_REDSTONE_ORE = stone("deepslate_redstone_ore", 4.5F, Block.Loot.ore("minecraft:redstone", 4, 5, 1, 5));
    public static final Block LAPIS_ORE = stone("lapis_ore", 3, Block.Loot.ore("minecraft:lapis_lazuli", 4, 9, 2, 5));
    public static final Block DEEPSLATE_LAPIS_ORE = stone("deepslate_lapis_ore", 4.5F, Block.Loot.ore("minecraft:lapis_lazuli", 4, 9, 2, 5));
    public static final Block DIAMOND_ORE = stone("diamond_ore", 3, Block.Loot.ore("minecraft:diamond", 1, 1, 3, 7));
    public static final Block DEEPSLATE_DIAMOND_ORE = stone("deepslate_diamond_ore", 4.5F, Block.Loot.ore("minecraft:diamond", 1, 1, 3, 7));
    public static final Block EMERALD_ORE = stone("emerald_ore", 3, Block.Loot.ore("minecraft:emerald", 1, 1, 3, 7));
    public static final Block DEEPSLATE_EMERALD_ORE = stone("deepslate_emerald_ore", 4.5F, Block.Loot.ore("minecraft:emerald", 1, 1, 3, 7));
    public static final Block NETHER_GOLD_ORE = stone("nether_gold_ore", 3, Block.Loot.ore("minecraft:gold_nugget", 2, 6, 0, 1));
    public static final Block NETHER_QUARTZ_ORE = stone("nether_quartz_ore", 3, Block.Loot.ore("minecraft:quartz", 1, 1, 2, 5));

    // Metal blocks (crafting materials).
    public static final Block COAL_BLOCK = stone("coal_block", 5, Block.Loot.SELF);
    public static final Block IRON_BLOCK = stone("iron_block", 5, Block.Loot.SELF);
    public static final Block GOLD_BLOCK = stone("gold_block", 3, Block.Loot.SELF);
    public static final Block DIAMOND_BLOCK = stone("diamond_block", 5, Block.Loot.SELF);
    public static final Block NETHERITE_BLOCK = stone("netherite_block", 50, Block.Loot.SELF);

    // Soil and sand: any tool.
    public static final Block DIRT = soil("dirt", 0.5F, Block.Loot.SELF);
    public static final Block COARSE_DIRT = soil("coarse_dirt", 0.5F, Block.Loot.SELF);
    public static final Block ROOTED_DIRT = soil("rooted_dirt", 0.5F, Block.Loot.SELF);
    public static final Block GRASS_BLOCK = soil("grass_block", 0.6F, Block.Loot.other("minecraft:dirt"));
    public static final Block PODZOL = soil("podzol", 0.5F, Block.Loot.other("minecraft:dirt"));
    public static final Block MYCELIUM = soil("mycelium", 0.6F, Block.Loot.other("minecraft:dirt"));
    public static final Block MUD = soil("mud", 0.5F, Block.Loot.SELF);
    public static final Block CLAY = soil("clay", 0.6F, new Block.Loot("minecraft:clay_ball", 4, 4, true, false, false, 0, 0));
    public static final Block SOUL_SAND = soil("soul_sand", 0.5F, Block.Loot.SELF);
    public static final Block SOUL_SOIL = soil("soul_soil", 0.5F, Block.Loot.SELF);
    public static final Block SAND = falling("sand", 0.5F);
    public static final Block RED_SAND = falling("red_sand", 0.5F);
    /**
     * Gravel always drops itself here, without the chance of flint that Minecraft's gravel gives,
     * which rises with Fortune.
     */
    public static final Block GRAVEL = falling("gravel", 0.6F);
    public static final Block WHITE_CONCRETE_POWDER = falling("white_concrete_powder", 0.5F);

    // Wood.
    public static final Block OAK_LOG = register("oak_log", Block::new, Properties.of().strength(2), Block.Loot.SELF);
    public static final Block OAK_PLANKS = register("oak_planks", Block::new, Properties.of().strength(2), Block.Loot.SELF);
    /**
     * Leaves drop nothing here unless mined with Silk Touch; Minecraft's leaves also drop to
     * shears and can yield saplings, sticks and apples.
     */
    public static final Block OAK_LEAVES = register("oak_leaves", Block::new,
            Properties.of().strength(0.2F).noOcclusion(), Block.Loot.silkTouchOnly());
    public static final Block CHEST = register("chest", ChestBlock::new,
            Properties.of().strength(2.5F).noOcclusion(), Block.Loot.SELF);
    public static final Block TORCH = register("torch", TorchBlock::new,
            Properties.of().noCollision().instabreak().lightLevel(state -> 14), Block.Loot.SELF);

    // Liquids: no drops, no collision.
    public static final Block WATER = register("water", p -> new LiquidBlock(Fluids.WATER, p),
            Properties.of().noCollision().strength(100).replaceable().noLootTable(), Block.Loot.SELF);
    public static final Block LAVA = register("lava", p -> new LiquidBlock(Fluids.LAVA, p),
            Properties.of().noCollision().strength(100).replaceable().noLootTable().lightLevel(state -> 15),
            Block.Loot.SELF);

    private Blocks() {
    }

    private static Block register(String name, Function<Properties, Block> factory, Properties properties,
            Block.Loot loot) {
        ResourceKey<Block> key = ResourceKey.create(Registries.BLOCK, Identifier.withDefaultNamespace(name));
        Block block = factory.apply(properties);
        block.loot = loot;
        return Registry.register(BuiltInRegistries.BLOCK, key, block);
    }

    private static Block stone(String name, float hardness, Block.Loot loot) {
        return register(name, Block::new, Properties.of().strength(hardness).requiresCorrectToolForDrops(), loot);
    }

    private static Block soil(String name, float hardness, Block.Loot loot) {
        return register(name, Block::new, Properties.of().strength(hardness), loot);
    }

    private static Block falling(String name, float hardness) {
        return register(name, FallingBlock::new, Properties.of().strength(hardness), Block.Loot.SELF);
    }
}
