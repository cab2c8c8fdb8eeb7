// Stand-in for Minecraft's ListTag: an ordered list of NBT values.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

public final class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> values;

    public ListTag() {
        this(new ArrayList<>());
    }

    public ListTag(List<Tag> values) {
        this.values = new ArrayList<>(values);
    }

    @Override
    public Tag get(int index) {
        return values.get(index);
    }

    @Override
    public int size() {
        return values.size();
    }

    @Override
    public Tag set(int index, Tag tag) {
        return values.set(index, tag);
    }

    @Override
    public void add(int index, Tag tag) {
        values.add(index, tag);
    }

    @Override
    public Tag remove(int index) {
        return values.remove(index);
    }

    public Optional<CompoundTag> getCompound(int index) {
        return index >= 0 && index < size() ? get(index).asCompound() : Optional.empty();
    }

    public CompoundTag getCompoundOrEmpty(int index) {
        return getCompound(index).orElseGet(CompoundTag::new);
    }

    public Optional<String> getString(int index) {
        return index >= 0 && index < size() ? get(index).asString() : Optional.empty();
    }

    public String getStringOr(int index, String fallback) {
        return getString(index).orElse(fallback);
    }

    public Optional<Double> getDouble(int index) {
        return index >= 0 && index < size() ? get(index).asDouble() : Optional.empty();
    }

    public double getDoubleOr(int index, double fallback) {
        return getDouble(index).orElse(fallback);
    }

    @Override
    public ListTag copy() {
        ListTag copy = new ListTag();
        for (Tag tag : values) copy.add(tag.copy());
        return copy;
    }

    @Override
    public String toString() {
        return values.stream().map(String::valueOf).collect(Collectors.joining(",", "[", "]"));
    }
}
