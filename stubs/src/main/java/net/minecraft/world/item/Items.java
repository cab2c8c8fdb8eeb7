// Stand-in for Minecraft's Items: the vanilla items the host knows, each registered in BuiltInRegistries.ITEM.
package net.minecraft.world.item;

import java.util.List;
import java.util.function.Function;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;

/**
 * Every vanilla block except air and the liquids gets a BlockItem under the block's id: the
 * constants below for the blocks code names, the rest when this class initialises.
 */
public final class Items {
    public static final Item AIR = register("air", Item::new, new Item.Properties());

    public static final Item STONE = block(Blocks.STONE);
    public static final Item COBBLESTONE = block(Blocks.COBBLESTONE);
    public static final Item DIRT = block(Blocks.DIRT);
    public static final Item SAND = block(Blocks.SAND);
    public static final Item IRON_BLOCK = block(Blocks.IRON_BLOCK);
    public static final Item GOLD_BLOCK = block(Blocks.GOLD_BLOCK);
    public static final Item DIAMOND_BLOCK = block(Blocks.DIAMOND_BLOCK);
    public static final Item NETHERITE_BLOCK = block(Blocks.NETHERITE_BLOCK);
    public static final Item OAK_LOG = block(Blocks.OAK_LOG);
    public static final Item OAK_PLANKS = block(Blocks.OAK_PLANKS);
    public static final Item TORCH = block(Blocks.TORCH);

    public static final Item COAL = item("coal");
    public static final Item CHARCOAL = item("charcoal");
    public static final Item DIAMOND = item("diamond");
    public static final Item EMERALD = item("emerald");
    public static final Item RAW_IRON = item("raw_iron");
    public static final Item RAW_COPPER = item("raw_copper");
    public static final Item RAW_GOLD = item("raw_gold");
    public static final Item REDSTONE = item("redstone");
    public static final Item LAPIS_LAZULI = item("lapis_lazuli");
    public static final Item QUARTZ = item("quartz");
    public static final Item CLAY_BALL = item("clay_ball");
    public static final Item IRON_INGOT = item("iron_ingot");
    public static final Item GOLD_INGOT = item("gold_ingot");
    public static final Item GOLD_NUGGET = item("gold_nugget");
    public static final Item STICK = item("stick");
    /**
     * The bucket items are plain Items here, unlike Minecraft's bucket item class, which picks up
     * and places fluids when used.
     */
    public static final Item BUCKET = register("bucket", Item::new, new Item.Properties().stacksTo(16));
    public static final Item LAVA_BUCKET = register("lava_bucket", Item::new,
            new Item.Properties().craftRemainder(BUCKET).stacksTo(1));
    public static final Item DIAMOND_AXE = register("diamond_axe", Item::new,
            new Item.Properties().axe(ToolMaterial.DIAMOND));

    static {
        // The other vanilla blocks get their items too, so every drop has an item.
        List<Block> blocks = BuiltInRegistries.BLOCK.stream().toList();
        for (Block block : blocks) {
            Identifier id = BuiltInRegistries.BLOCK.getKey(block);
            // Every vanilla block that is not air or a liquid gets an item here, including blocks
            // such as wall torches that have no item in Minecraft.
            if (id.getNamespace().equals(Identifier.DEFAULT_NAMESPACE) && block != Blocks.AIR
                    && !(block instanceof LiquidBlock) && !BuiltInRegistries.ITEM.containsKey(id))
                block(block);
        }
    }

    /** Makes sure the vanilla items are registered (runs this class's init once). */
    public static void bootstrap() {
    }

    private static Item item(String name) {
        return register(name, Item::new, new Item.Properties());
    }

    private static Item block(Block block) {
        return Registry.register(BuiltInRegistries.ITEM, BuiltInRegistries.BLOCK.getKey(block),
                new BlockItem(block, new Item.Properties()));
    }

    public static Item register(String name, Function<Item.Properties, Item> factory, Item.Properties properties) {
        return Registry.register(BuiltInRegistries.ITEM, Identifier.withDefaultNamespace(name), factory.apply(properties));
    }
}
