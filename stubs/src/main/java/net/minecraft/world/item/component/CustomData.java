// Stand-in for Minecraft's CustomData: free-form NBT a mod keeps on an item stack.
package net.minecraft.world.item.component;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.function.Consumer;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.nbt.TagParser;
import net.minecraft.world.item.ItemStack;

/** Holds its own copy of the tag, so changing a tag read from it never changes the stack. */
public final class CustomData {
    public static final CustomData EMPTY = new CustomData(new CompoundTag());
    /** Saved as the compound itself in NBT, and as its text (SNBT) in other formats so no number loses its width. */
    public static final Codec<CustomData> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, CustomData input) {
            return DataResult.success(ops == NbtOps.INSTANCE ? NbtOps.INSTANCE.convertTo(ops, input.copyTag())
                    : ops.createString(input.tag.toString()));
        }

        @Override
        public <T> DataResult<CustomData> parse(DynamicOps<T> ops, T input) {
            DataResult<String> text = ops.getStringValue(input);
            if (text.isSuccess()) {
                try {
                    return DataResult.success(of(TagParser.parseCompoundFully(text.getOrThrow())));
                } catch (IllegalArgumentException e) {
                    return DataResult.error(e::getMessage);
                }
            }
            Tag tag = ops.convertTo(NbtOps.INSTANCE, input);
            return tag instanceof CompoundTag compound ? DataResult.success(of(compound))
                    : DataResult.error(() -> "Custom data is not a compound: " + input);
        }
    };
    private final CompoundTag tag;

    private CustomData(CompoundTag tag) {
        this.tag = tag;
    }

    public static CustomData of(CompoundTag tag) {
        return tag.isEmpty() ? EMPTY : new CustomData(tag.copy());
    }

    /** Edits a copy of the stack's custom data and stores it back; an emptied tag removes the component. */
    public static void update(DataComponentType<CustomData> type, ItemStack stack, Consumer<CompoundTag> updater) {
        CompoundTag tag = stack.getOrDefault(type, EMPTY).copyTag();
        updater.accept(tag);
        if (tag.isEmpty()) stack.remove(type);
        else stack.set(type, of(tag));
    }

    public CompoundTag copyTag() {
        return tag.copy();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CustomData other && tag.equals(other.tag);
    }

    @Override
    public int hashCode() {
        return tag.hashCode();
    }

    @Override
    public String toString() {
        return tag.toString();
    }
}
