// Stand-in for Minecraft's StateHolder: one combination of property values of an owner (block), with its sibling states.
package net.minecraft.world.level.block.state;

import java.util.Map;

import net.minecraft.world.level.block.state.properties.Property;

public abstract class StateHolder<O, S> {
    protected final O owner;
    private final Map<Property<?>, Comparable<?>> values;
    private Map<Map<Property<?>, Comparable<?>>, S> siblings;

    protected StateHolder(O owner, Map<Property<?>, Comparable<?>> values) {
        this.owner = owner;
        this.values = values;
    }

    void setSiblings(Map<Map<Property<?>, Comparable<?>>, S> siblings) {
        this.siblings = siblings;
    }

    public <T extends Comparable<T>> T getValue(Property<T> property) {
        Comparable<?> value = values.get(property);
        if (value == null) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + owner);
        return property.getValueClass().cast(value);
    }

    /** The sibling state with the property set; the same instance for the same values. */
    public <T extends Comparable<T>, V extends T> S setValue(Property<T> property, V value) {
        if (!values.containsKey(property))
            throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + owner);
        if (!property.getPossibleValues().contains(value))
            throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + owner);
        Map<Property<?>, Comparable<?>> changed = new java.util.LinkedHashMap<>(values);
        changed.put(property, value);
        return siblings.get(changed);
    }

    @Override
    public String toString() {
        if (values.isEmpty()) return String.valueOf(owner);
        StringBuilder b = new StringBuilder(String.valueOf(owner)).append('[');
        values.forEach((p, v) -> b.append(p.getName()).append('=').append(v).append(','));
        b.setLength(b.length() - 1);
        return b.append(']').toString();
    }
}
