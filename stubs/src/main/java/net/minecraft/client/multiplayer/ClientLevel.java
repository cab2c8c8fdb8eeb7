// Stand-in for Minecraft's ClientLevel: the client's copy of a level — its own entities (mirrored from the server's) over the server level's blocks and light.
package net.minecraft.client.multiplayer;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

public class ClientLevel extends Level {
    /** The integrated server's level this one shows: blocks are read from it as the client sees them. */
    private final ServerLevel serverLevel;

    public ClientLevel(ServerLevel serverLevel) {
        super(serverLevel.registryAccess(), true);
        this.serverLevel = serverLevel;
    }

    public ServerLevel serverLevel() {
        return serverLevel;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        // Blocks come straight from the server level, while Minecraft's client level keeps its own
        // chunk copies filled by packets.
        return serverLevel.getBlockState(pos);
    }

    @Override
    public FluidState getFluidState(BlockPos pos) {
        return serverLevel.getFluidState(pos);
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return serverLevel.getBlockEntity(pos);
    }

    @Override
    public int getBrightness(LightLayer layer, BlockPos pos) {
        return serverLevel.getBrightness(layer, pos);
    }

    @Override
    public long getGameTime() {
        return serverLevel.getGameTime();
    }

    /** The entities to draw: every entity in this level. */
    public Iterable<Entity> entitiesForRendering() {
        return getAllEntities();
    }

    @Override
    public List<? extends Player> players() {
        return getAllEntities().stream().filter(Player.class::isInstance).map(Player.class::cast).toList();
    }

    /** One client tick of the entities: each that rides nothing ticks, then its passengers ride. */
    public void tickEntities() {
        for (Entity entity : getAllEntities()) {
            if (entity.isRemoved() || entity.isPassenger()) continue;
            tickNonPassenger(entity);
        }
        purgeRemovedEntities();
    }

    /** Drops entities removed since the last tick (the host's mirror removes them). */
    public void removeRemovedEntities() {
        purgeRemovedEntities();
    }
}
