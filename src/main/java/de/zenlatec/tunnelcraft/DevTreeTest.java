/*
 * Tests the drill vehicle's tie-in with the optional FallingTree mod through FallingTreeCompat. It
 * clears an area and builds a five-log oak with leaves on top, then checks how expand detects
 * trees. Next it checks that a cancelled break event, full cargo or zero fuel leave the whole tree
 * standing. A successful mine must remove every log, deliver them once to cargo and charge
 * durability and stats per log. The last checks change FallingTree's own settings by reflection.
 * Without the mod, only one check runs before returning.
 */
package de.zenlatec.tunnelcraft;

import fr.rakambda.fallingtree.neoforge.FallingTree;

import java.util.List;
import java.util.function.Consumer;
import java.util.stream.IntStream;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.block.BreakBlockEvent;

final class DevTreeTest {
	static void check(boolean b, String s) {
		DevSelfTest.check(b, "FallingTree: " + s);
	}

	static void run(MinecraftServer server, ServerPlayer p) {
		ServerLevel w = server.overworld();
		BlockPos base = new BlockPos(600, 100, 600);
		// Clears a 16 by 12 by 16 region so no other blocks join the tree.
		for (BlockPos q : BlockPos.betweenClosed(595, 99, 595, 610, 110, 610)) {
			w.setBlockAndUpdate(q, Blocks.AIR.defaultBlockState());
		}
		DrillVehicle v = TunnelCraft.VEHICLE.get().create(w, EntitySpawnReason.COMMAND);
		v.setPos(600.0, 100.0, 600.0);
		ItemStack tool = new ItemStack(TunnelCraft.IRON.get());
		v.storage.setItem(0, tool);
		v.fuel = 100000;
		p.stopRiding();
		p.getInventory().clearContent();
		// No sneaking and a cleared inventory mean the first detection checks run with an empty
		// main hand.
		p.setShiftKeyDown(false);

		for (int y = 0; y < 5; y++) {
			w.setBlockAndUpdate(base.above(y), Blocks.OAK_LOG.defaultBlockState());
		}
		w.setBlockAndUpdate(base.above(5), Blocks.OAK_LEAVES.defaultBlockState());
		List<BlockPos> found = FallingTreeCompat.expand(p, List.of(base.above(2)), tool);
		// When the mod is absent, expand must return the hit list unchanged.
		if (!FallingTreeCompat.loaded()) {
			check(found.equals(List.of(base.above(2))), "without optional mod normal single-block mining retained");
			return;
		}
		check(found.contains(base) && found.contains(base.above(4)),
				"middle trunk hit detects whole tree with empty player hand");
		// Two hits on the same trunk must give no more blocks than one hit.
		check(FallingTreeCompat.expand(p, List.of(base, base.above(1)), tool).size() == found.size(),
				"multiple face hits deduplicate tree");
		// base.east() is air after the clearing, so it must not expand to the trunk.
		check(!FallingTreeCompat.expand(p, List.of(base.east()), tool).contains(base),
				"non-log does not trigger tree");

		p.getInventory().setItem(0, new ItemStack(Items.DIAMOND_AXE));
		// The stack is kept to check later that the same instance stays in hand, undamaged.
		ItemStack held = p.getMainHandItem();
		// Cancels only the top log's break. Mining the middle log must then leave the whole trunk
		// standing and spend nothing.
		Consumer<BreakBlockEvent> deny = e -> {
			if (e.getPos().equals(base.above(4))) {
				e.setCanceled(true);
			}
		};
		NeoForge.EVENT_BUS.addListener(deny);
		try {
			DevSelfTest.finishMine(v, p, base.above(2), tool, TunnelCraft.IRON.get());
			check(w.getBlockState(base).is(Blocks.OAK_LOG) && w.getBlockState(base.above(2)).is(Blocks.OAK_LOG),
					"protected upper log prevents whole transaction even while holding axe");
			check(tool.getDamageValue() == 0 && v.fuel == 100000,
					"blocked tree consumes no fuel or durability");
		} finally {
			// Unregistering in finally stops the cancelling listener from leaking into later
			// checks, even if a check throws.
			NeoForge.EVENT_BUS.unregister(deny);
		}

		// Storage slots 6 to 59 full of dirt leave no room for logs, so mining must leave the tree
		// standing.
		for (int i = 6; i < 60; i++) {
			v.storage.setItem(i, new ItemStack(Items.DIRT, 64));
		}
		DevSelfTest.finishMine(v, p, base.above(2), tool, TunnelCraft.IRON.get());
		check(w.getBlockState(base.above(2)).is(Blocks.OAK_LOG), "full cargo leaves tree intact");
		for (int i = 6; i < 60; i++) {
			v.storage.setItem(i, ItemStack.EMPTY);
		}
		v.fuel = 0;
		DevSelfTest.finishMine(v, p, base.above(2), tool, TunnelCraft.IRON.get());
		check(w.getBlockState(base.above(4)).is(Blocks.OAK_LOG), "no fuel leaves tree intact");

		v.fuel = 100000;
		var stat = Stats.BLOCK_MINED.get(Blocks.OAK_LOG);
		int before = p.getStats().getValue(stat);
		// Counting oak logs over slots 6 to 167 must give 5. Wear and the mined-block stat must
		// each rise by 5, one per log.
		DevSelfTest.finishMine(v, p, base.above(2), tool, TunnelCraft.IRON.get());
		check(IntStream.range(0, 5).allMatch(y -> w.getBlockState(base.above(y)).isAir()),
				"all five logs removed after middle hit");
		int logs = 0;
		for (int i = 6; i < 168; i++) {
			if (v.storage.getItem(i).is(Items.OAK_LOG)) {
				logs += v.storage.getItem(i).getCount();
			}
		}
		check(logs == 5, "five logs delivered once to cargo");
		check(tool.getDamageValue() == 5, "drill pays durability for entire tree");
		check(p.getStats().getValue(stat) == before + 5, "all trunk blocks credited once");
		check(p.getMainHandItem() == held && held.getDamageValue() == 0,
				"held axe is never swapped or damaged");

		// Logs at y 0 to 1 with no leaves must count as a single block, not a tree.
		w.setBlockAndUpdate(base, Blocks.OAK_LOG.defaultBlockState());
		w.setBlockAndUpdate(base.above(1), Blocks.OAK_LOG.defaultBlockState());
		w.setBlockAndUpdate(base.above(5), Blocks.AIR.defaultBlockState());
		check(FallingTreeCompat.expand(p, List.of(base), tool).size() == 1,
				"bare construction logs are not considered a tree");
		for (int y = 0; y < 5; y++) {
			w.setBlockAndUpdate(base.above(y), Blocks.OAK_LOG.defaultBlockState());
		}
		w.setBlockAndUpdate(base.above(5), Blocks.OAK_LEAVES.defaultBlockState());

		var config = FallingTree.getMod().getConfiguration().getTrees();
		try {
			// Settings are changed through the wrapper's delegate object. Turning tree breaking
			// off must give single-block mining. A max size of 2 must return nothing for the
			// five-log tree, and the old limit is restored in finally.
			var field = config.getClass().getDeclaredField("delegate");
			field.setAccessible(true);
			Object real = field.get(config);
			var setter = real.getClass().getMethod("setTreeBreaking", boolean.class);
			setter.invoke(real, false);
			check(FallingTreeCompat.expand(p, List.of(base), tool).size() == 1,
					"disabled FallingTree leaves standard drill operation");
			setter.invoke(real, true);
			var limit = real.getClass().getMethod("setMaxSize", int.class);
			int oldLimit = config.getMaxSize();
			try {
				limit.invoke(real, 2);
				check(FallingTreeCompat.expand(p, List.of(base), tool).isEmpty(),
						"oversized tree is not partially felled");
			} finally {
				limit.invoke(real, oldLimit);
			}
		} catch (ReflectiveOperationException ex) {
			throw new AssertionError(ex);
		}
		p.getInventory().clearContent();
		v.discard();
	}
}
