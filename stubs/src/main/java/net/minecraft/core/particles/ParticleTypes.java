// Stand-in for Minecraft's ParticleTypes (host API): only what spiral_abyss calls.
package net.minecraft.core.particles;

public final class ParticleTypes {
    public static final ParticleType<BlockParticleOption> f_123794_ = new ParticleType<>();

    private ParticleTypes() {}
}
