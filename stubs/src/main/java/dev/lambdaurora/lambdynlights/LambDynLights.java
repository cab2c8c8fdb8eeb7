// Stand-in for LambDynamicLights' main class: its config (the dynamic lights mode) and, for the host, running the mods' initializers and ticking their light behaviours.
package dev.lambdaurora.lambdynlights;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;

import dev.lambdaurora.lambdynlights.api.DynamicLightsContext;
import dev.lambdaurora.lambdynlights.api.DynamicLightsInitializer;
import dev.lambdaurora.lambdynlights.api.behavior.DynamicLightBehaviorManager;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.neoforged.fml.ModList;

public final class LambDynLights {
    public static final LambDynLights INSTANCE = new LambDynLights();
    public final DynamicLightsConfig config = new DynamicLightsConfig();
    private final DynamicLightBehaviorManager manager = new DynamicLightBehaviorManager();
    private final List<DynamicLightsInitializer> initializers = new ArrayList<>();

    private LambDynLights() {
    }

    public DynamicLightBehaviorManager behaviorManager() {
        return manager;
    }

    /**
     * Host, once at client start: when "lambdynlights" counts as loaded, creates the class each
     * META-INF/neoforge.mods.toml on the class path names under [modproperties.MODID]
     * "lambdynlights:initializer" and hands it the context. Returns the initializers run.
     */
    public static List<DynamicLightsInitializer> initialize() {
        if (!ModList.get().isLoaded("lambdynlights") || !INSTANCE.initializers.isEmpty()) return INSTANCE.initializers;
        DynamicLightsContext context = new DynamicLightsContext(INSTANCE.manager);
        for (String className : initializerClasses()) {
            try {
                DynamicLightsInitializer initializer = (DynamicLightsInitializer) Class.forName(className)
                        .getDeclaredConstructor().newInstance();
                INSTANCE.initializers.add(initializer);
                initializer.onInitializeDynamicLights(context);
            } catch (ReflectiveOperationException | ClassCastException e) {
                throw new IllegalStateException("Dynamic lights initializer " + className, e);
            }
        }
        return INSTANCE.initializers;
    }

    /** Host, once per client tick after the mods' tick handlers: evaluates the light behaviours. */
    public static void tick() {
        if (INSTANCE.config.getDynamicLightsMode().isEnabled()) INSTANCE.manager.tick();
    }

    private static List<String> initializerClasses() {
        List<String> names = new ArrayList<>();
        try {
            for (URL url : Collections.list(LambDynLights.class.getClassLoader().getResources("META-INF/neoforge.mods.toml"))) {
                try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    Config toml = new TomlParser().parse(reader);
                    Config properties = toml.get("modproperties");
                    if (properties == null) continue;
                    for (Map.Entry<String, Object> mod : properties.valueMap().entrySet())
                        if (mod.getValue() instanceof Config values
                                && values.get(List.of("lambdynlights:initializer")) instanceof String name)
                            names.add(name);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return names;
    }

    /** The user's choice of dynamic lighting. */
    public static final class DynamicLightsConfig {
        /**
         * The mode comes from a system property and defaults to ON, unlike LambDynamicLights,
         * which reads it from its own config file.
         */
        private DynamicLightsMode mode = DynamicLightsMode.valueOf(
                System.getProperty("lambdynlights.mode", DynamicLightsMode.ON.name()));

        public DynamicLightsMode getDynamicLightsMode() {
            return mode;
        }

        public void setDynamicLightsMode(DynamicLightsMode mode) {
            this.mode = mode;
        }
    }

    public enum DynamicLightsMode {
        OFF, ON;

        public boolean isEnabled() {
            return this != OFF;
        }
    }
}
