// Stand-in host: a booted game (the loaded mods and a running server) that tests and the launcher drive.
package standin;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

import java.nio.file.Path;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public final class Host {
    private final Path gameDir;
    private final ModLoader mods;
    private final MinecraftServer server;

    Host(Path gameDir, ModLoader mods, MinecraftServer server) {
        this.gameDir = gameDir;
        this.mods = mods;
        this.server = server;
    }

    public Path gameDir() {
        return gameDir;
    }

    public MinecraftServer server() {
        return server;
    }

    public List<ModContainer> mods() {
        return mods.containers();
    }

    public ModLoader loader() {
        return mods;
    }

    /** The payload types the mods registered, with codec and handler. */
    public Collection<NetworkRegistry.Registration<?>> payloads() {
        return NetworkRegistry.registrations();
    }

    /** The items each creative tab got from the mods. */
    public Map<ResourceKey<CreativeModeTab>, List<ItemStack>> creativeTabs() {
        return mods.creativeTabs();
    }

    public List<ItemStack> creativeTab(ResourceKey<CreativeModeTab> tab) {
        return mods.creativeTabs().getOrDefault(tab, List.of());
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
