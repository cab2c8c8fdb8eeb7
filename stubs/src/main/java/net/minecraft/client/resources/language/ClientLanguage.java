// Stand-in for Minecraft's ClientLanguage: the strings of every namespace's lang/<code>.json for a list of codes, later codes overriding earlier ones.
package net.minecraft.client.resources.language;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.locale.Language;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

public final class ClientLanguage extends Language {
    private final Map<String, String> storage;
    private final boolean defaultRightToLeft;

    private ClientLanguage(Map<String, String> storage, boolean defaultRightToLeft) {
        this.storage = Map.copyOf(storage);
        this.defaultRightToLeft = defaultRightToLeft;
    }

    /** List.of("en_us", "de_de") is German with English for the keys German lacks. */
    public static ClientLanguage loadFrom(ResourceManager manager, List<String> codes, boolean defaultRightToLeft) {
        Map<String, String> strings = new HashMap<>();
        for (String code : codes) {
            for (String namespace : manager.getNamespaces()) {
                for (Resource resource : manager.getResourceStack(Identifier.fromNamespaceAndPath(namespace, "lang/" + code + ".json"))) {
                    try (Reader reader = new InputStreamReader(resource.open(), StandardCharsets.UTF_8)) {
                        for (Map.Entry<String, JsonElement> entry : JsonParser.parseReader(reader).getAsJsonObject().entrySet())
                            strings.put(entry.getKey(), entry.getValue().getAsString());
                    } catch (IOException e) {
                        throw new UncheckedIOException(e);
                    }
                }
            }
        }
        return new ClientLanguage(strings, defaultRightToLeft);
    }

    @Override
    public String getOrDefault(String key, String fallback) {
        return storage.getOrDefault(key, fallback);
    }

    @Override
    public boolean has(String key) {
        return storage.containsKey(key);
    }

    @Override
    public boolean isDefaultRightToLeft() {
        return defaultRightToLeft;
    }
}
