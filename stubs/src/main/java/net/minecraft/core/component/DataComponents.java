// Stand-in for Minecraft's DataComponents: the component types the mod and the host read and write.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.Tool;
import net.minecraft.world.item.enchantment.ItemEnchantments;

public final class DataComponents {
    public static final DataComponentType<CustomData> CUSTOM_DATA = register("custom_data", CustomData.CODEC);
    /**
     * These use plain Codec.INT here, while Minecraft's codecs for these three bound their ranges.
     */
    public static final DataComponentType<Integer> MAX_STACK_SIZE = register("max_stack_size", Codec.INT);
    public static final DataComponentType<Integer> MAX_DAMAGE = register("max_damage", Codec.INT);
    public static final DataComponentType<Integer> DAMAGE = register("damage", Codec.INT);
    public static final DataComponentType<Component> CUSTOM_NAME = register("custom_name", ComponentSerialization.CODEC);
    public static final DataComponentType<Component> ITEM_NAME = register("item_name", ComponentSerialization.CODEC);
    public static final DataComponentType<Identifier> ITEM_MODEL =
            register("item_model", Codec.STRING.xmap(Identifier::parse, Identifier::toString));
    public static final DataComponentType<ItemEnchantments> ENCHANTMENTS = register("enchantments", ItemEnchantments.CODEC);
    public static final DataComponentType<Boolean> ENCHANTMENT_GLINT_OVERRIDE = register("enchantment_glint_override", Codec.BOOL);
    /**
     * The null codec makes the tool component transient here, while Minecraft saves it.
     */
    public static final DataComponentType<Tool> TOOL = register("tool", null);

    private static <T> DataComponentType<T> register(String name, Codec<T> codec) {
        return Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, Identifier.withDefaultNamespace(name),
                DataComponentType.<T>builder().persistent(codec).build());
    }
}
