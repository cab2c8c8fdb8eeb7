// Stand-in for Minecraft's NumericTag: an NBT number of some width.
package net.minecraft.nbt;

import java.util.Optional;

public sealed interface NumericTag extends Tag permits ByteTag, ShortTag, IntTag, LongTag, FloatTag, DoubleTag {
    Number box();

    @Override
    default Optional<Number> asNumber() {
        return Optional.of(box());
    }
}
