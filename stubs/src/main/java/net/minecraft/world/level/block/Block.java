// Stand-in for Minecraft's Block: a block kind with its states, registry holder, item and drops.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

public class Block extends BlockBehaviour implements ItemLike {
    public static final int UPDATE_NEIGHBORS = 1;
    public static final int UPDATE_CLIENTS = 2;
    public static final int UPDATE_KNOWN_SHAPE = 16;
    public static final int UPDATE_SUPPRESS_DROPS = 32;
    public static final int UPDATE_MOVE_BY_PISTON = 64;
    public static final int UPDATE_ALL = UPDATE_NEIGHBORS | UPDATE_CLIENTS;
    /** Every state of every block, numbered in creation order (Block.getId). */
    private static final List<BlockState> STATES = new ArrayList<>();

    private final Holder.Reference<Block> holder = BuiltInRegistries.BLOCK.createIntrusiveHolder(this);
    protected final StateDefinition<Block, BlockState> stateDefinition;
    private BlockState defaultState;
    private Item item;
    /** What breaking this block yields; Blocks sets the vanilla rules, others drop their own item. */
    Loot loot = Loot.SELF;

    public Block(Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        createBlockStateDefinition(builder);
        stateDefinition = builder.create(BlockState::new);
        synchronized (STATES) {
            STATES.addAll(stateDefinition.getPossibleStates());
        }
        registerDefaultState(stateDefinition.any());
    }

    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
    }

    protected final void registerDefaultState(BlockState state) {
        defaultState = state;
    }

    public final BlockState defaultBlockState() {
        return defaultState;
    }

    /** Block codecs are never read or written by this host; blocks keep the one they declare. */
    protected MapCodec<? extends Block> codec() {
        return null;
    }

    /** A codec for a block made from its properties alone; nothing in this host encodes blocks. */
    protected static <B extends Block> MapCodec<B> simpleCodec(Function<Properties, B> factory) {
        return null;
    }

    public Holder.Reference<Block> builtInRegistryHolder() {
        return holder;
    }

    /** The BlockItem registered under this block's id, or air. */
    @Override
    public Item asItem() {
        if (item == null) {
            Identifier id = BuiltInRegistries.BLOCK.getKey(this);
            Item found = id == null ? null : BuiltInRegistries.ITEM.getValue(id);
            if (found instanceof BlockItem blockItem && blockItem.getBlock() == this) item = found;
            else return Items.AIR;
        }
        return item;
    }

    /**
     * A state not in the list gives -1 here, where Minecraft gives 0.
     */
    public static int getId(BlockState state) {
        synchronized (STATES) {
            return state == null ? 0 : STATES.indexOf(state);
        }
    }

    public static BlockState stateById(int id) {
        synchronized (STATES) {
            return id < 0 || id >= STATES.size() ? Blocks.AIR.defaultBlockState() : STATES.get(id);
        }
    }

    /**
     * The items breaking the state with the tool yields. A block that needs the correct tool drops
     * nothing to any other tool; Silk Touch keeps the block itself where the rule says so.
     */
    public static List<ItemStack> getDrops(BlockState state, ServerLevel level, BlockPos pos, BlockEntity blockEntity,
            Entity breaker, ItemStack tool) {
        // Fixed Loot rules replace Minecraft's loot tables here.
        Block block = state.getBlock();
        if (block.properties.noLootTable || state.isAir()) return List.of();
        if (state.requiresCorrectToolForDrops() && !tool.isCorrectToolForDrops(state)) return List.of();
        return block.loot.drops(block, level, tool);
    }

    /** Drops the stack as an item entity at the block, slightly scattered. */
    public static void popResource(Level level, BlockPos pos, ItemStack stack) {
        // Makes no check of the block-drops game rule, which Minecraft makes.
        if (level.isClientSide() || stack.isEmpty()) return;
        double x = pos.getX() + 0.5 + (level.getRandom().nextDouble() - 0.5) * 0.5;
        double y = pos.getY() + 0.5 + (level.getRandom().nextDouble() - 0.5) * 0.5 - 0.125;
        double z = pos.getZ() + 0.5 + (level.getRandom().nextDouble() - 0.5) * 0.5;
        ItemEntity entity = new ItemEntity(level, x, y, z, stack);
        entity.setDefaultPickUpDelay();
        level.addFreshEntity(entity);
    }

    /** Experience for breaking the state: the rule's range, none with Silk Touch. */
    public int getExpDrop(BlockState state, Level level, BlockPos pos, BlockEntity blockEntity, Entity breaker,
            ItemStack tool) {
        if (loot.xpMax() <= 0 || EnchantmentHelper.getItemEnchantmentLevel(Enchantments.SILK_TOUCH, tool) > 0) return 0;
        return loot.xpMin() + level.getRandom().nextInt(loot.xpMax() - loot.xpMin() + 1);
    }

    /**
     * Replaces old with updated at pos after a shape update; a block that can no longer stay is
     * destroyed (dropping its items unless the flags suppress drops).
     */
    public static void updateOrDestroy(BlockState old, BlockState updated, Level level, BlockPos pos, int flags) {
        if (updated == old) return;
        if (updated.isAir() && !old.isAir()) {
            level.destroyBlock(pos, (flags & UPDATE_SUPPRESS_DROPS) == 0);
        } else {
            level.setBlock(pos, updated, flags & ~UPDATE_SUPPRESS_DROPS);
        }
    }

    /** "block.<namespace>.<path>" from the registered id. */
    public String getDescriptionId() {
        Identifier id = BuiltInRegistries.BLOCK.getKey(this);
        return id == null ? "block.unregistered" : id.toLanguageKey("block");
    }

    public MutableComponent getName() {
        return Component.translatable(getDescriptionId());
    }

    @Override
    public String toString() {
        Identifier id = BuiltInRegistries.BLOCK.getKey(this);
        return "Block{" + (id == null ? getClass().getSimpleName() : id) + "}";
    }

    /**
     * A block's drop rule. item null means the block itself; silkTouch true means Silk Touch gives
     * the block itself instead; onlySilkTouch means nothing drops without it. Counts run min..max,
     * each Fortune level adds up to one more multiple of the rolled count.
     */
    record Loot(String item, int min, int max, boolean silkTouch, boolean onlySilkTouch, boolean fortune,
            int xpMin, int xpMax) {
        static final Loot SELF = new Loot(null, 1, 1, false, false, false, 0, 0);

        static Loot other(String item) {
            return new Loot(item, 1, 1, true, false, false, 0, 0);
        }

        static Loot ore(String item, int min, int max, int xpMin, int xpMax) {
            return new Loot(item, min, max, true, false, true, xpMin, xpMax);
        }

        static Loot silkTouchOnly() {
            return new Loot(null, 1, 1, true, true, false, 0, 0);
        }

        List<ItemStack> drops(Block block, Level level, ItemStack tool) {
            boolean silk = silkTouch && EnchantmentHelper.getItemEnchantmentLevel(Enchantments.SILK_TOUCH, tool) > 0;
            if (item == null || silk) {
                if (onlySilkTouch && !silk) return List.of();
                Item self = block.asItem();
                return self == Items.AIR ? List.of() : List.of(new ItemStack(self));
            }
            Item drop = BuiltInRegistries.ITEM.getValue(Identifier.parse(item));
            if (drop == null || drop == Items.AIR) return List.of();
            int count = min + level.getRandom().nextInt(max - min + 1);
            // Fortune III multiplies by 1 to 4 evenly here; Minecraft's ore bonus gives 1 twice as
            // often as each other value.
            if (fortune) count *= 1 + level.getRandom().nextInt(EnchantmentHelper.getItemEnchantmentLevel(Enchantments.FORTUNE, tool) + 1);
            return List.of(new ItemStack(drop, count));
        }
    }
}
