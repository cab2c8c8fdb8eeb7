// Stand-in for NeoForge's BuildCreativeModeTabContentsEvent: mod-bus event collecting the items a creative tab shows.
package net.neoforged.neoforge.event;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.neoforged.bus.api.Event;

import java.util.ArrayList;
import java.util.List;

public class BuildCreativeModeTabContentsEvent extends Event {
    private final ResourceKey<CreativeModeTab> tabKey;
    /**
     * A single list here, whereas NeoForge keeps separate parent-tab and search-tab entries,
     * chosen by the TabVisibility given to accept.
     */
    private final List<ItemStack> entries = new ArrayList<>();

    public BuildCreativeModeTabContentsEvent(ResourceKey<CreativeModeTab> tabKey) {
        this.tabKey = tabKey;
    }

    public ResourceKey<CreativeModeTab> getTabKey() {
        return tabKey;
    }

    public void accept(ItemLike item) {
        accept(new ItemStack(item.asItem()));
    }

    public void accept(ItemStack stack) {
        if (stack.isEmpty()) throw new IllegalArgumentException("Cannot add an empty stack to a creative tab");
        entries.add(stack);
    }

    /** What the listeners added, in order. */
    public List<ItemStack> getEntries() {
        return List.copyOf(entries);
    }
}
