// Stand-in for Minecraft's StateDefinition: the properties of an owner and every state they make.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.level.block.state.properties.Property;

public final class StateDefinition<O, S extends StateHolder<O, S>> {
    private final List<S> states;

    private StateDefinition(O owner, List<Property<?>> properties, Factory<O, S> factory) {
        List<Map<Property<?>, Comparable<?>>> combinations = new ArrayList<>();
        combinations.add(new LinkedHashMap<>());
        // Combines properties in the order added; Minecraft orders them by name, which can change
        // any() when several are added.
        for (Property<?> property : properties) {
            List<Map<Property<?>, Comparable<?>>> next = new ArrayList<>();
            for (Map<Property<?>, Comparable<?>> partial : combinations)
                for (Comparable<?> value : property.getPossibleValues()) {
                    Map<Property<?>, Comparable<?>> map = new LinkedHashMap<>(partial);
                    map.put(property, value);
                    next.add(map);
                }
            combinations = next;
        }
        Map<Map<Property<?>, Comparable<?>>, S> table = new LinkedHashMap<>();
        for (Map<Property<?>, Comparable<?>> values : combinations)
            table.put(values, factory.create(owner, java.util.Collections.unmodifiableMap(values)));
        for (S state : table.values()) state.setSiblings(table);
        this.states = List.copyOf(table.values());
    }

    /** The first state: every property at its first possible value. */
    public S any() {
        return states.getFirst();
    }

    public List<S> getPossibleStates() {
        return states;
    }

    public interface Factory<O, S> {
        S create(O owner, Map<Property<?>, Comparable<?>> values);
    }

    public static class Builder<O, S extends StateHolder<O, S>> {
        private final O owner;
        private final List<Property<?>> properties = new ArrayList<>();

        public Builder(O owner) {
            this.owner = owner;
        }

        /**
         * Only duplicate names are refused; Minecraft also rejects names not matching its pattern
         * and properties with fewer than two values.
         */
        public Builder<O, S> add(Property<?>... added) {
            for (Property<?> property : added) {
                if (properties.stream().anyMatch(p -> p.getName().equals(property.getName())))
                    throw new IllegalArgumentException(owner + " has property " + property.getName() + " twice");
                properties.add(property);
            }
            return this;
        }

        public StateDefinition<O, S> create(Factory<O, S> factory) {
            return new StateDefinition<>(owner, properties, factory);
        }
    }
}
