// Stand-in for Minecraft's RandomSource: a pseudo-random source.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    /**
     * Wraps java.util.Random here; the game uses its own generator.
     */
    static RandomSource create() {
        return new Simple(new Random());
    }

    int nextInt(int bound);

    double nextDouble();

    /** java.util.Random behind the interface. */
    record Simple(Random random) implements RandomSource {
        @Override
        public int nextInt(int bound) {
            return random.nextInt(bound);
        }

        @Override
        public double nextDouble() {
            return random.nextDouble();
        }
    }
}
