// Stand-in for NeoForge's RegisterKeyMappingsEvent: mod-bus event in which mods add key mappings and their categories.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Options;
import net.neoforged.bus.api.Event;

public class RegisterKeyMappingsEvent extends Event {
    private final Options options;
    private final List<KeyMapping.Category> categories = new ArrayList<>(List.of(KeyMapping.Category.MOVEMENT,
            KeyMapping.Category.GAMEPLAY, KeyMapping.Category.INVENTORY, KeyMapping.Category.MISC));

    public RegisterKeyMappingsEvent(Options options) {
        this.options = options;
    }

    public void registerCategory(KeyMapping.Category category) {
        if (categories.contains(category)) throw new IllegalArgumentException("Category " + category.id() + " registered twice");
        categories.add(category);
    }

    /** Appends the mapping to the options' mappings; its category must be registered first. */
    public void register(KeyMapping mapping) {
        if (!categories.contains(mapping.getCategory()))
            throw new IllegalStateException("Key mapping " + mapping.getName() + " uses unregistered category " + mapping.getCategory().id());
        List<KeyMapping> all = new ArrayList<>(List.of(options.keyMappings));
        all.add(mapping);
        options.keyMappings = all.toArray(KeyMapping[]::new);
    }
}
