// Stand-in for Minecraft's BuiltInRegistries: the registry instances, filled by vanilla content's class init and by mods.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.Fluid;

public final class BuiltInRegistries {
    /** Every registry, by its key's id; RegistryAccess and the launcher's registration walk this. */
    public static final Registry<Registry<?>> REGISTRY =
            new Registry<>(ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("root")));
    public static final Registry<Block> BLOCK = create(Registries.BLOCK);
    public static final Registry<Fluid> FLUID = create(Registries.FLUID);
    public static final Registry<Item> ITEM = create(Registries.ITEM);
    public static final Registry<EntityType<?>> ENTITY_TYPE = create(Registries.ENTITY_TYPE);
    public static final Registry<MenuType<?>> MENU = create(Registries.MENU);
    public static final Registry<SoundEvent> SOUND_EVENT = create(Registries.SOUND_EVENT);
    public static final Registry<DataComponentType<?>> DATA_COMPONENT_TYPE = create(Registries.DATA_COMPONENT_TYPE);
    /**
     * Enchantments are data in the game; the host keeps them in a plain registry that the class
     * init of Enchantments fills. Level.registryAccess() finds it like the others.
     */
    public static final Registry<Enchantment> ENCHANTMENT = create(Registries.ENCHANTMENT);

    private static final String[] DATA_CLASSES = {"net.minecraft.world.item.enchantment.Enchantments"};

    private BuiltInRegistries() {
    }

    /** Creates a registry and lists it in REGISTRY; mods may add registries the same way. */
    public static <T> Registry<T> create(ResourceKey<? extends Registry<T>> key) {
        Registry<T> registry = new Registry<>(key);
        Registry.register(REGISTRY, key.identifier(), registry);
        return registry;
    }

    /** Runs the class init of the data-registry contents (enchantments), so lookups find them. */
    public static void bootstrapData() {
        for (String name : DATA_CLASSES) {
            try {
                Class.forName(name, true, BuiltInRegistries.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                // No such content in this build.
            }
        }
    }
}
