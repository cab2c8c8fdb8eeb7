// Stand-in for NeoForge's FakePlayerFactory: one "[Minecraft]" fake player per level, made on first use.
package net.neoforged.neoforge.common.util;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.level.ServerLevel;

public final class FakePlayerFactory {
    private static final String NAME = "[Minecraft]";
    private static final GameProfile MINECRAFT = new GameProfile(
            UUID.nameUUIDFromBytes(NAME.getBytes(StandardCharsets.UTF_8)), NAME);
    /**
     * Never cleared in this stub, whereas NeoForge drops a level's fake players when that level
     * unloads.
     */
    private static final Map<ServerLevel, FakePlayer> PLAYERS = new HashMap<>();

    private FakePlayerFactory() {
    }

    public static synchronized FakePlayer getMinecraft(ServerLevel level) {
        return PLAYERS.computeIfAbsent(level, l -> new FakePlayer(l, MINECRAFT));
    }
}
