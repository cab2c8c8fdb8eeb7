// Stand-in for Minecraft's MenuType: a registered kind of menu that the client builds by id.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.flag.FeatureFlagSet;

public class MenuType<T extends AbstractContainerMenu> {
    private final MenuSupplier<T> constructor;

    /** The feature flags only gate which menus exist; every menu here is enabled. */
    public MenuType(MenuSupplier<T> constructor, FeatureFlagSet requiredFeatures) {
        this.constructor = constructor;
    }

    /** Builds the client's copy of the menu the server opened with this id. */
    public T create(int containerId, Inventory inventory) {
        return constructor.create(containerId, inventory);
    }

    @FunctionalInterface
    public interface MenuSupplier<T extends AbstractContainerMenu> {
        T create(int containerId, Inventory inventory);
    }
}
