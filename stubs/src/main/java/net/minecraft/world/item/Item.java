// Stand-in for Minecraft's Item: an item kind with its default components.
package net.minecraft.world.item;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;

public class Item {
    private final DataComponentMap components;
    private final Holder<Item> holder = Holder.direct(this);

    public Item(Properties properties) {
        this.components = properties.components.build();
    }

    public DataComponentMap components() {
        return components;
    }

    public int getDefaultMaxStackSize() {
        return components.getOrDefault(DataComponents.MAX_STACK_SIZE, 1);
    }

    public Holder<Item> builtInRegistryHolder() {
        return holder;
    }

    public static class Properties {
        final DataComponentMap.Builder components = DataComponentMap.builder()
                .set(DataComponents.MAX_STACK_SIZE, 64);

        public <T> Properties component(DataComponentType<T> type, T value) {
            components.set(type, value);
            return this;
        }

        public Properties stacksTo(int size) {
            return component(DataComponents.MAX_STACK_SIZE, size);
        }
    }
}
