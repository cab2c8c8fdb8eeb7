// Stand-in for Minecraft's Language: translation strings by key, read from assets/<ns>/lang/<code>.json on the classpath.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class Language {
    public static final String DEFAULT = "en_us";
    private static volatile Language instance;

    public static Language getInstance() {
        Language language = instance;
        if (language == null) {
            synchronized (Language.class) {
                if (instance == null) instance = fromClasspath(List.of(DEFAULT));
                language = instance;
            }
        }
        return language;
    }

    public static void inject(Language language) {
        instance = language;
    }

    public abstract String getOrDefault(String key, String fallback);

    public String getOrDefault(String key) {
        return getOrDefault(key, key);
    }

    public abstract boolean has(String key);

    public boolean isDefaultRightToLeft() {
        return false;
    }

    /**
     * The strings of every namespace's lang file for the codes, in order; a later code overrides
     * an earlier one, so List.of("en_us", "de_de") is German with English for missing keys.
     */
    public static Language fromClasspath(List<String> codes) {
        return of(load(codes));
    }

    public static Map<String, String> load(List<String> codes) {
        Map<String, String> strings = new HashMap<>();
        for (String code : codes) {
            String file = "/lang/" + code + ".json";
            for (String name : ClasspathResources.list("assets", n -> n.endsWith(file) && n.split("/").length == 4))
                for (URL url : ClasspathResources.all(name)) read(url, strings);
        }
        return strings;
    }

    public static Language of(Map<String, String> strings) {
        Map<String, String> copy = Map.copyOf(strings);
        return new Language() {
            @Override
            public String getOrDefault(String key, String fallback) {
                return copy.getOrDefault(key, fallback);
            }

            @Override
            public boolean has(String key) {
                return copy.containsKey(key);
            }
        };
    }

    private static void read(URL url, Map<String, String> strings) {
        try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            for (Map.Entry<String, JsonElement> entry : JsonParser.parseReader(reader).getAsJsonObject().entrySet())
                strings.put(entry.getKey(), entry.getValue().getAsString());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
