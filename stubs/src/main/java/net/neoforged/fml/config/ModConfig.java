// Stand-in for NeoForge's ModConfig: a config spec a mod registered, with its type and file name.
package net.neoforged.fml.config;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class ModConfig {
    public enum Type {
        /**
         * Only CLIENT and SERVER; NeoForge also has COMMON and STARTUP.
         */
        CLIENT, SERVER;

        public String extension() {
            return name().toLowerCase(java.util.Locale.ROOT);
        }
    }

    private final Type type;
    private final ModConfigSpec spec;
    private final String fileName;

    public ModConfig(Type type, ModConfigSpec spec, String fileName) {
        this.type = type;
        this.spec = spec;
        this.fileName = fileName;
    }

    public Type getType() {
        return type;
    }

    public ModConfigSpec getSpec() {
        return spec;
    }

    /** "<modid>-<type>.toml" unless the mod gave another name. */
    public String getFileName() {
        return fileName;
    }
}
