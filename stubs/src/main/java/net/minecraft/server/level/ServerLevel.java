// Stand-in for Minecraft's ServerLevel: the server's level; ticks scheduled block ticks and entities, posts EntityJoinLevelEvent.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.lighting.LevelLightEngine;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);
    private final List<ServerPlayer> players = new ArrayList<>();

    public ServerLevel(MinecraftServer server) {
        super(server.registryAccess(), false);
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    @Override
    protected LevelLightEngine createLightEngine() {
        return new ThreadedLevelLightEngine(this);
    }

    @Override
    public List<ServerPlayer> players() {
        synchronized (players) {
            return List.copyOf(players);
        }
    }

    /**
     * Adds the entity after posting EntityJoinLevelEvent on the game bus; a cancelled event or an
     * entity already present keeps it out. Server players also join the player list.
     */
    @Override
    public boolean addFreshEntity(Entity entity) {
        if (entity.isRemoved()) return false;
        if (NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this)).isCanceled()) return false;
        if (!super.addFreshEntity(entity)) return false;
        if (entity instanceof ServerPlayer player) {
            synchronized (players) {
                if (!players.contains(player)) players.add(player);
            }
        }
        return true;
    }

    /** A player joining the level (like addFreshEntity). */
    public void addNewPlayer(ServerPlayer player) {
        addFreshEntity(player);
    }

    /**
     * One game tick: time advances, due scheduled block ticks run (a tick runs only while the block
     * it was scheduled for is still there), then every entity that rides nothing ticks, its
     * passengers after it.
     */
    public void tick(BooleanSupplier hasTimeLeft) {
        advanceTime();
        getBlockTicks().tick(getGameTime(), (pos, block) -> {
            BlockState state = getBlockState(pos);
            if (state.is(block)) state.tick(this, pos, getRandom());
        });
        for (Entity entity : getAllEntities()) {
            if (entity.isRemoved() || entity.isPassenger()) continue;
            tickNonPassenger(entity);
        }
        purgeRemovedEntities();
        synchronized (players) {
            players.removeIf(Entity::isRemoved);
        }
    }

    /**
     * Particles for the players within 32 blocks; returns how many players that is. Nothing is
     * sent to a client or drawn.
     */
    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count,
            double dx, double dy, double dz, double speed) {
        int sent = 0;
        for (ServerPlayer player : players())
            if (player.distanceToSqr(x, y, z) < 32 * 32) sent++;
        return sent;
    }

    @Override
    public String toString() {
        return "ServerLevel[overworld]";
    }
}
