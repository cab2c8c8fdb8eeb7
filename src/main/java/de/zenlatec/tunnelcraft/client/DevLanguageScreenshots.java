/*
 * Drives a scripted screenshot run from a tick counter supplied by the caller. Tick 0 saves the
 * language and GUI scale and forces scale 1. Ticks 0 to 269 show vehicle, config and filter
 * screens for English, German and French, 30 ticks each. Ticks 270 to 359 show the English vehicle
 * screen holding each large drill. Screens are set at each multiple of 30 and captured 20 ticks
 * later. Tick 360 restores the saved state, saves the options and stops the client.
 */
package de.zenlatec.tunnelcraft.client;

import de.zenlatec.tunnelcraft.TunnelCraft;
import de.zenlatec.tunnelcraft.VehicleMenu;

import java.lang.reflect.Constructor;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.component.PatchedDataComponentMap;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityEquipment;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

final class DevLanguageScreenshots {
    /**
     * Both are captured at tick 0, restored at tick 360, and the language is also restored in
     * onClose.
     */
    private static Language original;
    private static int originalScale;

    static void tick(final Minecraft mc, final int tick) {
        if (tick == 0) {
            original = Language.getInstance();
            originalScale = mc.options.guiScale().get();
            mc.options.guiScale().set(1);
            mc.resizeGui();
        }
        if (tick == 360) {
            Language.inject(original);
            mc.gui.setScreen(null);
            mc.options.guiScale().set(originalScale);
            mc.resizeGui();
            mc.options.save();
            mc.stop();
            return;
        }
        if (tick >= 360) return;
        // Example: tick 125 gives 125 / 90 = 1, which is de_de, and phase (125 % 90) / 30 = 1,
        // which is the config screen.
        final String code = tick >= 270 ? "en_us" : new String[]{"en_us", "de_de", "fr_fr"}[tick / 90];
        final int phase = tick >= 270 ? 0 : (tick % 90) / 30;
        if (tick % 30 == 0) {
            Language.inject(DevLanguagePreview.language(mc, code));
            final Inventory inv = new Inventory(null, new EntityEquipment());
            final VehicleMenu previewMenu = new VehicleMenu(0, inv);
            if (code.equals("fr_fr")) previewMenu.setData(4, 0);
            // Tick 270 gives tier 0 (iron), 300 gives diamond and 330 gives netherite.
            if (tick >= 270) previewMenu.machine.setItem(0, previewStack((tick - 270) / 30));
            // The config screen is shown directly and the method returns, so the delegating
            // wrapper below is not used for it.
            if (phase == 1) {
                mc.gui.setScreen(new TunnelConfigScreen(null));
                return;
            }
            // The anonymous subclass forces the drill and light on, so the preview shows both.
            final AbstractContainerScreen<?> screen = phase == 0
                    ? new VehicleScreen(previewMenu, inv, Component.literal("TunnelCraft")) {
                @Override
                protected VehicleRenderer.State createPreviewState() {
                    final VehicleRenderer.State s = super.createPreviewState();
                    s.hasDrill = true;
                    s.hasLight = true;
                    return s;
                }
            }
                    : DevVoidFilterPreview.create(inv, code.equals("fr_fr"));
            // The wrapper delegates init and rendering to the inner container screen. Its empty
            // tick keeps the inner screen's tick logic from running.
            mc.gui.setScreen(new Screen(Component.literal("Language preview")) {
                @Override
                protected void init() {
                    // The inner screen is never made current, so it is initialised here with the
                    // wrapper's size before it is drawn.
                    screen.init(width, height);
                    if (screen instanceof VoidFilterScreen filter) DevVoidFilterPreview.showAll(filter);
                }

                @Override
                public void extractBackground(final GuiGraphicsExtractor g, final int x, final int y,
                                              final float dt) {
                    screen.extractBackground(g, x, y, dt);
                }

                @Override
                public void extractRenderState(final GuiGraphicsExtractor g, final int x, final int y,
                                               final float dt) {
                    screen.extractRenderState(g, x, y, dt);
                }

                @Override
                public void tick() {
                }

                @Override
                public void onClose() {
                    Language.inject(original);
                    mc.stop();
                }
            });
        }
        // Capturing 20 ticks after setting the screen gives it time to render. Example: tick 140
        // writes "language-de_de-config.png", and tick 320 writes "large-drill-diamond.png".
        if (tick % 30 == 20) {
            final String file = tick >= 270
                    ? "large-drill-" + new String[]{"iron", "diamond", "netherite"}[(tick - 270) / 30] + ".png"
                    : "language-" + code + "-"
                    + new String[]{"vehicle", "config", "filter"}[phase] + ".png";
            Screenshot.grab(mc.gameDirectory, file, mc.gameRenderer.mainRenderTarget(), 1,
                    c -> System.out.println("TUNNELCRAFT LANGUAGE VISUAL: " + c.getString()));
        }
    }

    /**
     * Tier must be 0, 1 or 2. The stack carries only an item model, a translatable name and a
     * stack size of 1, passed to the declared ItemStack constructor taking a holder, a count and a
     * patched component map, made accessible first.
     */
    private static ItemStack previewStack(final int tier) {
        try {
            // Builds the stack reflectively from an explicit component map.
            final Item item = new Item[]{
                    TunnelCraft.LARGE_IRON.get(), TunnelCraft.LARGE_DIAMOND.get(),
                    TunnelCraft.LARGE_NETHERITE.get()
            }[tier];
            final String id = "large_" + new String[]{"iron", "diamond", "netherite"}[tier] + "_drill";
            final DataComponentMap components = DataComponentMap.builder()
                    .set(DataComponents.ITEM_MODEL, TunnelCraft.id(id))
                    .set(DataComponents.ITEM_NAME, Component.translatable("item.tunnelcraft." + id))
                    .set(DataComponents.MAX_STACK_SIZE, 1)
                    .build();
            final Constructor<ItemStack> ctor = ItemStack.class
                    .getDeclaredConstructor(Holder.class, int.class, PatchedDataComponentMap.class);
            ctor.setAccessible(true);
            return ctor.newInstance(item.builtInRegistryHolder(), 1,
                    new PatchedDataComponentMap(components));
        } catch (final ReflectiveOperationException e) {
            throw new IllegalStateException("Isolated item preview failed", e);
        }
    }
}
