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
import java.util.Map;

import net.minecraft.server.packs.resources.Resource;

public class Language {
    public static final String DEFAULT = "en_us";
    private static volatile Language instance;
    private final Map<String, String> strings;

    protected Language(Map<String, String> strings) {
        this.strings = Map.copyOf(strings);
    }

    /** The injected language, else the DEFAULT strings of every namespace's lang file on the classpath. */
    public static Language getInstance() {
        Language language = instance;
        if (language == null) {
            synchronized (Language.class) {
                if (instance == null) {
                    Map<String, String> strings = new HashMap<>();
                    String file = "/lang/" + DEFAULT + ".json";
                    for (String name : ClasspathResources.list("assets", n -> n.endsWith(file) && n.split("/").length == 4))
                        for (URL url : ClasspathResources.all(name)) read(new Resource(url), strings);
                    instance = new Language(strings);
                }
                language = instance;
            }
        }
        return language;
    }

    public static void inject(Language language) {
        instance = language;
    }

    /** The translation, or the key itself when there is none. */
    public String getOrDefault(String key) {
        return strings.getOrDefault(key, key);
    }

    /** Adds the strings of one lang file, replacing those already there. */
    protected static void read(Resource file, Map<String, String> strings) {
        try (Reader reader = new InputStreamReader(file.open(), StandardCharsets.UTF_8)) {
            for (Map.Entry<String, JsonElement> entry : JsonParser.parseReader(reader).getAsJsonObject().entrySet())
                strings.put(entry.getKey(), entry.getValue().getAsString());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
