// Stand-in for Minecraft's ClientGamePacketListener (host API): only what spiral_abyss calls.
package net.minecraft.network.protocol.game;

public interface ClientGamePacketListener {
}
