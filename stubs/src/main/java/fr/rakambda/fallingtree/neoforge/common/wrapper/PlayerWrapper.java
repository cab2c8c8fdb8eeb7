// Stand-in for the FallingTree API: wraps a ServerPlayer (held item, sneaking).
package fr.rakambda.fallingtree.neoforge.common.wrapper;

import fr.rakambda.fallingtree.common.wrapper.IItemStack;
import fr.rakambda.fallingtree.common.wrapper.IPlayer;
import net.minecraft.server.level.ServerPlayer;

public class PlayerWrapper implements IPlayer {
    private final ServerPlayer raw;

    public PlayerWrapper(ServerPlayer raw) {
        this.raw = raw;
    }

    @Override
    public ServerPlayer getRaw() {
        return raw;
    }

    @Override
    public IItemStack getMainHandItem() {
        return new ItemStackWrapper(raw.getMainHandItem());
    }

    @Override
    public boolean isSneaking() {
        return raw.isShiftKeyDown();
    }
}
