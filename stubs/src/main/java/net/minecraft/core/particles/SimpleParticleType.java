// Stand-in for Minecraft's SimpleParticleType: a particle kind without parameters (it is its own options).
package net.minecraft.core.particles;

public class SimpleParticleType extends ParticleType<SimpleParticleType> implements ParticleOptions {
    public SimpleParticleType(String name) {
        super(name);
    }
}
