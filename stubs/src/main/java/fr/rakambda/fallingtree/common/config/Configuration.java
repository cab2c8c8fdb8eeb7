// Stand-in for the FallingTree API: the mod's configuration, of which the tree section is used.
package fr.rakambda.fallingtree.common.config;

public class Configuration {
    private final ITreeConfiguration trees = new TreeConfigurationView(new TreeSettings());

    public ITreeConfiguration getTrees() {
        return trees;
    }
}
