// Stand-in host helper (no Minecraft counterpart): finds resource files on the classpath by name pattern, in folders and jars.
package net.minecraft.locale;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Predicate;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

public final class ClasspathResources {
    public static ClassLoader loader() {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        return loader != null ? loader : ClasspathResources.class.getClassLoader();
    }

    /** Resource names under the top folder ("assets", "data") that the filter accepts, sorted. */
    public static List<String> list(String top, Predicate<String> filter) {
        Set<String> names = new TreeSet<>();
        try {
            Enumeration<URL> roots = loader().getResources(top);
            while (roots.hasMoreElements()) scan(roots.nextElement(), top, names);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (String entry : System.getProperty("java.class.path", "").split(java.io.File.pathSeparator)) {
            if (entry.isEmpty()) continue;
            Path path = Path.of(entry);
            if (Files.isDirectory(path)) walk(path.resolve(top), path, names);
            else if (Files.isRegularFile(path) && entry.endsWith(".jar")) jar(path, top, names);
        }
        return names.stream().filter(filter).toList();
    }

    /** Every copy of the named resource on the classpath (one per mod or folder that has it). */
    public static List<URL> all(String name) {
        try {
            return Collections.list(loader().getResources(name));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void scan(URL root, String top, Set<String> names) throws IOException {
        if (root.getProtocol().equals("file")) {
            try {
                Path folder = Path.of(root.toURI());
                Path base = folder;
                for (String ignored : top.split("/")) base = base.getParent();
                walk(folder, base, names);
            } catch (URISyntaxException e) {
                throw new IOException(e);
            }
        } else if (root.getProtocol().equals("jar") && root.openConnection() instanceof JarURLConnection connection) {
            jar(Path.of(connection.getJarFileURL().getPath()), top, names);
        }
    }

    private static void walk(Path folder, Path base, Set<String> names) {
        if (!Files.isDirectory(folder)) return;
        try (Stream<Path> files = Files.walk(folder)) {
            files.filter(Files::isRegularFile)
                    .forEach(file -> names.add(base.relativize(file).toString().replace(java.io.File.separatorChar, '/')));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void jar(Path file, String top, Set<String> names) {
        try (JarFile jar = new JarFile(file.toFile())) {
            for (JarEntry entry : Collections.list(jar.entries()))
                if (!entry.isDirectory() && entry.getName().startsWith(top + "/")) names.add(entry.getName());
        } catch (IOException e) {
            // Not a readable jar: nothing to list from it.
        }
    }
}
