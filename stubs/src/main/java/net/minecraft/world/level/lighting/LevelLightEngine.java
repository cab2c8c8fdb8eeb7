// Stand-in for Minecraft's LevelLightEngine: block light by flood fill from emitting blocks, sky light down each column.
package net.minecraft.world.level.lighting;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.state.BlockState;

public class LevelLightEngine {
    public static final int MAX_LEVEL = 15;
    protected final Level level;
    /** Block light already computed; any block change clears it. */
    private final Map<BlockPos, Integer> blockLight = new HashMap<>();

    public LevelLightEngine(Level level) {
        this.level = level;
    }

    /** A block changed at pos: light read afterwards is computed from the new blocks. */
    public synchronized void checkBlock(BlockPos pos) {
        blockLight.clear();
    }

    public int getLayer(LightLayer layer, BlockPos pos) {
        return layer == LightLayer.SKY ? skyLight(pos) : blockLight(pos);
    }

    /**
     * Light spreads from each emitting block through non-occluding blocks, losing one level per step;
     * a position gets the brightest of what reaches it. Occluding full blocks stay dark.
     */
    private synchronized int blockLight(BlockPos pos) {
        BlockPos at = pos.immutable();
        Integer known = blockLight.get(at);
        if (known != null) return known;
        BlockState here = level.getBlockState(at);
        int best = here.getLightEmission(level, at);
        if (!here.isSolidRender()) {
            // Walk outwards from pos; an emitter found d steps away lights pos with emission - d.
            Set<BlockPos> seen = new HashSet<>();
            ArrayDeque<BlockPos> frontier = new ArrayDeque<>();
            seen.add(at);
            frontier.add(at);
            for (int distance = 1; best < MAX_LEVEL - distance; distance++) {
                ArrayDeque<BlockPos> next = new ArrayDeque<>();
                for (BlockPos from : frontier)
                    for (Direction direction : Direction.values()) {
                        BlockPos neighbor = from.relative(direction);
                        if (!seen.add(neighbor) || level.isOutsideBuildHeight(neighbor)) continue;
                        BlockState state = level.getBlockState(neighbor);
                        best = Math.max(best, state.getLightEmission(level, neighbor) - distance);
                        if (!state.isSolidRender()) next.add(neighbor);
                    }
                frontier = next;
            }
        }
        best = Math.clamp(best, 0, MAX_LEVEL);
        blockLight.put(at, best);
        return best;
    }

    /** Full sky light where nothing above lets less than all sky light down; none below such a block. */
    private int skyLight(BlockPos pos) {
        // Only 15 or 0 here; in Minecraft sky light also spreads sideways under overhangs, losing
        // a level per block.
        for (int y = level.getMaxY(); y > pos.getY(); y--) {
            if (!level.getBlockState(new BlockPos(pos.getX(), y, pos.getZ())).propagatesSkylightDown()) return 0;
        }
        return MAX_LEVEL;
    }
}
