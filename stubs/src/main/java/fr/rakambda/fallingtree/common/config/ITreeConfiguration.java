// Stand-in for the FallingTree API: read access to the tree settings.
package fr.rakambda.fallingtree.common.config;

public interface ITreeConfiguration {
    boolean isTreeBreaking();

    int getMinSize();

    int getMaxSize();

    /** Number of logs past which a scan gives up with TreeTooBigException. */
    int getMaxScanSize();
}
