// Stand-in for Minecraft's Player: a living entity with an inventory, hands, abilities, an open menu and experience.
package net.minecraft.world.entity.player;

import java.util.OptionalInt;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.stats.Stat;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.EntityEquipment;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final Inventory inventory;
    private final Abilities abilities = new Abilities();
    /** The player's own menu; containerMenu is this one whenever no other menu is open. */
    public final InventoryMenu inventoryMenu;
    public AbstractContainerMenu containerMenu;
    /** Every experience point the player has received. */
    public int totalExperience;

    protected Player(Level level, GameProfile gameProfile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = gameProfile;
        setUUID(gameProfile.id());
        inventory = new Inventory(this, new EntityEquipment());
        inventoryMenu = new InventoryMenu(inventory, this);
        containerMenu = inventoryMenu;
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    /** The mode this player plays in; players without a server game mode play survival. */
    protected GameType gameMode() {
        return GameType.SURVIVAL;
    }

    @Override
    public boolean isSpectator() {
        return gameMode() == GameType.SPECTATOR;
    }

    /** Whether this player may not change the block at pos in the given game mode. */
    public boolean blockActionRestricted(Level level, BlockPos pos, GameType gameType) {
        return gameType.isBlockPlacingRestricted() || !level.getWorldBorder().isWithinBounds(pos);
    }

    // ---- hands ----

    /** The main hand holds the selected hotbar stack, the off hand the inventory's off-hand slot. */
    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.getSelectedItem()
                : inventory.getItem(Inventory.SLOT_OFFHAND);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) inventory.setSelectedItem(stack);
        else inventory.setItem(Inventory.SLOT_OFFHAND, stack);
    }

    public ItemStack getMainHandItem() {
        return getItemInHand(InteractionHand.MAIN_HAND);
    }

    public ItemStack getOffhandItem() {
        return getItemInHand(InteractionHand.OFF_HAND);
    }

    /** Throws the stack out into the level at the player's feet; null when nothing was spawned. */
    public ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
        // The flag is ignored and the item spawns as a plain drop; Minecraft's Player throws it
        // from near eye height.
        return level() instanceof ServerLevel server ? spawnAtLocation(server, stack) : null;
    }

    // ---- menus ----

    /** Opens the provider's menu; only server players have a client to show it to. */
    public OptionalInt openMenu(MenuProvider provider) {
        return OptionalInt.empty();
    }

    /** Closes the open menu and goes back to the player's own. */
    public void closeContainer() {
        doCloseContainer();
    }

    /** The open menu is done: what it still holds on the cursor goes back to the player. */
    public void doCloseContainer() {
        containerMenu.removed(this);
        containerMenu = inventoryMenu;
    }

    /** A menu the player can no longer use (too far, its source gone) closes on the next tick. */
    @Override
    public void tick() {
        super.tick();
        if (containerMenu != inventoryMenu && !containerMenu.stillValid(this)) closeContainer();
    }

    // ---- messages, statistics, experience ----

    /** A line shown above the hotbar; only players with a client see it. */
    public void sendOverlayMessage(Component message) {
    }

    public void awardStat(Stat<?> stat) {
        awardStat(stat, 1);
    }

    /** Counts the statistic up; only server players keep statistics. */
    public void awardStat(Stat<?> stat, int amount) {
    }

    public void giveExperiencePoints(int amount) {
        // Only the total moves here; Minecraft's Player also raises score, level progress and
        // levels.
        totalExperience = (int) Math.clamp((long) totalExperience + amount, 0, Integer.MAX_VALUE);
    }
}
