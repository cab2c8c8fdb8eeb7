/*
 * Builds the container menu for a DrillVehicle: a drill slot, a fuel slot, upgrade slots, 162
 * cargo slots viewed through a window of five scrolling rows, the player's inventory, and two
 * extra module slots after it. On the server, the slots wrap the vehicle's storage, and a live
 * ContainerData reports visible cargo, fuel, placeable cargo and the collect-drops flag. On the
 * client, the menu is built without a vehicle, so a plain container and data slots receive those
 * values by sync. The display methods turn stored slot coordinates into drawn positions, shifting
 * cargo by the current scroll row.
 */
package de.zenlatec.tunnelcraft;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public final class VehicleMenu extends AbstractContainerMenu {
    public static final int COLUMNS = 9;
    public static final int VISIBLE_ROWS = 5;
    /**
     * Machine slots are the equipment slots plus 18 rows of 9 cargo slots. The player's 36 slots
     * follow them, so menu indices and container indices match up to MACHINE_SLOTS.
     */
    public static final int MACHINE_SLOTS = DrillVehicle.EQUIPMENT + 18 * COLUMNS;
    public static final int PLAYER_END = MACHINE_SLOTS + 36;
    /**
     * The two extra modules live in container slots MACHINE_SLOTS and MACHINE_SLOTS+1, but they
     * sit at menu indices PLAYER_END and PLAYER_END+1, after the player slots.
     */
    public static final int EXTRA_MODULE_SLOT = PLAYER_END;
    public static final int LIGHT_MENU_SLOT = PLAYER_END + 1;
    public static final int TOGGLE_COLLECTION = 0;

    private final DrillVehicle vehicle;
    public final Container machine;
    private final ContainerData data;
    private int scrollRow;

    public VehicleMenu(int id, Inventory inventory) {
        this(id, inventory, null);
    }

    public VehicleMenu(int id, Inventory inventory, DrillVehicle vehicle) {
        super(TunnelCraft.MENU.get(), id);
        this.vehicle = vehicle;
        // The client container has two slots beyond MACHINE_SLOTS so the two module slots have
        // storage behind them.
        machine = vehicle == null ? new SimpleContainer(MACHINE_SLOTS + 2) : vehicle.storage;
        // Index 0 is always 0, 1 is the number of cargo slots shown, 2 is fuel capped at
        // Short.MAX_VALUE, 3 (the default branch) is the number of cargo slots that accept items,
        // and 4 is 1 when drops are collected. set does nothing because every value is computed
        // from the vehicle.
        data = vehicle == null ? new SimpleContainerData(5) : new ContainerData() {
            @Override
            public int get(int index) {
                return switch (index) {
                    case 0 -> 0;
                    case 1 -> vehicle.visibleCargoSlots();
                    case 2 -> Math.min(Short.MAX_VALUE, vehicle.fuel);
                    case 4 -> vehicle.collectsDrops() ? 1 : 0;
                    default -> vehicle.cargoSlots();
                };
            }

            @Override
            public void set(int index, int value) {
            }

            @Override
            public int getCount() {
                return 5;
            }
        };

        // Until the first sync, the client shows 54 cargo slots, allows placing in 54, and reports
        // collection as on.
        if (vehicle == null) {
            data.set(1, 54);
            data.set(3, 54);
            data.set(4, 1);
        }

        addDataSlots(data);
        addSlot(new Slot(machine, 0, -992, 30) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return stack.getItem() instanceof DrillItem;
            }

            @Override
            public int getMaxStackSize() {
                return 1;
            }
        });
        addSlot(new Slot(machine, 1, -956, 30) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                // Without a vehicle there is no burn time to check, so the client slot accepts any
                // item here.
                return vehicle == null || vehicle.burnTime(stack) > 0;
            }
        });

        for (int i = 2; i < DrillVehicle.EQUIPMENT; i++) {
            // Upgrade slot i is stored at x = 80 + (i-2)*18 - 1000, so slot 2 is stored at -920
            // and drawn at 80.
            addSlot(upgradeSlot(i, 80 + (i - 2) * 18 - 1000));
        }
        for (int i = 0; i < MACHINE_SLOTS - DrillVehicle.EQUIPMENT; i++) addSlot(cargoSlot(i));
        // The main inventory rows use player inventory indices 9 to 35, and the hotbar below them
        // uses 0 to 8.
        for (int r = 0; r < 3; r++)
            for (int c = 0; c < 9; c++)
                addSlot(new Slot(inventory, c + r * 9 + 9, 8 + c * 18, 190 + r * 18));
        for (int c = 0; c < 9; c++) addSlot(new Slot(inventory, c, 8 + c * 18, 248));
        // These slots are added last so the player slot range stays contiguous; they are drawn at
        // x 152 and 170.
        addSlot(upgradeSlot(MACHINE_SLOTS, -848));
        addSlot(upgradeSlot(MACHINE_SLOTS + 1, -830));
    }

    private Slot upgradeSlot(int index, int x) {
        return new Slot(machine, index, x, 30) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                // The light slot, container index MACHINE_SLOTS+1, only needs fitsEquipment and
                // skips canInstallUpgrade.
                return DrillVehicle.fitsEquipment(stack, getContainerSlot())
                        && (vehicle == null
                        || getContainerSlot() == MACHINE_SLOTS + 1
                        || vehicle.canInstallUpgrade(stack, getContainerSlot()));
            }

            @Override
            public boolean mayPickup(Player player) {
                // Only a StorageItem upgrade can be held back from removal, through
                // canRemoveUpgrade.
                return vehicle == null || !(getItem().getItem() instanceof StorageItem)
                        || vehicle.canRemoveUpgrade(getContainerSlot());
            }

            @Override
            public int getMaxStackSize() {
                return 1;
            }
        };
    }

    public boolean isEquipment(Slot slot) {
        return slot.index < DrillVehicle.EQUIPMENT || slot.index == EXTRA_MODULE_SLOT || slot.index == LIGHT_MENU_SLOT;
    }

    private Slot cargoSlot(int cargo) {
        int row = cargo / COLUMNS;
        return new Slot(machine, DrillVehicle.EQUIPMENT + cargo, 8 + cargo % COLUMNS * 18, 66 + row * 18) {
            @Override
            public boolean isActive() {
                // Cargo beyond the visible count is inactive. Placement uses the separate limit at
                // index 3, so the two counts can differ.
                return cargo < VehicleMenu.this.data.get(1);
            }

            @Override
            public boolean mayPlace(ItemStack stack) {
                return cargo < VehicleMenu.this.data.get(3);
            }
        };
    }

    public int cargoRows() {
        // Rounds up to whole rows, with a minimum of one: 20 visible slots give (20+8)/9 = 3 rows.
        // With 54 slots there are 6 rows, so maxScrollRow is 1.
        return Math.max(1, (data.get(1) + COLUMNS - 1) / COLUMNS);
    }

    public int maxScrollRow() {
        return Math.max(0, cargoRows() - VISIBLE_ROWS);
    }

    public int scrollRow() {
        return scrollRow;
    }

    public void scrollToRow(int requested) {
        // Clamping moves any out-of-range request to the first or last valid row.
        scrollRow = Math.clamp(requested, 0, maxScrollRow());
    }

    public boolean isCargo(Slot slot) {
        return slot.index >= DrillVehicle.EQUIPMENT && slot.index < MACHINE_SLOTS;
    }

    public boolean isVisibleSlot(Slot slot) {
        if (!slot.isActive()) return false;
        if (!isCargo(slot)) return true;

        // Only cargo rows from scrollRow to scrollRow+4 are visible, and inactive slots are never
        // visible.
        int row = (slot.index - DrillVehicle.EQUIPMENT) / COLUMNS;
        return row >= scrollRow && row < scrollRow + VISIBLE_ROWS;
    }

    // Equipment slots are registered 1000 pixels to the left and shifted back for drawing.
    public int displayX(Slot slot) {
        return isEquipment(slot) ? slot.x + 1000 : slot.x;
    }

    public int displayY(Slot slot) {
        // Cargo slots move up 18 pixels per scrolled row, so row scrollRow is drawn where row 0
        // was placed.
        return isCargo(slot) ? slot.y - scrollRow * 18 : slot.y;
    }

    public int fuel() {
        return data.get(2);
    }

    public boolean collectsDrops() {
        return data.get(4) != 0;
    }

    @Override
    public boolean clickMenuButton(Player player, int action) {
        // The toggle works only in a menu that has a vehicle, and only for a player who has this
        // menu open, is alive, is not spectating and is within range.
        if (action != TOGGLE_COLLECTION
                || vehicle == null
                || player.containerMenu != this
                || !player.isAlive()
                || player.isSpectator()
                || !stillValid(player)) {
            return false;
        }

        vehicle.setCollectDrops(!vehicle.collectsDrops());
        broadcastChanges();
        return true;
    }

    @Override
    public boolean stillValid(Player player) {
        // Within range means less than 8 blocks from a living vehicle (squared distance below 64).
        return vehicle == null || vehicle.isAlive() && player.distanceToSqr(vehicle) < 64;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        if (index < 0 || index >= slots.size()) return ItemStack.EMPTY;

        Slot slot = slots.get(index);

        if (!slot.hasItem() || !slot.mayPickup(player)) return ItemStack.EMPTY;

        ItemStack stack = slot.getItem();
        ItemStack old = stack.copy();

        // From the player's inventory, an item goes to the first target that matches: drill slot
        // 0, then the slot named by equipmentSlot (mapped to menu indices for the two extra
        // modules), then fuel slot 1, then any cargo slot. If the matching target is full, nothing
        // moves.
        if (index >= MACHINE_SLOTS && index != EXTRA_MODULE_SLOT && index != LIGHT_MENU_SLOT) {
            if (stack.getItem() instanceof DrillItem) {
                if (!moveItemStackTo(stack, 0, 1, false)) return ItemStack.EMPTY;
            } else if (DrillVehicle.equipmentSlot(stack) >= 0) {
                int target = DrillVehicle.equipmentSlot(stack);
                int menuTarget = target == MACHINE_SLOTS ? EXTRA_MODULE_SLOT
                        : target == MACHINE_SLOTS + 1 ? LIGHT_MENU_SLOT
                        : target;
                if (!moveItemStackTo(stack, menuTarget, menuTarget + 1, false))
                    return ItemStack.EMPTY;
            } else if (vehicle != null && vehicle.burnTime(stack) > 0) {
                if (!moveItemStackTo(stack, 1, 2, false)) return ItemStack.EMPTY;
            } else if (!moveItemStackTo(stack, DrillVehicle.EQUIPMENT, MACHINE_SLOTS, false)) {
                return ItemStack.EMPTY;
            }
        } else if (!moveItemStackTo(stack, MACHINE_SLOTS, PLAYER_END, true)) {
            return ItemStack.EMPTY;
        }

        if (stack.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        slot.onTake(player, stack);

        return old;
    }
}
