// Stand-in for Inventory Profiles Next's ItemStack: an item type and a count.
package org.anti_ad.mc.ipnext.item;

import net.minecraft.world.item.Item;

public record ItemStack(Item itemType, int count) {
}
