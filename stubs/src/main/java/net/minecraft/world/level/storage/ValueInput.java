// Stand-in for Minecraft's ValueInput: where an entity or block entity reads its saved fields.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;

import java.util.Optional;

public interface ValueInput {
    <T> Optional<T> read(String key, Codec<T> codec);

    Optional<ValueInput> child(String key);

    ValueInput childOrEmpty(String key);

    boolean getBooleanOr(String key, boolean fallback);

    int getShortOr(String key, short fallback);

    int getIntOr(String key, int fallback);

    float getFloatOr(String key, float fallback);

    double getDoubleOr(String key, double fallback);

    Optional<String> getString(String key);
}
