// Stand-in for Minecraft's Packet (host API): only what spiral_abyss calls.
package net.minecraft.network.protocol;

public interface Packet<T> {
}
