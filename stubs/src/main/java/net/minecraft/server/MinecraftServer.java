// Stand-in for Minecraft's MinecraftServer: holds the overworld and runs game ticks (20 per second) until halted.
package net.minecraft.server;

import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.core.RegistryAccess;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.crafting.RecipeManager;

public class MinecraftServer {
    public static final int TICK_MILLIS = 50;
    private final RegistryAccess registryAccess;
    private final ServerLevel overworld;
    private volatile boolean running = true;
    private volatile Thread serverThread;
    private RecipeManager recipeManager;

    public MinecraftServer() {
        this.registryAccess = RegistryAccess.BUILTIN;
        this.overworld = new ServerLevel(this);
    }

    public ServerLevel overworld() {
        return overworld;
    }

    public Iterable<ServerLevel> getAllLevels() {
        // Only the overworld in this stub, unlike Minecraft, which also lists the other
        // dimensions' levels.
        return List.of(overworld);
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    /** The recipes from data/<ns>/recipe/ on the classpath, read on first use (after the mods registered their items). */
    public synchronized RecipeManager getRecipeManager() {
        if (recipeManager == null) recipeManager = new RecipeManager();
        return recipeManager;
    }

    /** One server tick: every level ticks. */
    public void tickServer(BooleanSupplier hasTimeLeft) {
        for (ServerLevel level : getAllLevels()) level.tick(hasTimeLeft);
    }

    /** Ticks at 20 per second on the calling thread until halt. */
    public void runServer() {
        serverThread = Thread.currentThread();
        while (running) {
            long end = System.nanoTime() + TICK_MILLIS * 1_000_000L;
            tickServer(() -> System.nanoTime() < end);
            long wait = end - System.nanoTime();
            if (wait > 0) java.util.concurrent.locks.LockSupport.parkNanos(wait);
        }
    }

    /** Stops the tick loop after the current tick; waitForShutdown waits for the loop to end. */
    public void halt(boolean waitForShutdown) {
        running = false;
        Thread thread = serverThread;
        if (waitForShutdown && thread != null && thread != Thread.currentThread()) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public boolean isRunning() {
        return running;
    }
}
