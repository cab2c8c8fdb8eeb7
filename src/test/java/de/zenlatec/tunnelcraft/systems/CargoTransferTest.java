/*
 * Checks that CargoTransfer.insert fills the cargo window of a container in one go or not at all,
 * and that a dry run leaves it untouched.
 */
package de.zenlatec.tunnelcraft.systems;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

class CargoTransferTest {
    /**
     * Two separate Item instances, so their stacks never merge with each other.
     */
    private final Item stone = new Item(new Item.Properties());
    private final Item dirt = new Item(new Item.Properties());

    @Test
    void insertTopsUpFirstAndIsAllOrNothing() {
        var storage = new SimpleContainer(4);
        storage.setItem(1, new ItemStack(stone, 10));
        storage.setItem(3, new ItemStack(stone, 60));
        // Slot 0 is outside the cargo window (offset 1, capacity 3).
        assertTrue(CargoTransfer.insert(storage, 1, 3, List.of(new ItemStack(stone, 60)), true));
        assertEquals(64, storage.getItem(1).getCount());
        assertEquals(2, storage.getItem(2).getCount());
        assertEquals(64, storage.getItem(3).getCount());
        assertTrue(storage.getItem(0).isEmpty());

        // The dirt fits, the second stone stack does not: nothing is stored.
        assertFalse(CargoTransfer.insert(storage, 1, 3, List.of(new ItemStack(dirt, 1), new ItemStack(stone, 64)), true));
        // Slot 2 still holding 2 shows the partial fit was rolled back.
        assertEquals(2, storage.getItem(2).getCount());
        // A dry run stores nothing even when it fits.
        assertTrue(CargoTransfer.insert(storage, 1, 3, List.of(new ItemStack(stone, 62)), false));
        assertEquals(2, storage.getItem(2).getCount());
    }
}
