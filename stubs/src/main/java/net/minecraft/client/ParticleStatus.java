// Stand-in for Minecraft's ParticleStatus (host API): only what spiral_abyss calls.
package net.minecraft.client;

public enum ParticleStatus {
    ALL, DECREASED, MINIMAL
}
