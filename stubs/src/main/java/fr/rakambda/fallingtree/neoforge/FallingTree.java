// Stand-in for the FallingTree API: the mod's entry point, giving access to its single instance.
package fr.rakambda.fallingtree.neoforge;

import fr.rakambda.fallingtree.neoforge.common.FallingTreeCommonsImpl;

public final class FallingTree {
    private static FallingTreeCommonsImpl mod;

    private FallingTree() {
    }

    public static synchronized FallingTreeCommonsImpl getMod() {
        if (mod == null) mod = new FallingTreeCommonsImpl();
        return mod;
    }
}
