/*
 * Runs a startup check of the mod's translations. It first compares the English and German key
 * sets from the raw JSON files. It then injects each language globally in turn, checks every key's
 * value and formatted text, a nested warning message and on-screen widths, and throws
 * IllegalStateException on the first mismatch. The language that was active before is restored in
 * a finally block. The language method is also used by the screenshot code to build previews.
 */
package de.zenlatec.tunnelcraft.client;

import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.resources.language.ClientLanguage;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;

final class DevLanguagePreview {
    /**
     * English is loaded first and the requested code second, so keys missing from the requested
     * file still resolve to English text. Passing only en_us for English avoids loading the same
     * file twice.
     */
    static ClientLanguage language(final Minecraft mc, final String code) {
        return ClientLanguage.loadFrom(mc.getResourceManager(),
                code.equals("en_us") ? List.of("en_us") : List.of("en_us", code), false);
    }

    static void selfTest(final Minecraft mc) {
        DevVoidFilterPreview.selfTest(mc);
        // Kept so the finally block can restore the global language even after a failed check.
        final Language original = Language.getInstance();
        final Map<String, String> en = read(mc, "en_us");
        final Map<String, String> de = read(mc, "de_de");
        // Only the key sets are compared here; the values are checked per language inside the
        // loop.
        if (!en.keySet().equals(de.keySet())) throw new IllegalStateException("Unequal translation keys");
        final MutableComponent message = Component.translatable("message.tunnelcraft.warning",
                Component.translatable("warning.tunnelcraft.fuel_low", 2,
                        Component.translatable("item.tunnelcraft.drill_briquette")));
        try {
            // English is checked again at the end to prove that switching back after the other
            // languages yields English values once more.
            for (final String code : List.of("en_us", "de_de", "fr_fr", "en_us")) {
                final ClientLanguage lang = language(mc, code);
                Language.inject(lang);
                // French is compared against the English values, so every key must resolve to its
                // English text through the fallback.
                final Map<String, String> expected = code.equals("de_de") ? de : en;
                for (final var entry : expected.entrySet()) {
                    final String key = entry.getKey();
                    final String value = entry.getValue();
                    if (!lang.getOrDefault(key).equals(value))
                        throw new IllegalStateException("Wrong translation/fallback: " + code + " " + key);
                    // Counts "%s" and indexed "%1$s" placeholders not preceded by "%". For
                    // example, "only %s %s left" gives 2 arguments, each filled with the number 2.
                    final long count = Pattern.compile("(?<!%)%(?:[0-9]+\\$)?s")
                            .matcher(value).results().count();
                    final Object[] args = new Object[(int) count];
                    Arrays.fill(args, 2);
                    final String text = Component.translatable(key, args).getString();
                    // A leftover "tunnelcraft." means a key or nested key came back untranslated,
                    // and a leftover "%s" means a placeholder was not filled.
                    if (text.contains("tunnelcraft.") || text.contains("%s"))
                        throw new IllegalStateException("Unresolved text: " + code + " " + key + " " + text);
                }
                final String wanted = code.equals("de_de")
                        ? "Warnung: Treibstoff: nur noch 2 Bohrerbrikett"
                        : "Warning: Fuel: only 2 Drill Briquette left";
                // The message is built once before the loop, but getString resolves it against
                // whichever language is currently injected.
                if (!message.getString().equals(wanted))
                    throw new IllegalStateException("Nested message: " + code + " " + message.getString());
                final Font font = mc.font;
                // A five-digit count must fit in 320 pixels and each collection button label in
                // 100 pixels in every language.
                if (font.width(Component.translatable("filter.tunnelcraft.count", 12_345)) > 320)
                    throw new IllegalStateException("Filter count exceeds panel: " + code);
                for (final String key : List.of("collect_on", "collect_off"))
                    if (font.width(Component.translatable("gui.tunnelcraft." + key)) > 100)
                        throw new IllegalStateException("Collection button too small: " + code + " " + key);
                System.out.println("TUNNELCRAFT LANGUAGE PASS: " + code + "; " + expected.size()
                        + " keys, formatting, nested message, filter widths");
            }
        } finally {
            Language.inject(original);
        }
    }

    /**
     * Reads the mod's own lang file straight from the resource manager, keeping file order. A
     * missing file, bad JSON or a non-string value is rethrown as IllegalStateException.
     */
    private static Map<String, String> read(final Minecraft mc, final String code) {
        try (InputStream input = mc.getResourceManager().getResourceOrThrow(
                Identifier.fromNamespaceAndPath("tunnelcraft", "lang/" + code + ".json")).open();
             InputStreamReader reader = new InputStreamReader(input, StandardCharsets.UTF_8)) {
            final Map<String, String> result = new LinkedHashMap<>();
            JsonParser.parseReader(reader).getAsJsonObject()
                    .entrySet().forEach(member -> result.put(member.getKey(), member.getValue().getAsString()));
            return result;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
