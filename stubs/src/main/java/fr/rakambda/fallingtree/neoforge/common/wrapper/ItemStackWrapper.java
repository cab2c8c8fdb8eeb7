// Stand-in for the FallingTree API: wraps an ItemStack; a stack in the axes item tag fells trees.
package fr.rakambda.fallingtree.neoforge.common.wrapper;

import fr.rakambda.fallingtree.common.wrapper.IItemStack;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.ItemStack;

public class ItemStackWrapper implements IItemStack {
    private final ItemStack raw;

    public ItemStackWrapper(ItemStack raw) {
        this.raw = raw;
    }

    @Override
    public ItemStack getRaw() {
        return raw;
    }

    @Override
    public boolean canPerformAxeAction() {
        return !raw.isEmpty() && raw.is(ItemTags.AXES);
    }
}
