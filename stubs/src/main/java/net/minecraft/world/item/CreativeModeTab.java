// Stand-in for Minecraft's CreativeModeTab: a tab of the creative inventory (its entries come from BuildCreativeModeTabContentsEvent).
package net.minecraft.world.item;

public class CreativeModeTab {
}
