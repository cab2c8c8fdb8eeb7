// Stand-in for LambDynamicLights' DynamicLightBehaviorManager: keeps the light behaviours and, ticked, evaluates them into block light values.
package dev.lambdaurora.lambdynlights.api.behavior;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;

public class DynamicLightBehaviorManager {
    /** Each behaviour with the light values it gave at its last evaluation. */
    private final Map<DynamicLightBehavior, Map<BlockPos, Double>> behaviors = new LinkedHashMap<>();

    public void add(DynamicLightBehavior behavior) {
        behaviors.putIfAbsent(behavior, null);
    }

    public boolean remove(DynamicLightBehavior behavior) {
        boolean present = behaviors.containsKey(behavior);
        behaviors.remove(behavior);
        return present;
    }

    public List<DynamicLightBehavior> behaviors() {
        return List.copyOf(behaviors.keySet());
    }

    /** Host, once per client tick: re-reads every new or changed behaviour over its box. */
    public void tick() {
        for (Map.Entry<DynamicLightBehavior, Map<BlockPos, Double>> entry : behaviors.entrySet()) {
            DynamicLightBehavior behavior = entry.getKey();
            boolean changed = behavior.hasChanged();
            if (entry.getValue() != null && !changed) continue;
            DynamicLightBehavior.BoundingBox box = behavior.getBoundingBox();
            Map<BlockPos, Double> values = new HashMap<>();
            for (int x = box.startX(); x <= box.endX(); x++)
                for (int y = box.startY(); y <= box.endY(); y++)
                    for (int z = box.startZ(); z <= box.endZ(); z++) {
                        BlockPos pos = new BlockPos(x, y, z);
                        double value = behavior.lightAtPos(pos, 1.0);
                        if (value > 0) values.put(pos, value);
                    }
            entry.setValue(values);
        }
    }

    /** The dynamic light at a block as of the last tick: the brightest behaviour there, 0 to 15. */
    public double lightAt(BlockPos pos) {
        double light = 0;
        for (Map<BlockPos, Double> values : behaviors.values())
            if (values != null) light = Math.max(light, values.getOrDefault(pos, 0.0));
        return Math.min(15, light);
    }
}
