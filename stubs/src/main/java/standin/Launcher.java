// Stand-in launcher: boots the game with the mods on the class path, as NeoForge's launcher does, and runs a server.
package standin;

import net.minecraft.server.MinecraftServer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStartedEvent;

import java.nio.file.Path;

/**
 * Usage: {@code java standin.Launcher server|client} (a client runs in a {@link GameClassLoader}, which
 * applies the mods' mixins). System properties: {@code standin.gameDir} (default
 * "run"), {@code standin.mods} (optional mods that count as loaded, e.g. "fallingtree,lambdynlights").
 */
public final class Launcher {
    private Launcher() {
    }

    public static void main(String[] args) throws Throwable {
        String mode = args.length == 0 ? "server" : args[0];
        switch (mode) {
            case "server" -> boot(gameDir()).runUntilHalted();
            case "client" -> GameClassLoader.runClient(gameDir());
            default -> {
                System.err.println("Unknown mode " + mode + "; usage: standin.Launcher server|client");
                System.exit(2);
            }
        }
    }

    /** The game directory: system property standin.gameDir, default "run". */
    public static Path gameDir() {
        return Path.of(System.getProperty("standin.gameDir", "run"));
    }

    /**
     * Loads the mods (once per JVM: construction, registration, configs, payload handlers,
     * creative tabs; configs again from the game directory on each later boot), starts a server with an overworld and posts
     * ServerStartedEvent. Listeners of that event (the self-test) run before this returns.
     */
    public static Host boot(Path gameDir) {
        return startServer(ModLoader.load(Dist.DEDICATED_SERVER, gameDir));
    }

    /** Starts a server for mods already loaded (the client launcher passes its loader). */
    public static Host startServer(ModLoader mods) {
        MinecraftServer server = new MinecraftServer();
        Host host = new Host(mods, server);
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));
        return host;
    }
}
