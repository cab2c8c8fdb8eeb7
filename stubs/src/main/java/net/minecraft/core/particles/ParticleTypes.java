// Stand-in for Minecraft's ParticleTypes: the vanilla particle kinds the mod spawns.
package net.minecraft.core.particles;

public final class ParticleTypes {
    public static final SimpleParticleType POOF = new SimpleParticleType("minecraft:poof");

    private ParticleTypes() {
    }
}
