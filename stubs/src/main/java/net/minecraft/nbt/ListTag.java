// Stand-in for Minecraft's ListTag: an ordered list of NBT values.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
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
    public void add(int index, Tag tag) {
        values.add(index, tag);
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
