// Stand-in for Minecraft's Fluid: a fluid kind (empty, water, lava; source or flowing).
package net.minecraft.world.level.material;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;

public class Fluid {
    private final Holder.Reference<Fluid> holder = BuiltInRegistries.FLUID.createIntrusiveHolder(this);
    private FluidState defaultState;

    protected FluidState createState(int amount, boolean falling) {
        return new FluidState(this, amount, falling);
    }

    /** Amount 8 for water and lava (a source, or full flowing fluid), 0 for empty. */
    public synchronized FluidState defaultFluidState() {
        if (defaultState == null) defaultState = createState(isEmpty() ? 0 : 8, false);
        return defaultState;
    }

    public boolean is(TagKey<Fluid> tag) {
        return holder.is(tag);
    }

    public boolean isEmpty() {
        return true;
    }

    @Override
    public String toString() {
        Identifier id = BuiltInRegistries.FLUID.getKey(this);
        return id == null ? getClass().getSimpleName() : id.toString();
    }
}
