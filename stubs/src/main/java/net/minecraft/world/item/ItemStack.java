// Stand-in for Minecraft's ItemStack: an item, a count and the stack's components.
package net.minecraft.world.item;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.component.PatchedDataComponentMap;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.Tool;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.entity.FuelValues;
import net.minecraft.world.level.block.state.BlockState;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Holder<Item>) null, 0, new PatchedDataComponentMap(DataComponentMap.EMPTY));
    /**
     * A non-empty stack as {"id": "ns:path", "count": n (left out when 1), "components": {...}}.
     * Components hold the changes against the item's defaults: "ns:name" -> value for a set
     * component, "!ns:name" -> {} for a removed one. Components without a codec are not saved.
     */
    public static final Codec<ItemStack> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, ItemStack stack) {
            if (stack.isEmpty()) return DataResult.error(() -> "Empty stack");
            Map<String, T> map = new LinkedHashMap<>();
            map.put("id", ops.createString(BuiltInRegistries.ITEM.getKey(stack.getItem()).toString()));
            if (stack.count != 1) map.put("count", ops.createInt(stack.count));
            Map<String, T> components = new LinkedHashMap<>();
            for (Map.Entry<DataComponentType<?>, Optional<?>> entry : stack.components.patch().entrySet()) {
                DataComponentType<?> type = entry.getKey();
                if (type.isTransient()) continue;
                String id = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type).toString();
                if (entry.getValue().isEmpty()) {
                    components.put("!" + id, ops.createMap(Map.of()));
                    continue;
                }
                DataResult<T> value = encodeComponent(ops, type, entry.getValue().get());
                if (value.isError()) return value;
                components.put(id, value.getOrThrow());
            }
            if (!components.isEmpty()) map.put("components", ops.createMap(components));
            return DataResult.success(ops.createMap(map));
        }

        @Override
        public <T> DataResult<ItemStack> parse(DynamicOps<T> ops, T input) {
            return ops.getMap(input).flatMap(map -> {
                Items.bootstrap();
                if (!map.containsKey("id")) return DataResult.error(() -> "Item stack without id: " + input);
                DataResult<String> id = ops.getStringValue(map.get("id"));
                if (id.isError()) return DataResult.error(() -> id.errorMessage().orElseThrow());
                Identifier itemId = Identifier.tryParse(id.getOrThrow());
                Item item = itemId == null ? null : BuiltInRegistries.ITEM.getValue(itemId);
                if (item == null || item == Items.AIR) return DataResult.error(() -> "Unknown item " + id.getOrThrow());
                int count = 1;
                if (map.containsKey("count")) {
                    DataResult<Number> number = ops.getNumberValue(map.get("count"));
                    if (number.isError()) return DataResult.error(() -> number.errorMessage().orElseThrow());
                    count = number.getOrThrow().intValue();
                }
                // Counts above any cap are accepted here: only zero and negative counts are
                // refused, while Minecraft's codec takes only counts from 1 to 99.
                if (count <= 0) return DataResult.error(() -> "Item stack count " + map.get("count"));
                ItemStack stack = new ItemStack(item, count);
                if (!map.containsKey("components")) return DataResult.success(stack);
                DataResult<Map<String, T>> components = ops.getMap(map.get("components"));
                if (components.isError()) return DataResult.error(() -> components.errorMessage().orElseThrow());
                for (Map.Entry<String, T> entry : components.getOrThrow().entrySet()) {
                    boolean removed = entry.getKey().startsWith("!");
                    Identifier typeId = Identifier.tryParse(removed ? entry.getKey().substring(1) : entry.getKey());
                    DataComponentType<?> type = typeId == null ? null : BuiltInRegistries.DATA_COMPONENT_TYPE.getValue(typeId);
                    if (type == null || type.isTransient())
                        return DataResult.error(() -> "Unknown component " + entry.getKey());
                    if (removed) {
                        stack.remove(type);
                        continue;
                    }
                    DataResult<?> value = setComponent(stack, ops, type, entry.getValue());
                    if (value.isError()) return DataResult.error(() -> value.errorMessage().orElseThrow());
                }
                return DataResult.success(stack);
            });
        }
    };

    private final Holder<Item> item;
    private final PatchedDataComponentMap components;
    private int count;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this(item.asItem().builtInRegistryHolder(), count, new PatchedDataComponentMap(item.asItem().components()));
    }

    private ItemStack(Holder<Item> item, int count, PatchedDataComponentMap components) {
        this.item = item;
        this.count = count;
        this.components = components;
    }

    @SuppressWarnings("unchecked")
    private static <T, C> DataResult<T> encodeComponent(DynamicOps<T> ops, DataComponentType<C> type, Object value) {
        return type.codec().encodeStart(ops, (C) value);
    }

    private static <T, C> DataResult<C> setComponent(ItemStack stack, DynamicOps<T> ops, DataComponentType<C> type, T input) {
        DataResult<C> value = type.codec().parse(ops, input);
        value.result().ifPresent(v -> stack.set(type, v));
        return value;
    }

    public boolean isEmpty() {
        return this == EMPTY || item == null || item.value() == Items.AIR || count <= 0;
    }

    /** The item; air for an empty stack. */
    public Item getItem() {
        return isEmpty() ? Items.AIR : item.value();
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public boolean is(TagKey<Item> tag) {
        return !isEmpty() && getItem().builtInRegistryHolder().is(tag);
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        if (this != EMPTY) this.count = count;
    }

    public void grow(int amount) {
        setCount(getCount() + amount);
    }

    public void shrink(int amount) {
        grow(-amount);
    }

    public ItemStack copy() {
        return isEmpty() ? EMPTY : new ItemStack(item, count, components.copy());
    }

    public ItemStack copyWithCount(int count) {
        ItemStack copy = copy();
        if (!copy.isEmpty()) copy.setCount(count);
        return copy;
    }

    public <T> T get(DataComponentType<? extends T> type) {
        return isEmpty() ? null : components.get(type);
    }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T value = get(type);
        return value == null ? fallback : value;
    }

    public boolean has(DataComponentType<?> type) {
        return get(type) != null;
    }

    /** Sets the component on this stack; returns the previous value. An empty stack keeps nothing. */
    public <T> T set(DataComponentType<T> type, T value) {
        return this == EMPTY || item == null ? null : components.set(type, value);
    }

    public <T> T remove(DataComponentType<? extends T> type) {
        return this == EMPTY || item == null ? null : components.remove(type);
    }

    public int getMaxStackSize() {
        return getOrDefault(DataComponents.MAX_STACK_SIZE, 1);
    }

    // ---- durability ----

    public boolean isDamageableItem() {
        // The unbreakable component is not checked here, while in Minecraft it makes a stack that
        // has maximum and current damage not damageable.
        return has(DataComponents.MAX_DAMAGE) && has(DataComponents.DAMAGE);
    }

    public boolean isDamaged() {
        return isDamageableItem() && getDamageValue() > 0;
    }

    public int getDamageValue() {
        return Math.clamp(getOrDefault(DataComponents.DAMAGE, 0), 0, Math.max(0, getMaxDamage()));
    }

    /**
     * This clamps only at zero, so the stored damage can go past the maximum; Minecraft also
     * clamps it to the maximum damage. getDamageValue still clamps when it reads, so a stored 2000
     * with maximum 1561 reads as 1561.
     */
    public void setDamageValue(int damage) {
        set(DataComponents.DAMAGE, Math.max(0, damage));
    }

    public int getMaxDamage() {
        return getOrDefault(DataComponents.MAX_DAMAGE, 0);
    }

    /**
     * Wears the stack by amount, less what Unbreaking saves; a creative player wears nothing.
     * When the damage reaches the maximum the stack breaks: one item is used up and onBreak gets
     * the item.
     */
    public void hurtAndBreak(int amount, ServerLevel level, ServerPlayer player, Consumer<Item> onBreak) {
        if (!isDamageableItem() || amount <= 0) return;
        if (player != null && player.getAbilities().instabuild) return;
        int damage = EnchantmentHelper.processDurabilityChange(level, this, amount);
        if (damage <= 0) return;
        int total = getDamageValue() + damage;
        setDamageValue(total);
        if (total >= getMaxDamage()) {
            Item broken = getItem();
            if (player != null) player.awardStat(Stats.ITEM_BROKEN.get(broken));
            shrink(1);
            setDamageValue(0);
            onBreak.accept(broken);
        }
    }

    // ---- enchantments ----

    /** Adds the enchantment, or raises its level to the given one. */
    public void enchant(Holder<Enchantment> enchantment, int level) {
        ItemEnchantments.Mutable enchantments = new ItemEnchantments.Mutable(getEnchantments());
        enchantments.upgrade(enchantment, level);
        set(DataComponents.ENCHANTMENTS, enchantments.toImmutable());
    }

    public ItemEnchantments getEnchantments() {
        return getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY);
    }

    public boolean isEnchanted() {
        return !getEnchantments().isEmpty();
    }

    /** The shimmer: forced on or off by the glint override, else the item's rule (enchanted stacks). */
    public boolean hasFoil() {
        if (isEmpty()) return false;
        Boolean override = get(DataComponents.ENCHANTMENT_GLINT_OVERRIDE);
        return override != null ? override : getItem().isFoil(this);
    }

    // ---- names, fuel, tools ----

    /** The custom name if the stack has one, else the item's name. */
    public Component getHoverName() {
        Component custom = get(DataComponents.CUSTOM_NAME);
        return custom != null ? custom : getItem().getName(this);
    }

    /** The tooltip: the name, then the lines the item adds (shown with the default display). */
    public List<Component> getTooltipLines(Item.TooltipContext context, Player player, TooltipFlag flag) {
        // Only the name and the item's own lines are listed; Minecraft's tooltip also adds lines
        // from components such as enchantments and, with the advanced flag, the item id.
        List<Component> lines = new ArrayList<>();
        lines.add(getHoverName());
        getItem().appendHoverText(this, context, TooltipDisplay.DEFAULT, lines::add, flag);
        return lines;
    }

    public ItemStackTemplate getCraftingRemainder() {
        return isEmpty() ? null : getItem().getCraftingRemainder();
    }

    public int getBurnTime(RecipeType<?> recipeType, FuelValues fuelValues) {
        return isEmpty() ? 0 : getItem().getBurnTime(this, recipeType, fuelValues);
    }

    /** Whether breaking the block with this stack yields its drops, for blocks that need the right tool. */
    public boolean isCorrectToolForDrops(BlockState state) {
        Tool tool = get(DataComponents.TOOL);
        return tool != null && tool.isCorrectForDrops(state);
    }

    // ---- comparison ----

    /** Same item, same count and same components. */
    public static boolean matches(ItemStack a, ItemStack b) {
        if (a == b) return true;
        return a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
    }

    public static boolean isSameItem(ItemStack a, ItemStack b) {
        return a.getItem() == b.getItem();
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        if (!isSameItem(a, b)) return false;
        if (a.isEmpty() && b.isEmpty()) return true;
        return a.components.equals(b.components);
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }
}
