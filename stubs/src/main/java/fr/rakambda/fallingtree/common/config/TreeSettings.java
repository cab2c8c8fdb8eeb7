// Stand-in for the FallingTree API: the stored tree settings, changeable at run time.
package fr.rakambda.fallingtree.common.config;

public class TreeSettings {
    /** Logs a scan may find beyond the maximum tree size before it gives up. */
    public static final int SCAN_MARGIN = 32;
    private boolean treeBreaking = true;
    private int minSize = 1;
    private int maxSize = 100;

    public boolean isTreeBreaking() {
        return treeBreaking;
    }

    public void setTreeBreaking(boolean treeBreaking) {
        this.treeBreaking = treeBreaking;
    }

    public int getMinSize() {
        return minSize;
    }

    public int getMaxSize() {
        return maxSize;
    }

    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }
}
