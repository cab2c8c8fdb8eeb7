// Stand-in for the FallingTree API: scans the logs connected to a broken log and tells whether they form a tree.
package fr.rakambda.fallingtree.common.tree;

import fr.rakambda.fallingtree.common.FallingTreeCommon;
import fr.rakambda.fallingtree.common.tree.builder.TreeTooBigException;
import fr.rakambda.fallingtree.common.wrapper.IBlock;
import fr.rakambda.fallingtree.common.wrapper.IBlockEntity;
import fr.rakambda.fallingtree.common.wrapper.IBlockPos;
import fr.rakambda.fallingtree.common.wrapper.IBlockState;
import fr.rakambda.fallingtree.common.wrapper.ILevel;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TreeHandler {
    private final FallingTreeCommon mod;
    private final ILevel level;
    private final IBlockPos origin;
    private final IBlockState originState;
    private final IBlockEntity originEntity;

    public TreeHandler(FallingTreeCommon mod, ILevel level, IBlockPos origin, IBlockState originState, IBlockEntity originEntity) {
        this.mod = mod;
        this.level = level;
        this.origin = origin;
        this.originState = originState;
        this.originEntity = originEntity;
    }

    /**
     * Collects the logs connected to the origin (all 26 neighbours count, so diagonal branches
     * join) and the leaves touching them. Logs holding a block entity are placed blocks and stop
     * the scan. Returns null when the origin is no such log or no leaves touch the logs; throws
     * when the logs outnumber the configured scan limit. Every block is read through the level.
     */
    public Tree getTree() throws TreeTooBigException {
        if (!mod.isLogBlock(originState.getBlock())) return null;
        if (originEntity != null || level.getBlockEntity(origin) != null) return null;
        int limit = mod.getConfiguration().getTrees().getMaxScanSize();
        List<TreePart> parts = new ArrayList<>();
        parts.add(new TreePart(origin, TreePart.Type.ORIGIN));
        Set<IBlockPos> seen = new HashSet<>();
        seen.add(origin);
        ArrayDeque<IBlockPos> queue = new ArrayDeque<>();
        queue.add(origin);
        int logs = 1;
        boolean leaves = false;
        while (!queue.isEmpty()) {
            IBlockPos at = queue.poll();
            for (int dx = -1; dx <= 1; dx++) {
                for (int dy = -1; dy <= 1; dy++) {
                    for (int dz = -1; dz <= 1; dz++) {
                        if (dx == 0 && dy == 0 && dz == 0) continue;
                        IBlockPos next = at.offset(dx, dy, dz);
                        if (!seen.add(next)) continue;
                        IBlock block = level.getBlockState(next).getBlock();
                        if (mod.isLeaveBlock(block)) {
                            parts.add(new TreePart(next, TreePart.Type.LEAVES));
                            leaves = true;
                        } else if (mod.isLogBlock(block) && level.getBlockEntity(next) == null) {
                            if (++logs > limit) throw new TreeTooBigException(limit);
                            parts.add(new TreePart(next, TreePart.Type.LOG));
                            queue.add(next);
                        }
                    }
                }
            }
        }
        return leaves ? new Tree(parts) : null;
    }
}
