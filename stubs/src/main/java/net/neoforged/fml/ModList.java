// Stand-in for NeoForge's ModList: which mods are loaded (the launcher fills it).
package net.neoforged.fml;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public final class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Set<String> loaded = new LinkedHashSet<>(List.of("minecraft", "neoforge"));
    private final Map<String, ModContainer> containers = new LinkedHashMap<>();

    private ModList() {
    }

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return loaded.contains(modId);
    }

    public Optional<ModContainer> getModContainerById(String modId) {
        return Optional.ofNullable(containers.get(modId));
    }

    /** Launcher: marks a mod loaded (optional mods without a container too). */
    public void setLoaded(String modId) {
        loaded.add(modId);
    }

    /** Launcher: adds a constructed mod. */
    public void add(ModContainer container) {
        containers.put(container.getModId(), container);
        loaded.add(container.getModId());
    }
}
