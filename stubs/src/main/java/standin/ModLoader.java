// Stand-in for NeoForge's mod loader (FML): finds @Mod classes, constructs them and fires the mod-bus loading events.
package standin;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.EventBus;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.stream.Stream;

/**
 * Loads the mods once per JVM, as the game does once per process: a later boot (another game
 * directory, another server) reuses the constructed mods and only reloads their configs.
 */
public final class ModLoader {
    /** Vanilla content whose class init fills the built-in registries, in bootstrap order. */
    static final String[] VANILLA = {
            "net.minecraft.core.component.DataComponents",
            "net.minecraft.world.level.block.Blocks",
            "net.minecraft.world.level.material.Fluids",
            "net.minecraft.world.item.Items",
            "net.minecraft.world.entity.EntityType",
            "net.minecraft.world.item.enchantment.Enchantments",
    };
    private static final byte[] MOD_DESCRIPTOR = "Lnet/neoforged/fml/common/Mod;".getBytes(StandardCharsets.UTF_8);

    private static ModLoader instance;

    private final Map<String, ModContainer> containers = new LinkedHashMap<>();
    private final Set<Class<?>> constructed = new LinkedHashSet<>();
    private final Map<ResourceKey<CreativeModeTab>, List<ItemStack>> creativeTabs = new LinkedHashMap<>();
    private Dist dist;

    private ModLoader() {
    }

    /**
     * Loads the mods for the given side (once per JVM) with their configs from the game
     * directory. A later call only reloads the configs from its game directory; a client start
     * after a server start in the same JVM also constructs the client-only @Mod classes (the
     * registration, payload and creative-tab events have run by then and do not run again).
     */
    public static synchronized ModLoader load(Dist dist, Path gameDir) {
        if (instance == null) {
            instance = new ModLoader();
            instance.loadFirst(dist, gameDir);
            return instance;
        }
        if (instance.dist != dist && dist == Dist.CLIENT) {
            instance.dist = Dist.CLIENT;
            instance.construct(Dist.CLIENT);
        }
        instance.loadConfigs(gameDir);
        return instance;
    }

    /** Game order: construction, registration, configs, payload handlers, creative tab contents. */
    private void loadFirst(Dist dist, Path gameDir) {
        this.dist = dist;
        for (String id : System.getProperty("standin.mods", "").split(","))
            if (!id.isBlank()) ModList.get().setLoaded(id.trim());
        bootstrapVanilla();
        construct(dist);
        // Registration: each registry in turn (blocks before items before entity types ...),
        // posted to every mod bus; DeferredRegisters add their entries here.
        List<Registry<?>> registries = BuiltInRegistries.REGISTRY.stream().toList();
        for (Registry<?> registry : registries) postToModBuses(new RegisterEvent(registry.key(), registry));
        loadConfigs(gameDir);
        postToModBuses(new RegisterPayloadHandlersEvent());
        for (ResourceKey<CreativeModeTab> tab : CreativeModeTabs.allTabs()) {
            List<ItemStack> entries = new ArrayList<>();
            for (ModContainer container : containers.values()) {
                BuildCreativeModeTabContentsEvent event = new BuildCreativeModeTabContentsEvent(tab);
                container.getEventBus().post(event);
                entries.addAll(event.getEntries());
            }
            creativeTabs.put(tab, List.copyOf(entries));
        }
    }

