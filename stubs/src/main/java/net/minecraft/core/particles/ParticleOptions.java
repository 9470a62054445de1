// Stand-in for Minecraft's ParticleOptions (host API): only what spiral_abyss calls.
package net.minecraft.core.particles;

public interface ParticleOptions {
}
