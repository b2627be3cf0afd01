// Stand-in for Minecraft's net.minecraft.util.RandomSource (plain, only what the mods call).
package net.minecraft.util;

import java.util.Random;

/** A source of random numbers; here a java.util.Random underneath. */
public interface RandomSource {
    int nextInt(int bound);
    float nextFloat();
    double nextDouble();

    static RandomSource create() { return create(new Random().nextLong()); }

    static RandomSource create(long seed) {
        Random r = new Random(seed);
        return new RandomSource() {
            @Override public int nextInt(int bound) { return r.nextInt(bound); }
            @Override public float nextFloat() { return r.nextFloat(); }
            @Override public double nextDouble() { return r.nextDouble(); }
        };
    }
}