    static void bootstrapVanilla() {
        for (String name : VANILLA) {
            try {
                Class.forName(name, true, ModLoader.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                // Not part of this build.
            }
        }
    }

    /** Constructs the @Mod classes for the side that are not constructed yet. */
    private void construct(Dist dist) {
        for (Class<?> type : findModClasses()) {
            Mod mod = type.getAnnotation(Mod.class);
            if (!Arrays.asList(mod.dist()).contains(dist) || constructed.contains(type)) continue;
            ModContainer container = containers.computeIfAbsent(mod.value(), id -> {
                ModContainer created = new ModContainer(id, new EventBus());
                ModList.get().add(created);
                return created;
            });
            instantiate(type, container, dist);
            constructed.add(type);
        }
    }

    /** Calls the constructor whose parameters are all among IEventBus, ModContainer and Dist. */
    private static void instantiate(Class<?> type, ModContainer container, Dist dist) {
        Constructor<?> chosen = Arrays.stream(type.getDeclaredConstructors())
                .filter(c -> Arrays.stream(c.getParameterTypes())
                        .allMatch(p -> p == IEventBus.class || p == ModContainer.class || p == Dist.class))
                .max(Comparator.comparingInt(Constructor::getParameterCount))
                .orElseThrow(() -> new IllegalStateException("No usable constructor in @Mod class " + type.getName()));
        Object[] args = Arrays.stream(chosen.getParameterTypes())
                .map(p -> p == IEventBus.class ? container.getEventBus() : p == ModContainer.class ? container : dist)
                .toArray();
        try {
            chosen.setAccessible(true);
            chosen.newInstance(args);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("Mod " + container.getModId() + " failed to construct " + type.getName(), e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot construct " + type.getName(), e);
        }
    }

    /**
     * The @Mod classes on the class path, common ones before side-only ones, each group by name.
     * The class-path roots holding META-INF/neoforge.mods.toml are searched (all roots when they
     * hold no @Mod class, as when classes and resources sit in separate folders); classes are loaded without initialising them to read the annotation.
     */
    static List<Class<?>> findModClasses() {
        ClassLoader loader = ModLoader.class.getClassLoader();
        List<String> names = new ArrayList<>();
        for (Path root : modRoots(loader)) names.addAll(annotatedClassNames(root));
        if (names.isEmpty()) for (Path root : classPath()) names.addAll(annotatedClassNames(root));
        List<Class<?>> classes = new ArrayList<>();
        // Mods are ordered by class name, with common ones first. Dependencies declared in
        // mods.toml play no part, unlike FML, which sorts by them.
        for (String name : names.stream().distinct().sorted().toList()) {
            try {
                Class<?> type = Class.forName(name, false, loader);
                if (type.isAnnotationPresent(Mod.class)) classes.add(type);
            } catch (ClassNotFoundException | LinkageError e) {
                // Not loadable in this build (client classes missing on a server class path).
            }
        }
        classes.sort(Comparator.comparingInt(c -> c.getAnnotation(Mod.class).dist().length == Dist.values().length ? 0 : 1));
        return classes;
    }

    private static Set<Path> modRoots(ClassLoader loader) {
        Set<Path> roots = new LinkedHashSet<>();
        try {
            String marker = "META-INF/neoforge.mods.toml";
            Enumeration<URL> urls = loader.getResources(marker);
            while (urls.hasMoreElements()) {
                URL url = urls.nextElement();
                if (url.getProtocol().equals("file")) {
                    Path file = Paths.get(url.toURI());
                    roots.add(file.getParent().getParent());
                } else if (url.getProtocol().equals("jar")) {
                    String spec = url.getPath();
                    roots.add(Paths.get(new URL(spec.substring(0, spec.indexOf("!/"))).toURI()));
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Cannot search the class path", e);
        }
        return roots;
    }

    /** The java.class.path entries, including those a manifest-only jar lists. */
    private static Set<Path> classPath() {
        Set<Path> entries = new LinkedHashSet<>();
        for (String entry : System.getProperty("java.class.path", "").split(File.pathSeparator)) {
            if (entry.isBlank()) continue;
            Path path = Paths.get(entry).toAbsolutePath();
            entries.add(path);
            if (Files.isRegularFile(path) && path.toString().endsWith(".jar")) {
                try (JarFile jar = new JarFile(path.toFile())) {
                    Manifest manifest = jar.getManifest();
                    String extra = manifest == null ? null : manifest.getMainAttributes().getValue("Class-Path");
                    if (extra != null)
                        for (String item : extra.trim().split("\\s+"))
                            entries.add(Paths.get(java.net.URI.create(item).isAbsolute()
                                    ? java.net.URI.create(item) : path.getParent().toUri().resolve(item)));
                } catch (IOException e) {
                    // Unreadable jar: nothing to find in it.
                }
            }
        }
        return entries;
    }

    private static List<String> annotatedClassNames(Path root) {
        List<String> names = new ArrayList<>();
        try {
            if (Files.isDirectory(root)) {
                try (Stream<Path> files = Files.walk(root)) {
                    for (Path file : files.filter(f -> f.toString().endsWith(".class")).toList())
                        if (mentionsMod(Files.readAllBytes(file)))
                            names.add(className(root.relativize(file).toString().replace(File.separatorChar, '/')));
                }
            } else if (Files.isRegularFile(root) && root.toString().endsWith(".jar")) {
                try (JarFile jar = new JarFile(root.toFile())) {
                    for (JarEntry entry : jar.stream().filter(e -> e.getName().endsWith(".class")).toList())
                        try (InputStream in = jar.getInputStream(entry)) {
                            if (mentionsMod(in.readAllBytes())) names.add(className(entry.getName()));
                        }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return names;
    }

    private static String className(String file) {
        return file.substring(0, file.length() - ".class".length()).replace('/', '.');
    }

    private static boolean mentionsMod(byte[] bytes) {
        outer:
        for (int i = 0; i + MOD_DESCRIPTOR.length <= bytes.length; i++) {
            for (int j = 0; j < MOD_DESCRIPTOR.length; j++) if (bytes[i + j] != MOD_DESCRIPTOR[j]) continue outer;
            return true;
        }
        return false;
    }

    /** Posts the event on every mod's bus, in load order. */
    public <T extends Event> T postToModBuses(T event) {
        for (ModContainer container : containers.values()) container.getEventBus().post(event);
        return event;
    }

    /**
     * Loads every registered config from the game directory: SERVER ones from serverconfig/,
     * the others from config/; missing files are written with the defaults.
     */
    public void loadConfigs(Path gameDir) {
        for (ModContainer container : containers.values())
            for (ModConfig config : container.getConfigs()) loadConfig(gameDir, config);
    }

    private static void loadConfig(Path gameDir, ModConfig config) {
        // The serverconfig folder sits directly under the game directory here. NeoForge reads
        // SERVER configs from the world's own serverconfig folder.
        Path dir = gameDir.resolve(config.getType() == ModConfig.Type.SERVER ? "serverconfig" : "config");
        config.getSpec().load(dir.resolve(config.getFileName()));
    }

    /** Each creative tab's entries from the mods, in the order they were added. */
    public Map<ResourceKey<CreativeModeTab>, List<ItemStack>> creativeTabs() {
        return creativeTabs;
    }
}
