// Stand-in for Minecraft's ParticleType (host API): only what spiral_abyss calls.
package net.minecraft.core.particles;

public class ParticleType<T extends ParticleOptions> {
}
