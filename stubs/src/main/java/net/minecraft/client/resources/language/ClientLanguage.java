// Stand-in for Minecraft's ClientLanguage: the strings of every namespace's lang/<code>.json for a list of codes, later codes overriding earlier ones.
package net.minecraft.client.resources.language;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.locale.Language;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

public final class ClientLanguage extends Language {
    private ClientLanguage(Map<String, String> strings) {
        super(strings);
    }

    /** List.of("en_us", "de_de") is German with English for the keys German lacks; no text here runs right to left. */
    public static ClientLanguage loadFrom(ResourceManager manager, List<String> codes, boolean defaultRightToLeft) {
        Map<String, String> strings = new HashMap<>();
        for (String code : codes)
            for (String namespace : manager.getNamespaces())
                for (Resource resource : manager.getResourceStack(Identifier.fromNamespaceAndPath(namespace, "lang/" + code + ".json")))
                    read(resource, strings);
        return new ClientLanguage(strings);
    }
}
