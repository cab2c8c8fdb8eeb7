// Stand-in for Minecraft's ServerPlayer: a player on the server, with its connection, game mode, statistics and open menu.
package net.minecraft.server.level;

import java.util.List;
import java.util.OptionalInt;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.stats.ServerStatsCounter;
import net.minecraft.stats.Stat;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerSynchronizer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    /** The link to this player's client; null until the player is connected to one. */
    public ServerGamePacketListenerImpl connection;
    public final ServerPlayerGameMode gameMode;
    private final ServerStatsCounter stats = new ServerStatsCounter();
    private Input lastClientInput = Input.EMPTY;
    private int containerCounter;

    /** Sends an open menu's changes over this player's connection. */
    private final ContainerSynchronizer synchronizer = new ContainerSynchronizer() {
        @Override
        public void sendInitialData(AbstractContainerMenu menu, List<ItemStack> items, ItemStack carried, int[] data) {
            if (connection != null) connection.sendMenuContents(menu.containerId, items, carried, data);
        }

        @Override
        public void sendSlotChange(AbstractContainerMenu menu, int slot, ItemStack stack) {
            if (connection != null) connection.sendMenuSlot(menu.containerId, slot, stack);
        }

        @Override
        public void sendCarriedChange(AbstractContainerMenu menu, ItemStack stack) {
            if (connection != null) connection.sendMenuCarried(menu.containerId, stack);
        }

        @Override
        public void sendDataChange(AbstractContainerMenu menu, int index, int value) {
            if (connection != null) connection.sendMenuData(menu.containerId, index, value);
        }
    };

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile, ClientInformation information) {
        super(level, profile);
        this.server = server;
        this.gameMode = new ServerPlayerGameMode(this);
        updateAbilities(gameMode.getGameModeForPlayer());
        inventoryMenu.setSynchronizer(synchronizer);
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) super.level();
    }

    public ServerStatsCounter getStats() {
        return stats;
    }

    public Input getLastClientInput() {
        return lastClientInput;
    }

    public void setLastClientInput(Input input) {
        lastClientInput = input;
    }

    // ---- game mode ----

    @Override
    protected GameType gameMode() {
        return gameMode.getGameModeForPlayer();
    }

    /** Creative players build instantly and keep what they place. */
    void updateAbilities(GameType type) {
        // Only instabuild is set in this stub, unlike Minecraft, where the game mode also sets
        // flying, invulnerability and whether the player may build.
        getAbilities().instabuild = type == GameType.CREATIVE;
    }

    // ---- menus ----

    /**
     * Closes any open menu, builds the provider's menu under the next container id (1..100),
     * tells the client to open it and sends its contents.
     */
    @Override
    public OptionalInt openMenu(MenuProvider provider) {
        if (provider == null) return OptionalInt.empty();
        if (containerMenu != inventoryMenu) closeContainer();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) return OptionalInt.empty();
        if (connection != null) connection.sendOpenMenu(menu.containerId, menu.getType(), provider.getDisplayName());
        // No PlayerContainerEvent.Open is posted in this stub, unlike NeoForge, which posts it
        // once the menu is open.
        containerMenu = menu;
        menu.setSynchronizer(synchronizer);
        return OptionalInt.of(menu.containerId);
    }

    @Override
    public void closeContainer() {
        if (connection != null) connection.sendCloseMenu(containerMenu.containerId);
        doCloseContainer();
    }

    /** Each tick the open menu sends its changes to the client. */
    @Override
    public void tick() {
        super.tick();
        containerMenu.broadcastChanges();
    }

    /** A passenger whose client holds sneak gets off (and stops sneaking); otherwise it rides on. */
    @Override
    public void rideTick() {
        if (lastClientInput.shift() && isPassenger()) {
            stopRiding();
            setShiftKeyDown(false);
            return;
        }
        super.rideTick();
    }

    // ---- messages and statistics ----

    @Override
    public void sendOverlayMessage(Component message) {
        if (connection != null) connection.sendOverlayMessage(message);
    }

    @Override
    public void awardStat(Stat<?> stat, int amount) {
        stats.increment(this, stat, amount);
    }
}
