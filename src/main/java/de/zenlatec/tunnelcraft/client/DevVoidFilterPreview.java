/*
 * Builds a void filter screen around a module item stack and checks its layout and behaviour
 * through reflection. selfTest tries every pair of three languages and three window sizes, each on
 * a fresh screen, and restores the previous language afterwards. Private screen fields and the
 * private refresh method are reached through get, set and refresh. module builds the stack that
 * fixes the filter state the checks expect: six saved blocks plus the all-mode flag. A failed
 * check throws IllegalStateException.
 */
package de.zenlatec.tunnelcraft.client;

import de.zenlatec.tunnelcraft.TunnelCraft;
import de.zenlatec.tunnelcraft.VoidFilterMenu;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.component.PatchedDataComponentMap;
import net.minecraft.locale.Language;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityEquipment;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.block.Blocks;

final class DevVoidFilterPreview {
    /**
     * The module goes into the menu's first slot before the screen is constructed, so the screen
     * starts from that module's state.
     */
    static VoidFilterScreen create(Inventory inventory, boolean all) {
        VoidFilterMenu menu = new VoidFilterMenu(0, inventory);
        menu.slots.getFirst().set(module(all));
        return new VoidFilterScreen(menu, inventory, Component.translatable("item.tunnelcraft.void_module"));
    }

    /**
     * Only triggers the screen's private refresh.
     */
    static void showAll(VoidFilterScreen screen) {
        refresh(screen);
    }

    static void selfTest(Minecraft mc) {
        // The language is swapped for each pass, and the original is put back in finally even when
        // a check throws.
        Language original = Language.getInstance();
        try {
            for (String code : List.of("en_us", "de_de", "fr_fr")) {
                Language.inject(DevLanguagePreview.language(mc, code));
                for (int[] size : List.of(new int[]{320, 240}, new int[]{854, 480}, new int[]{1280, 720})) {
                    Inventory inventory = new Inventory(null, new EntityEquipment());
                    VoidFilterScreen screen = create(inventory, false);
                    screen.init(size[0], size[1]);

                    showAll(screen);
                    // Only visible widgets among the screen's children are checked for fit and
                    // overlap.
                    List<AbstractWidget> widgets = screen.children().stream()
                            .filter(AbstractWidget.class::isInstance).map(AbstractWidget.class::cast)
                            .filter(c -> c.visible).toList();
                    for (AbstractWidget widget : widgets) {
                        check(widget.getX() >= 0 && widget.getY() >= 0
                                && widget.getX() + widget.getWidth() <= size[0]
                                && widget.getY() + widget.getHeight() <= size[1], "widget fits viewport");
                        // Labels need 4 pixels spare, the same margin the vehicle screen test
                        // uses.
                        check(mc.font.width(widget.getMessage()) <= widget.getWidth() - 4,
                                "button text fits: " + widget.getMessage().getString());
                    }
                    // Each unordered pair is compared once. Two boxes are disjoint when one ends
                    // at or before the other starts on either axis, so touching edges pass.
                    for (int a = 0; a < widgets.size(); a++) for (int b = a + 1; b < widgets.size(); b++) {
                        AbstractWidget x = widgets.get(a), y = widgets.get(b);
                        check(x.getX() + x.getWidth() <= y.getX() || y.getX() + y.getWidth() <= x.getX()
                                        || x.getY() + x.getHeight() <= y.getY()
                                        || y.getY() + y.getHeight() <= x.getY(),
                                "controls do not overlap");
                    }
                    // The count text is measured with 12345 as a wide value and must fit in the
                    // image width minus 192; each hint must fit within the image width minus 20.
                    check(mc.font.width(Component.translatable("filter.tunnelcraft.count", 12345))
                                    <= screen.getImageWidth() - 192,
                            "selection count fits narrow screen");
                    for (String key : List.of("rule", "rule_all"))
                        check(mc.font.width(Component.translatable("filter.tunnelcraft." + key))
                                        <= screen.getImageWidth() - 20,
                                "hint fits narrow screen");
                    // Only the 320-wide pass may keep 7 or fewer rows per page.
                    check((int) get(screen, "perPage") > 7 || size[0] == 320,
                            "large panel shows more rows than old screen");

                    set(screen, "page", 99999);
                    // With page forced to 99999, refresh must clamp it so the next button ends up
                    // disabled.
                    refresh(screen);
                    check(!((Button) get(screen, "next")).active, "last page is clamped");

                    EditBox search = (EditBox) get(screen, "search");
                    // Setting the search text alone must update matches and reset page to 0. The
                    // page was still clamped at the last page, so 0 shows a real reset.
                    search.setValue("minecraft:cobblestone");
                    check(((List<?>) get(screen, "matches")).contains(Blocks.COBBLESTONE)
                            && (int) get(screen, "page") == 0, "ID search resets pagination");
                    // A query with no hits must leave an empty list rather than fail.
                    search.setValue("no_such_block_12345");
                    check(((List<?>) get(screen, "matches")).isEmpty(), "empty search handled");
                    // Clearing the search and refreshing must list all blocks again, a crafted one
                    // included.
                    search.setValue("");
                    refresh(screen);
                    check(((List<?>) get(screen, "matches")).contains(Blocks.OAK_PLANKS),
                            "all-block list includes crafted blocks by default");

                    // The all-mode module replaces the normal one. clear and every visible row
                    // button must then be inactive, while the menu still reports the six saved
                    // ids.
                    screen.getMenu().slots.getFirst().set(module(true));
                    refresh(screen);
                    check(!((Button) get(screen, "clear")).active, "all-mode disables clear");
                    check(((List<?>) get(screen, "rows")).stream().allMatch(x -> {
                        Button b = (Button) x; return !b.visible || !b.active;
                    }), "all-mode disables individual filters");
                    check(screen.getMenu().selected().size() == 6,
                            "all-mode preserves saved selection");

                    // Switching back to the normal module must enable clear again.
                    screen.getMenu().slots.getFirst().set(module(false));
                    refresh(screen);
                    check(((Button) get(screen, "clear")).active, "switching off restores selection controls");
                    System.out.println("TUNNELCRAFT VOID GUI PASS: " + code + " " + size[0] + "x" + size[1]
                            + " layout, pagination, search, selection, all-mode");
                }
            }
        } finally {
            Language.inject(original);
        }
    }

