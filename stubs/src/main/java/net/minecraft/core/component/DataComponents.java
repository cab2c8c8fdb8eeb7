// Stand-in for Minecraft's DataComponents: the component types the mod reads and writes.
package net.minecraft.core.component;

public final class DataComponents {
    public static final DataComponentType<Integer> MAX_STACK_SIZE = new DataComponentType<>("max_stack_size");

    private DataComponents() {
    }
}
