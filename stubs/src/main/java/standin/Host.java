// Stand-in host: a booted game (the loaded mods and a running server) that tests and the launcher drive.
package standin;

import net.minecraft.resources.ResourceKey;
import com.mojang.authlib.GameProfile;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

public final class Host {
    private final ModLoader mods;
    private final MinecraftServer server;

    Host(ModLoader mods, MinecraftServer server) {
        this.mods = mods;
        this.server = server;
    }

    public MinecraftServer server() {
        return server;
    }

    /** The payload types the mods registered, with codec and handler. */
    public Collection<NetworkRegistry.Registration<?>> payloads() {
        return NetworkRegistry.registrations();
    }

    /** The items the creative tab got from the mods. */
    public List<ItemStack> creativeTab(ResourceKey<CreativeModeTab> tab) {
        return mods.creativeTabs().getOrDefault(tab, List.of());
    }

    /** Joins a player with a connection to the overworld at x, y, z, as a client logging in does. */
    public ServerPlayer join(String name, double x, double y, double z) {
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(name.getBytes()), name);
        ServerPlayer player = new ServerPlayer(server, server.overworld(), profile, ClientInformation.createDefault());
        player.connection = new ServerGamePacketListenerImpl(player);
        player.snapTo(x, y, z, 0, 0);
        server.overworld().addNewPlayer(player);
        return player;
    }

    public boolean isRunning() {
        return server.isRunning();
    }

    /** Runs up to n game ticks at once (no waiting); stops early when the server halts. */
    public Host tick(int n) {
        for (int i = 0; i < n && server.isRunning(); i++) server.tickServer(() -> true);
        return this;
    }

    /** Ticks at 20 per second of real time until the server halts. */
    public void runUntilHalted() {
        server.runServer();
    }

    /** Halts the server if it is still running. */
    public void stop() {
        if (server.isRunning()) server.halt(true);
    }
}
