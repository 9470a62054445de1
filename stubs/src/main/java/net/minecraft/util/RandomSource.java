// Stand-in for Minecraft's RandomSource (host API): only what spiral_abyss calls.
package net.minecraft.util;

import java.util.Random;

/**
 * This stub is a class wrapping java.util.Random, but Minecraft's RandomSource is an interface.
 */
public class RandomSource {
    private final Random random;

    protected RandomSource(long seed) { this.random = new Random(seed); }

    public static RandomSource m_216335_(long seed) { return new RandomSource(seed); }

    public void m_188584_(long seed) { random.setSeed(seed); }
    public int m_188503_(int bound) { return random.nextInt(bound); }
    public float m_188501_() { return random.nextFloat(); }
    public double m_188500_() { return random.nextDouble(); }
}