    private static void check(boolean ok, String message) {
        if (!ok) throw new IllegalStateException("Void GUI: " + message);
    }

    /**
     * Reads a declared VoidFilterScreen field by name; any failure, such as a missing field,
     * becomes an IllegalStateException.
     */
    private static Object get(Object screen, String name) {
        try {
            Field f = VoidFilterScreen.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(screen);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Writes a declared VoidFilterScreen field by name, wrapping any failure the same way as get.
     */
    private static void set(Object screen, String name, Object value) {
        try {
            Field f = VoidFilterScreen.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(screen, value);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Calls the screen's private no-argument refresh; exceptions from inside it are wrapped as
     * well.
     */
    private static void refresh(VoidFilterScreen screen) {
        try {
            Method m = VoidFilterScreen.class.getDeclaredMethod("refresh");
            m.setAccessible(true);
            m.invoke(screen);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static ItemStack module(boolean all) {
        try {
            CompoundTag tag = new CompoundTag();
            // Six comma-separated block ids, matching the size 6 that the all-mode check expects.
            tag.putString("TunnelCraftVoidFilter", "minecraft:cobblestone,minecraft:dirt,minecraft:gravel,minecraft:netherrack,minecraft:tuff,minecraft:cobbled_deepslate");
            tag.putBoolean("TunnelCraftVoidAll", all);
            DataComponentMap components = DataComponentMap.builder()
                    .set(DataComponents.CUSTOM_DATA, CustomData.of(tag))
                    .set(DataComponents.MAX_STACK_SIZE, 1).build();
            // The declared (Holder, int, PatchedDataComponentMap) constructor is made accessible
            // to build a count-1 void module stack carrying exactly these components.
            Constructor<ItemStack> ctor = ItemStack.class.getDeclaredConstructor(
                    Holder.class, int.class, PatchedDataComponentMap.class);
            ctor.setAccessible(true);
            return ctor.newInstance(TunnelCraft.VOID_MODULE.get().builtInRegistryHolder(), 1,
                    new PatchedDataComponentMap(components));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
