// Stand-in for the FallingTree API: the read-only tree settings handed out, backed by the stored ones.
package fr.rakambda.fallingtree.common.config;

public class TreeConfigurationView implements ITreeConfiguration {
    private final TreeSettings delegate;

    public TreeConfigurationView(TreeSettings delegate) {
        this.delegate = delegate;
    }

    @Override
    public boolean isTreeBreaking() {
        return delegate.isTreeBreaking();
    }

    @Override
    public int getMinSize() {
        return delegate.getMinSize();
    }

    @Override
    public int getMaxSize() {
        return delegate.getMaxSize();
    }

    @Override
    public int getMaxScanSize() {
        // Derived here; FallingTree configures the scan size separately.
        return delegate.getMaxSize() + TreeSettings.SCAN_MARGIN;
    }
}
