// Stand-in for Minecraft's ServerPlayerGameMode: a server player's game mode (survival, creative, ...).
package net.minecraft.server.level;

import net.minecraft.world.level.GameType;

public class ServerPlayerGameMode {
    protected final ServerPlayer player;
    private GameType gameMode = GameType.SURVIVAL;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    public GameType getGameModeForPlayer() {
        return gameMode;
    }

    /** Switches the mode and sets the player's abilities to match it; false if it was already set. */
    public boolean changeGameModeForPlayer(GameType type) {
        if (type == gameMode) return false;
        gameMode = type;
        player.updateAbilities(type);
        return true;
    }
}
