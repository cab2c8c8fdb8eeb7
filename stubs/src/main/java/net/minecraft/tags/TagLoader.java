// Stand-in for Minecraft's TagLoader: reads tags from data/<ns>/tags/<registry>/<path>.json on the classpath and answers membership.
package net.minecraft.tags;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Each tag is read from classpath files the first time it is asked for; the game's TagLoader
 * builds all tags together during a resource reload.
 */
public final class TagLoader {
    /**
     * Never cleared, so later changes to tag files go unseen; the game rebuilds its tags on each
     * reload.
     */
    private static final Map<TagKey<?>, Set<Identifier>> RESOLVED = new ConcurrentHashMap<>();

    private TagLoader() {
    }

    /** Whether the registered value is in the tag. */
    public static <T> boolean contains(TagKey<T> tag, T value) {
        if (value == null) return false;
        Registry<T> registry = registry(tag);
        Identifier id = registry == null ? null : registry.getKey(value);
        return id != null && ids(tag).contains(id);
    }

    /** The ids in the tag, with "#" references resolved; empty when no file defines it. */
    public static Set<Identifier> ids(TagKey<?> tag) {
        Set<Identifier> ids = RESOLVED.get(tag);
        if (ids == null) {
            ids = Collections.unmodifiableSet(resolve(tag, new LinkedHashSet<>()));
            RESOLVED.put(tag, ids);
        }
        return ids;
    }

    /** Whether any classpath file defines the tag. */
    public static boolean exists(TagKey<?> tag) {
        return !files(tag).isEmpty();
    }

    @SuppressWarnings("unchecked")
    private static <T> Registry<T> registry(TagKey<T> tag) {
        BuiltInRegistries.bootstrapData();
        return (Registry<T>) BuiltInRegistries.REGISTRY.getValue(tag.registry().identifier());
    }

    private static Set<Identifier> resolve(TagKey<?> tag, Set<TagKey<?>> visiting) {
        Set<Identifier> result = new LinkedHashSet<>();
        if (!visiting.add(tag)) throw new IllegalStateException("Tag refers to itself: " + tag);
        for (URL url : files(tag)) {
            JsonObject json = read(url);
            if (json.has("replace") && json.get("replace").getAsBoolean()) result.clear();
            if (!json.has("values")) continue;
            for (JsonElement entry : json.getAsJsonArray("values")) {
                String id;
                boolean required = true;
                if (entry.isJsonObject()) {
                    id = entry.getAsJsonObject().get("id").getAsString();
                    if (entry.getAsJsonObject().has("required"))
                        required = entry.getAsJsonObject().get("required").getAsBoolean();
                } else {
                    id = entry.getAsString();
                }
                if (id.startsWith("#")) {
                    TagKey<?> other = new TagKey<>(tag.registry(), Identifier.parse(id.substring(1)));
                    if (!required && !exists(other)) continue;
                    // Throws here; the game logs a tag with missing references and leaves that tag
                    // out.
                    if (required && !exists(other))
                        throw new IllegalStateException("Tag " + tag + " refers to missing tag " + other);
                    result.addAll(RESOLVED.containsKey(other) ? RESOLVED.get(other) : resolve(other, visiting));
                } else {
                    // Added whether or not the id is registered; the game skips an unknown
                    // optional id and fails the tag on a required one.
                    result.add(Identifier.parse(id));
                }
            }
        }
        visiting.remove(tag);
        return result;
    }

    private static List<URL> files(TagKey<?> tag) {
        String name = "data/" + tag.location().getNamespace() + "/" + Registries.tagsDirPath(tag.registry()) + "/"
                + tag.location().getPath() + ".json";
        try {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            if (loader == null) loader = TagLoader.class.getClassLoader();
            Enumeration<URL> urls = loader.getResources(name);
            List<URL> list = new ArrayList<>();
            while (urls.hasMoreElements()) list.add(urls.nextElement());
            return list;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static JsonObject read(URL url) {
        try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
