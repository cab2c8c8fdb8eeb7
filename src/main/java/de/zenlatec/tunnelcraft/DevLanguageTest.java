/*
 * Checks that the vehicle's chat and dashboard texts are still translation keys after a JSON
 * encode and decode through ComponentSerialization.CODEC, so each client can localize them. A
 * fresh vehicle is created but never added to the world. Its state is changed step by step (slope,
 * fuel, fuel slot), and each resulting component is passed through roundTrip before its keys and
 * arguments are inspected. The vehicle is discarded in the finally block, even when a check or a
 * reflective call throws.
 */
package de.zenlatec.tunnelcraft;

import com.google.gson.JsonElement;
import com.mojang.serialization.JsonOps;

import java.lang.reflect.Method;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

final class DevLanguageTest {
    static void run(MinecraftServer server) throws ReflectiveOperationException {
        DrillVehicle vehicle = TunnelCraft.VEHICLE.get().create(server.overworld(), EntitySpawnReason.COMMAND);
        try {
            Component driving = roundTrip(vehicle.drivingMessage());
            // The cast assumes the message's root is translatable; if it is not, a
            // ClassCastException aborts the test rather than failing a check.
            TranslatableContents parts = (TranslatableContents) driving.getContents();
            // The first argument must itself be a translatable component; a freshly created
            // vehicle is expected to report the off state.
            DevSelfTest.check(parts.getKey().equals("message.tunnelcraft.driving")
                    && parts.getArgs()[0] instanceof Component state
                    && state.getContents() instanceof TranslatableContents t
                    && t.getKey().equals("state.tunnelcraft.off"),
                "language: drill state remains translatable after serialization");

            // Slope value 1 is expected to map to the "up" mode key.
            vehicle.getEntityData().set(DrillVehicle.SLOPE, 1);
            DevSelfTest.check(((TranslatableContents) roundTrip(vehicle.mode()).getContents()).getKey()
                    .equals("mode.tunnelcraft.up"), "language: slope stays translatable on the wire");

            // loadFuel is private, so it is reached by reflection; after calling it with 1, the
            // driving message must carry the fuel_empty key in one of its sibling components.
            Method loadFuel = DrillVehicle.class.getDeclaredMethod("loadFuel", int.class);
            loadFuel.setAccessible(true);
            loadFuel.invoke(vehicle, 1);
            Component stopped = roundTrip(vehicle.drivingMessage());
            DevSelfTest.check(stopped.getSiblings().stream().anyMatch(c -> c.getContents() instanceof TranslatableContents t
                    && t.getKey().equals("status.tunnelcraft.fuel_empty")),
                "language: stop reason remains a translation key");

            // Two coal in slot 1: the first dashboard warning must be fuel_low, with the count 2
            // as its first argument and the item's name component as the second.
            vehicle.storage.setItem(1, new ItemStack(Items.COAL, 2));
            TranslatableContents warning = (TranslatableContents) roundTrip(vehicle.dashboardWarnings().getFirst()).getContents();
            DevSelfTest.check(warning.getKey().equals("warning.tunnelcraft.fuel_low")
                    && ((Number) warning.getArgs()[0]).intValue() == 2
                    && warning.getArgs()[1] instanceof Component item
                    && item.getContents() instanceof TranslatableContents t
                    && t.getKey().equals("item.minecraft.coal"),
                "language: low fuel preserves quantity and localized item name");
            // The same warning with briquettes must name the mod's own briquette item key.
            vehicle.storage.setItem(1, new ItemStack(TunnelCraft.BRIQUETTE.get(), 2));
            TranslatableContents briquette = (TranslatableContents) roundTrip(vehicle.dashboardWarnings().getFirst()).getContents();
            DevSelfTest.check(((Component) briquette.getArgs()[1]).getContents() instanceof TranslatableContents t
                    && t.getKey().equals("item.tunnelcraft.drill_briquette"),
                "language: briquette warning is localized per recipient");
        } finally { vehicle.discard(); }
    }

    /**
     * Encodes to a JsonElement and parses it back. getOrThrow turns a codec failure in either
     * direction into an exception.
     */
    private static Component roundTrip(Component value) {
        JsonElement encoded = ComponentSerialization.CODEC.encodeStart(JsonOps.INSTANCE, value).getOrThrow();
        return ComponentSerialization.CODEC.parse(JsonOps.INSTANCE, encoded).getOrThrow();
    }
}
