// Stand-in for Minecraft's ValueOutput: where an entity or block entity writes its saved fields.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;

public interface ValueOutput {
    <T> void store(String key, Codec<T> codec, T value);

    void putBoolean(String key, boolean value);

    void putShort(String key, short value);

    void putInt(String key, int value);

    void putFloat(String key, float value);

    void putDouble(String key, double value);

    void putString(String key, String value);

    /** A nested output stored under the key. */
    ValueOutput child(String key);
}
