// Stand-in for NeoForge's ModContainer: a loaded mod's id, event bus, configs and extension points.
package net.neoforged.fml;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class ModContainer {
    private final String modId;
    private final IEventBus eventBus;
    private final List<ModConfig> configs = new ArrayList<>();
    private final Map<Class<?>, Object> extensions = new HashMap<>();

    public ModContainer(String modId, IEventBus eventBus) {
        this.modId = modId;
        this.eventBus = eventBus;
    }

    public String getModId() {
        return modId;
    }

    public IEventBus getEventBus() {
        return eventBus;
    }

    public void registerConfig(ModConfig.Type type, ModConfigSpec spec) {
        registerConfig(type, spec, modId + "-" + type.extension() + ".toml");
    }

    public void registerConfig(ModConfig.Type type, ModConfigSpec spec, String fileName) {
        // Only records the config; NeoForge also hands it to its config tracker, which loads it,
        // while here the spec stays unloaded until its load is called.
        configs.add(new ModConfig(type, spec, fileName));
    }

    /** The configs the mod registered, in order. */
    public List<ModConfig> getConfigs() {
        return List.copyOf(configs);
    }

    public <T extends IExtensionPoint> void registerExtensionPoint(Class<? super T> point, T extension) {
        extensions.put(point, extension);
    }

    @SuppressWarnings("unchecked")
    public <T extends IExtensionPoint> Optional<T> getCustomExtension(Class<T> point) {
        return Optional.ofNullable((T) extensions.get(point));
    }
}
