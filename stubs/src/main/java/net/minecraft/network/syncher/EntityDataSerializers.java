// Stand-in for Minecraft's EntityDataSerializers: the synced value types.
package net.minecraft.network.syncher;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public final class EntityDataSerializers {
    public static final EntityDataSerializer<Byte> BYTE = new EntityDataSerializer<>() { };
    public static final EntityDataSerializer<Integer> INT = new EntityDataSerializer<>() { };
    public static final EntityDataSerializer<Long> LONG = new EntityDataSerializer<>() { };
    public static final EntityDataSerializer<Float> FLOAT = new EntityDataSerializer<>() { };
    public static final EntityDataSerializer<String> STRING = new EntityDataSerializer<>() { };
    public static final EntityDataSerializer<Boolean> BOOLEAN = new EntityDataSerializer<>() { };
    public static final EntityDataSerializer<BlockPos> BLOCK_POS = new EntityDataSerializer<>() { };
    public static final EntityDataSerializer<Optional<BlockPos>> OPTIONAL_BLOCK_POS = new EntityDataSerializer<>() { };
    public static final EntityDataSerializer<BlockState> BLOCK_STATE = new EntityDataSerializer<>() { };
    public static final EntityDataSerializer<ItemStack> ITEM_STACK = new EntityDataSerializer<>() {
        @Override
        public ItemStack copy(ItemStack value) {
            return value.copy();
        }
    };

    private EntityDataSerializers() {
    }
}
