// Stand-in for Minecraft's Item: an item kind with its default components and its use hooks.
package net.minecraft.world.item;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.Tool;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.FuelValues;

public class Item implements ItemLike {
    private final Holder.Reference<Item> holder = BuiltInRegistries.ITEM.createIntrusiveHolder(this);
    private final DataComponentMap components;
    private final Item craftingRemainingItem;

    public Item(Properties properties) {
        this.components = properties.components.build();
        this.craftingRemainingItem = properties.craftingRemainingItem;
    }

    public DataComponentMap components() {
        return components;
    }

    public Holder.Reference<Item> builtInRegistryHolder() {
        return holder;
    }

    @Override
    public Item asItem() {
        return this;
    }

    /** "item.<namespace>.<path>" from the registered id. */
    public String getDescriptionId() {
        Identifier id = BuiltInRegistries.ITEM.getKey(this);
        return id == null ? "item.unregistered" : id.toLanguageKey("item");
    }

    public Component getName() {
        return Component.translatable(getDescriptionId());
    }

    /** The stack's ITEM_NAME, else the item's translated name. */
    public Component getName(ItemStack stack) {
        Component name = stack.get(DataComponents.ITEM_NAME);
        return name != null ? name : getName();
    }

    /** What stays in the crafting grid or the fuel slot after one item is used up (a lava bucket leaves a bucket). */
    public ItemStackTemplate getCraftingRemainder() {
        return craftingRemainingItem == null ? null : new ItemStackTemplate(craftingRemainingItem);
    }

    public int getBurnTime(ItemStack stack, RecipeType<?> recipeType, FuelValues fuelValues) {
        return fuelValues.burnDuration(stack);
    }

    /** Enchanted stacks shimmer. */
    public boolean isFoil(ItemStack stack) {
        return stack.isEnchanted();
    }

    public InteractionResult useOn(UseOnContext context) {
        return InteractionResult.PASS;
    }

    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    /** Runs before the clicked block's own interaction (NeoForge's item extension). */
    public InteractionResult onItemUseFirst(ItemStack stack, UseOnContext context) {
        return InteractionResult.PASS;
    }

    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
            Consumer<Component> tooltip, TooltipFlag flag) {
    }

    @Override
    public String toString() {
        Identifier id = BuiltInRegistries.ITEM.getKey(this);
        return id == null ? getClass().getSimpleName() : id.toString();
    }

    /** What tooltip code may look at; the mod's tooltips look at none of it. */
    public interface TooltipContext {
        static TooltipContext of(Level level) {
            return new TooltipContext() {
            };
        }
    }

    public static class Properties {
        final DataComponentMap.Builder components = DataComponentMap.builder()
                .set(DataComponents.MAX_STACK_SIZE, 64);
        Item craftingRemainingItem;

        public <T> Properties component(DataComponentType<T> type, T value) {
            components.set(type, value);
            return this;
        }

        public Properties stacksTo(int size) {
            return component(DataComponents.MAX_STACK_SIZE, size);
        }

        /** A damageable item: it stacks to 1 and starts undamaged. */
        public Properties durability(int maxDamage) {
            return component(DataComponents.MAX_DAMAGE, maxDamage).component(DataComponents.DAMAGE, 0).stacksTo(1);
        }

        /** Item entities take no fire damage in this host, so there is nothing to mark. */
        public Properties fireResistant() {
            return this;
        }

        public Properties craftRemainder(Item item) {
            craftingRemainingItem = item;
            return this;
        }

        /** The registered id arrives with registration; names are read from the registry. */
        public Properties setId(ResourceKey<Item> id) {
            return this;
        }

        /**
         * A tool of the material for the blocks in the mineable tag: it gets their drops, except
         * for the material's incorrect blocks; it has the material's durability.
         */
        private Properties tool(ToolMaterial material, TagKey<Block> mineable) {
            // Minecraft's rule for the mineable tag also carries the material's mining speed;
            // these rules hold none.
            return component(DataComponents.TOOL, new Tool(List.of(
                    new Tool.Rule(material.incorrectBlocksForDrops(), false), new Tool.Rule(mineable, true))))
                    .durability(material.durability());
        }

        public Properties pickaxe(ToolMaterial material, float attackDamage, float attackSpeed) {
            // Damage and speed are ignored; Minecraft's pickaxe also adds attack attributes,
            // enchantability and repair items.
            return tool(material, BlockTags.MINEABLE_WITH_PICKAXE);
        }

        public Properties axe(ToolMaterial material) {
            return tool(material, BlockTags.MINEABLE_WITH_AXE);
        }
    }
}
