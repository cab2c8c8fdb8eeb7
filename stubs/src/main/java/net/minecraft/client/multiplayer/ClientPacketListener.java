// Stand-in for Minecraft's ClientPacketListener: the client's end of the in-process connection — mirrors the server's entities, opens menus, takes menu updates.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.InterpolationHandler;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

/**
 * What the server sends arrives in a queue and is handled at the start of the next client tick,
 * after the entities are brought up to date; what the client sends is handed to the server
 * player's connection at once.
 */
public class ClientPacketListener implements ServerGamePacketListenerImpl.Client {
    private final Minecraft minecraft;
    private final ServerPlayer serverPlayer;
    private final Queue<Runnable> inbox = new ConcurrentLinkedQueue<>();
    /** Client entity per server entity id. */
    private final Map<Integer, Entity> mirrors = new HashMap<>();
    private Input lastInput;

    /** Joins the client to the server player: makes the client level and local player and connects both ends. */
    public ClientPacketListener(Minecraft minecraft, ServerPlayer serverPlayer) {
        this.minecraft = minecraft;
        this.serverPlayer = serverPlayer;
        serverPlayer.connection.setClient(this);
        minecraft.setConnection(this);
        minecraft.gameMode = new MultiPlayerGameMode(this);
        joinLevel(serverPlayer.level());
    }

    public Minecraft minecraft() {
        return minecraft;
    }

    public ServerPlayer serverPlayer() {
        return serverPlayer;
    }

    public ServerGamePacketListenerImpl serverConnection() {
        return serverPlayer.connection;
    }

    /** Whether the server takes this payload type from the client. */
    public boolean hasChannel(CustomPacketPayload.Type<?> type) {
        NetworkRegistry.Registration<?> registration = NetworkRegistry.get(type.id());
        return registration != null && registration.flow() != NetworkRegistry.Flow.TO_CLIENT;
    }

    /** A new client level for the server level, with a new local player in it. */
    private void joinLevel(ServerLevel level) {
        mirrors.clear();
        ClientLevel clientLevel = new ClientLevel(level);
        LocalPlayer player = new LocalPlayer(clientLevel, new GameProfile(serverPlayer.getUUID(),
                serverPlayer.getGameProfile().name()), this);
        player.setId(serverPlayer.getId());
        player.snapTo(serverPlayer.position(), serverPlayer.getYRot(), serverPlayer.getXRot());
        minecraft.level = clientLevel;
        minecraft.player = player;
        clientLevel.addFreshEntity(player);
        mirrors.put(serverPlayer.getId(), player);
    }

    // ---- server to client ----

    /**
     * Start of a client tick: the client level takes the server level's entities (new ones are
     * made from their type with the server's synced values, known ones take the changed values,
     * position, rotation and riding, gone ones are removed), then the queued messages run in order.
     */
    public void receive() {
        // Entities are copied by reading the server level directly every tick, while Minecraft's
        // listener builds them from spawn, data and move packets.
        if (minecraft.level == null || minecraft.level.serverLevel() != serverPlayer.level()) joinLevel(serverPlayer.level());
        ClientLevel level = minecraft.level;
        Set<Integer> present = new HashSet<>();
        List<Entity> entities = serverPlayer.level().getAllEntities();
        for (Entity entity : entities) {
            Entity mirror = mirrors.get(entity.getId());
            if (mirror == null) {
                mirror = spawn(level, entity);
                if (mirror == null) continue;
            } else {
                List<SynchedEntityData.DataValue<?>> changed = entity.getEntityData().packDirty();
                if (changed != null) mirror.getEntityData().assignValues(changed);
                move(entity, mirror);
            }
            present.add(entity.getId());
        }
        for (Entity entity : entities) {
            Entity mirror = mirrors.get(entity.getId());
            if (mirror == null) continue;
            Entity vehicle = entity.getVehicle() == null ? null : mirrors.get(entity.getVehicle().getId());
            if (mirror.getVehicle() != vehicle) {
                if (vehicle == null) mirror.stopRiding();
                else mirror.startRiding(vehicle, true, false);
            }
        }
        mirrors.entrySet().removeIf(entry -> {
            if (present.contains(entry.getKey()) || entry.getValue() == minecraft.player) return false;
            entry.getValue().stopRiding();
            entry.getValue().discard();
            return true;
        });
        level.removeRemovedEntities();
        Runnable message;
        while ((message = inbox.poll()) != null) message.run();
    }

    private Entity spawn(ClientLevel level, Entity entity) {
        Entity mirror = entity.getType().create(level, EntitySpawnReason.LOAD);
        if (mirror == null) return null;
        mirror.setId(entity.getId());
        mirror.setUUID(entity.getUUID());
        mirror.snapTo(entity.position(), entity.getYRot(), entity.getXRot());
        mirror.setYHeadRot(entity.getYHeadRot());
        List<SynchedEntityData.DataValue<?>> values = entity.getEntityData().getNonDefaultValues();
        entity.getEntityData().packDirty();
        if (values != null) mirror.getEntityData().assignValues(values);
        mirror.setSilent(entity.isSilent());
        mirror.setShiftKeyDown(entity.isShiftKeyDown());
        level.addFreshEntity(mirror);
        mirrors.put(entity.getId(), mirror);
        return mirror;
    }

