package de.zenlatec.tunnelcraft.core;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

/** Reads the void filter text that ModuleItem.setFilters writes as comma-joined block ids. */
public final class ModuleFilter {
    /** The ids in their written order; the empty string gives an empty set. */
    public static Set<String> parse(String value) {
        var ids = new LinkedHashSet<String>();
        // Splitting "" gives one empty string and ",a,,b" gives blanks; the filter drops them, and
        // the set drops repeats.
        Arrays.stream(value.split(",")).filter(id -> !id.isEmpty()).forEach(ids::add);
        return ids;
    }

    private ModuleFilter() {
    }
}
