// Stand-in for Minecraft's MenuScreens: which screen opens for which menu type, as mods registered them.
package net.minecraft.client.gui.screens;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

public final class MenuScreens {
    private static final Map<MenuType<?>, ScreenConstructor<?, ?>> SCREENS = new LinkedHashMap<>();

    /** Each client start posts the registration again; a later registration replaces an earlier one. */
    public static <M extends AbstractContainerMenu, U extends AbstractContainerScreen<M>> void register(
            MenuType<? extends M> type, ScreenConstructor<M, U> constructor) {
        // A repeat registration silently replaces the earlier one here, where Minecraft throws on
        // a duplicate.
        SCREENS.put(type, constructor);
    }

    /** The screen for a menu the server opened, or null when no screen is registered for its type. */
    @SuppressWarnings("unchecked")
    public static <M extends AbstractContainerMenu> AbstractContainerScreen<M> create(M menu, Inventory inventory, Component title) {
        ScreenConstructor<M, ?> constructor = (ScreenConstructor<M, ?>) SCREENS.get(menu.getType());
        return constructor == null ? null : constructor.create(menu, inventory, title);
    }

    @FunctionalInterface
    public interface ScreenConstructor<M extends AbstractContainerMenu, U extends AbstractContainerScreen<M>> {
        U create(M menu, Inventory inventory, Component title);
    }
}