    /**
     * Moves the mirror to the server's position: smoothly for entities with an interpolation
     * handler, at once for others. The local player takes its rotation from the server, and its
     * position too unless it rides (its vehicle places it).
     */
    private void move(Entity entity, Entity mirror) {
        mirror.setSilent(entity.isSilent());
        mirror.setShiftKeyDown(entity.isShiftKeyDown());
        if (mirror == minecraft.player) {
            mirror.setYRot(entity.getYRot());
            mirror.setXRot(entity.getXRot());
            mirror.setYHeadRot(entity.getYHeadRot());
            if (!entity.isPassenger()) mirror.setPos(entity.position());
            return;
        }
        InterpolationHandler interpolation = mirror.getInterpolation();
        if (interpolation != null) {
            // Compared with where the mirror is heading, so a move is only started once.
            if (!entity.position().equals(interpolation.position()) || entity.getYRot() != interpolation.yRot()
                    || entity.getXRot() != interpolation.xRot())
                interpolation.interpolateTo(entity.position(), entity.getYRot(), entity.getXRot());
        } else if (!mirror.isPassenger()) {
            mirror.setPos(entity.position());
            mirror.setYRot(entity.getYRot());
            mirror.setXRot(entity.getXRot());
        }
        mirror.setYHeadRot(entity.getYHeadRot());
    }

    /** The client menu with this id: the open one, or the player's own (id 0). */
    private AbstractContainerMenu menu(int containerId) {
        LocalPlayer player = minecraft.player;
        if (player == null) return null;
        if (player.containerMenu.containerId == containerId) return player.containerMenu;
        return containerId == player.inventoryMenu.containerId ? player.inventoryMenu : null;
    }

    /**
     * Builds the client's copy of the menu and opens the screen registered for its type; with
     * no screen registered the menu is closed again.
     */
    @Override
    public void openMenu(int containerId, MenuType<?> type, Component title) {
        inbox.add(() -> {
            LocalPlayer player = minecraft.player;
            AbstractContainerMenu menu = type.create(containerId, player.getInventory());
            AbstractContainerScreen<?> screen = MenuScreens.create(menu, player.getInventory(), title);
            if (screen == null) {
                // With no screen, Minecraft's listener only logs a warning, while this one also
                // tells the server the menu closed.
                System.err.println("No screen registered for menu type " + type);
                sendContainerClose(containerId);
                return;
            }
            player.containerMenu = menu;
            minecraft.gui.setScreen(screen);
        });
    }

    @Override
    public void closeMenu(int containerId) {
        inbox.add(() -> {
            LocalPlayer player = minecraft.player;
            if (player == null || player.containerMenu.containerId != containerId) return;
            if (minecraft.gui.screen() instanceof AbstractContainerScreen<?>) minecraft.gui.setScreen(null);
            player.clientSideCloseContainer();
        });
    }

    @Override
    public void menuContents(int containerId, List<ItemStack> items, ItemStack carried, int[] data) {
        inbox.add(() -> {
            AbstractContainerMenu menu = menu(containerId);
            if (menu == null) return;
            for (int i = 0; i < items.size(); i++) menu.setItem(i, items.get(i).copy());
            menu.setCarried(carried.copy());
            for (int i = 0; i < data.length; i++) menu.setData(i, data[i]);
        });
    }

    @Override
    public void menuSlot(int containerId, int slot, ItemStack stack) {
        inbox.add(() -> {
            AbstractContainerMenu menu = menu(containerId);
            if (menu != null) menu.setItem(slot, stack.copy());
        });
    }

    @Override
    public void menuCarried(int containerId, ItemStack stack) {
        inbox.add(() -> {
            AbstractContainerMenu menu = menu(containerId);
            if (menu != null) menu.setCarried(stack.copy());
        });
    }

    @Override
    public void menuData(int containerId, int index, int value) {
        inbox.add(() -> {
            AbstractContainerMenu menu = menu(containerId);
            if (menu != null) menu.setData(index, value);
        });
    }

    @Override
    public void overlayMessage(Component message) {
        inbox.add(() -> minecraft.gui.setOverlayMessage(message));
    }

    // ---- client to server ----

    public void sendContainerClose(int containerId) {
        // The close goes straight to the server handler, while Minecraft sends a container-close
        // packet.
        serverConnection().handleContainerClose(containerId);
    }

    /** End of a client tick: the movement keys held go to the server player (sneak included). */
    public void sendInput() {
        Options options = minecraft.options;
        Input input = new Input(options.keyUp.isDown(), options.keyDown.isDown(), options.keyLeft.isDown(),
                options.keyRight.isDown(), options.keyJump.isDown(), options.keyShift.isDown(), options.keySprint.isDown());
        if (input.equals(lastInput)) return;
        lastInput = input;
        serverConnection().handlePlayerInput(input);
        serverPlayer.setShiftKeyDown(input.shift());
    }

    /** The player turned its view; the server player takes the rotation (a vehicle may limit it). */
    public void sendRotation(float yRot, float xRot) {
        // The rotation is set on the server player at once, while Minecraft sends it in a movement
        // packet.
        serverPlayer.setYRot(yRot);
        serverPlayer.setXRot(Math.clamp(xRot, -90F, 90F));
        serverPlayer.setYHeadRot(serverPlayer.getYRot());
        if (serverPlayer.getVehicle() != null) serverPlayer.getVehicle().onPassengerTurned(serverPlayer);
        minecraft.player.setYRot(serverPlayer.getYRot());
        minecraft.player.setXRot(serverPlayer.getXRot());
        minecraft.player.setYHeadRot(serverPlayer.getYHeadRot());
    }

    /** Leaves the server: both ends are disconnected and the client's level and player dropped. */
    public void disconnect() {
        serverPlayer.connection.setClient(null);
        minecraft.gui.setScreen(null);
        minecraft.setConnection(null);
        minecraft.gameMode = null;
        minecraft.level = null;
        minecraft.player = null;
        mirrors.clear();
        inbox.clear();
    }
}
